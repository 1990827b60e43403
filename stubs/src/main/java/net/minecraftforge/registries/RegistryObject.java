// Stand-in for Forge's RegistryObject: only what Astral Skill Tree calls.
package net.minecraftforge.registries;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** The entry a DeferredRegister makes; get() works once the loader has fired the registries. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    void set(T value) { this.value = value; }

    @Override public T get() {
        // Forge throws NullPointerException here; this stub throws NoSuchElementException.
        if (value == null) throw new NoSuchElementException("Registry Object not present: " + id);
        return value;
    }
    public ResourceLocation getId() { return id; }
    public boolean isPresent() { return value != null; }
    @Override public String toString() { return "RegistryObject[" + id + "]"; }
}
