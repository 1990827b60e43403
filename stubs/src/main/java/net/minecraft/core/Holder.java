// Stand-in for Minecraft's Holder: a registry value with its key and tags (a biome at a position).
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    ResourceKey<T> key();
    /**
     * Minecraft's tags() returns a Stream; this stub returns a Set.
     */
    Set<TagKey<T>> tags();

    /** is(tag) */
    default boolean m_203656_(TagKey<T> tag) { return tags().contains(tag); }
    default boolean is(TagKey<T> tag) { return m_203656_(tag); }
    default boolean is(ResourceLocation id) { return key() != null && key().location().equals(id); }

    static <T> Holder<T> of(ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
        Set<TagKey<T>> copy = Set.copyOf(tags);
        return new Holder<>() {
            @Override public T value() { return value; }
            @Override public ResourceKey<T> key() { return key; }
            @Override public Set<TagKey<T>> tags() { return copy; }
            @Override public String toString() { return "Holder[" + key + "]"; }
        };
    }
}
