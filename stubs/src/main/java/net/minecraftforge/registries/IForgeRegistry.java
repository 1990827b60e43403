// Stand-in for Forge's IForgeRegistry: only what Astral Skill Tree and the host call.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceLocation getRegistryName();
    void register(ResourceLocation id, V value);
    void register(String id, V value);
    boolean containsKey(ResourceLocation id);
    V getValue(ResourceLocation id);
    ResourceLocation getKey(V value);
    Set<ResourceLocation> getKeys();
    Collection<V> getValues();
}
