// Stand-in for Forge's CapabilityProvider: the base of objects (entities) that carry attached capabilities.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Host side: call gatherCapabilities() once the object is made (posts AttachCapabilitiesEvent&lt;base&gt; on
 * MinecraftForge.EVENT_BUS); serializeCaps()/deserializeCaps() save and load the INBTSerializable providers.
 */
public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private final Map<ResourceLocation, ICapabilityProvider> providers = new LinkedHashMap<>();
    private final List<Runnable> invalidationListeners = new ArrayList<>();
    private boolean valid = true;
    private boolean gathered;

    protected CapabilityProvider(Class<B> baseClass) { this.baseClass = baseClass; }

    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        if (gathered) return;
        gathered = true;
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        providers.putAll(event.getCapabilities());
        invalidationListeners.addAll(event.getListeners());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider provider : providers.values()) {
            // A provider returning null ends in a NullPointerException here; Forge throws a
            // RuntimeException naming that provider.
            LazyOptional<T> result = provider.getCapability(capability, side);
            if (result.isPresent()) return result;
        }
        return LazyOptional.empty();
    }

    /** Makes the capabilities unreachable (an entity removed or replaced) and tells the attach listeners. */
    public void invalidateCaps() {
        valid = false;
        invalidationListeners.forEach(Runnable::run);
    }

    /** Makes them reachable again (reading an old player's data during a clone). */
    public void reviveCaps() { valid = true; }

    /** The saved form of every serializable provider, keyed by its id. */
    @SuppressWarnings("unchecked")
    public CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        providers.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable) {
                Tag value = ((INBTSerializable<Tag>) serializable).serializeNBT();
                if (value != null) tag.m_128365_(id.toString(), value);
            }
        });
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void deserializeCaps(CompoundTag tag) {
        providers.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable && tag.m_128441_(id.toString()))
                ((INBTSerializable<Tag>) serializable).deserializeNBT(tag.get(id.toString()));
        });
    }
}
