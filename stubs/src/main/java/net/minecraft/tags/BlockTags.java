// Stand-in for Minecraft's BlockTags: only the tags Astral Skill Tree calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Ore tags inferred from the smelting results the mod gives for them. */
public final class BlockTags {
    /** gold ores (smelt to gold) */
    public static final TagKey<Block> f_13043_ = tag("gold_ores");
    /** iron ores (smelt to iron) */
    public static final TagKey<Block> f_144258_ = tag("iron_ores");
    public static final TagKey<Block> f_144259_ = tag("diamond_ores");
    public static final TagKey<Block> f_144260_ = tag("redstone_ores");
    public static final TagKey<Block> f_144261_ = tag("lapis_ores");
    /** coal ores (give coal) */
    public static final TagKey<Block> f_144262_ = tag("coal_ores");
    public static final TagKey<Block> f_144263_ = tag("emerald_ores");
    /** copper ores (smelt to copper) */
    public static final TagKey<Block> f_144264_ = tag("copper_ores");
    public static final TagKey<Block> CAMPFIRES = tag("campfires");

    private static TagKey<Block> tag(String path) { return TagKey.create(Registries.BLOCK, new ResourceLocation("minecraft", path)); }

    private BlockTags() {}
}
