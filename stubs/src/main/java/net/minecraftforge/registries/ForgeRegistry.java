// Stand-in for Forge's ForgeRegistry: ids to values, filled by the host (vanilla entries) and DeferredRegisters.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new LinkedHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    @Override public ResourceLocation getRegistryName() { return name; }

    /** Registers a value; the same id again replaces the earlier value (a second load in one JVM). */
    @Override public synchronized void register(ResourceLocation id, V value) {
        // Forge throws when a name or an object is registered twice; here a reused id replaces the
        // old value, and one value under two ids keeps both ids, with getKey giving the later one.
        V previous = byId.put(id, value);
        if (previous != null) byValue.remove(previous);
        byValue.put(value, id);
    }
    @Override public void register(String id, V value) { register(new ResourceLocation(id), value); }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public V getValue(ResourceLocation id) { return byId.get(id); }
    @Override public ResourceLocation getKey(V value) { return byValue.get(value); }
    @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }
    @Override public Iterator<V> iterator() { return getValues().iterator(); }
    @Override public String toString() { return "Registry[" + name + ", " + byId.size() + " entries]"; }
}
