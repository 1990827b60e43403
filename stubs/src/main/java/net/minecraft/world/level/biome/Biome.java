// Stand-in for Minecraft's Biome: its id and the biome tags it is in.
package net.minecraft.world.level.biome;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Maps a fixed table of ten biome paths to their tag ids; named() throws for any other path, and
 * holder() builds its Holder on the first call and then returns that same one.
 */
public final class Biome {
    private static final Map<String, Set<String>> TAGS = Map.of(
            "plains", Set.of(),
            "forest", Set.of("minecraft:is_forest", "minecraft:is_overworld"),
            "birch_forest", Set.of("minecraft:is_forest", "minecraft:is_overworld"),
            "taiga", Set.of("minecraft:is_taiga", "minecraft:is_forest", "minecraft:is_overworld"),
            "jungle", Set.of("minecraft:is_jungle", "minecraft:is_overworld"),
            "ocean", Set.of("minecraft:is_ocean", "minecraft:is_overworld"),
            "beach", Set.of("minecraft:is_beach", "minecraft:is_overworld"),
            "desert", Set.of("minecraft:is_overworld"),
            "nether_wastes", Set.of("minecraft:is_nether"),
            "the_end", Set.of("minecraft:is_end"));

    private final ResourceLocation id;
    private final Set<String> tags;
    private Holder<Biome> holder;

    public Biome(ResourceLocation id, Set<String> tags) {
        this.id = id;
        this.tags = tags;
    }

    /** Host: a vanilla biome by path ("forest"), with its tags. */
    public static Biome named(String path) {
        Set<String> tags = TAGS.get(path);
        if (tags == null) throw new IllegalArgumentException("Unknown biome: " + path);
        return new Biome(new ResourceLocation("minecraft", path), tags);
    }

    /** The biome as the level hands it out: with its key and its tags. */
    public Holder<Biome> holder() {
        if (holder == null) {
            Set<TagKey<Biome>> tagKeys = new HashSet<>();
            for (String tag : tags) tagKeys.add(TagKey.create(Registries.BIOME, new ResourceLocation(tag)));
            holder = Holder.of(ResourceKey.m_135785_(Registries.BIOME, id), this, tagKeys);
        }
        return holder;
    }

    public ResourceLocation id() { return id; }

    @Override public String toString() { return id.toString(); }
}
