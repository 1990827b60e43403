// Stand-in for Minecraft's BiomeTags: only the tags Astral Skill Tree calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_FOREST = tag("is_forest");
    /** the nature branch's grove bonus: forests */
    public static final TagKey<Biome> f_207611_ = IS_FOREST;
    /** the survival forage reward's matching biome */
    public static final TagKey<Biome> f_207603_ = tag("is_ocean");

    private static TagKey<Biome> tag(String path) { return TagKey.create(Registries.BIOME, new ResourceLocation("minecraft", path)); }

    private BiomeTags() {}
}
