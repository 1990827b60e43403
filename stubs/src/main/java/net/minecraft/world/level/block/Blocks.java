// Stand-in for Minecraft's Blocks: only what Astral Skill Tree calls, plus the few the host places.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each constant is added to BY_ID as the class loads, in declaration order, so byId and
 * registered() see every block declared here; byId adds the minecraft namespace to a bare path.
 */
public final class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = block("air", Set.of(), false, null);
    public static final Block STONE = block("stone", Set.of(), true, Items.f_42594_);
    /** Water. */
    public static final Block f_49990_ = block("water", Set.of(), false, null);
    /** Dirt. */
    public static final Block f_50493_ = block("dirt", Set.of(), true, null);
    /** Coarse dirt. */
    public static final Block f_50546_ = block("coarse_dirt", Set.of(), true, null);
    /** Grass block. */
    public static final Block f_50440_ = block("grass_block", Set.of(), true, null);
    /** Frosted ice: melts back into water after its scheduled tick. */
    public static final Block f_50449_ = register(new Block(id("frosted_ice"), Set.of("minecraft:ice"), true, false, null) {
        // Turns straight back to water on its first scheduled tick in this stub, whereas the
        // game's frosted ice ages through several stages before melting.
        @Override public BlockState scheduledTick(BlockState state) { return f_49990_.m_49966_(); }
    });
    /** Nether quartz ore. */
    public static final Block f_50331_ = block("nether_quartz_ore", Set.of(), true, Items.f_42692_);
    /** Ancient debris. */
    public static final Block f_50722_ = block("ancient_debris", Set.of(), true, null);
    public static final Block COAL_ORE = block("coal_ore", Set.of("minecraft:coal_ores"), true, Items.f_42413_);
    /**
     * Iron, copper and gold ores drop nothing in this stub, unlike the game, where they drop raw
     * metal.
     */
    public static final Block IRON_ORE = block("iron_ore", Set.of("minecraft:iron_ores"), true, null);
    public static final Block COPPER_ORE = block("copper_ore", Set.of("minecraft:copper_ores"), true, null);
    public static final Block GOLD_ORE = block("gold_ore", Set.of("minecraft:gold_ores"), true, null);
    public static final Block REDSTONE_ORE = block("redstone_ore", Set.of("minecraft:redstone_ores"), true, Items.f_42451_);
    public static final Block LAPIS_ORE = block("lapis_ore", Set.of("minecraft:lapis_ores"), true, Items.f_42534_);
    public static final Block DIAMOND_ORE = block("diamond_ore", Set.of("minecraft:diamond_ores"), true, Items.f_42415_);
    public static final Block EMERALD_ORE = block("emerald_ore", Set.of("minecraft:emerald_ores"), true, Items.f_42616_);
    public static final Block DEEPSLATE_IRON_ORE = block("deepslate_iron_ore", Set.of("minecraft:iron_ores"), true, null);
    public static final Block DEEPSLATE_DIAMOND_ORE = block("deepslate_diamond_ore", Set.of("minecraft:diamond_ores"), true, Items.f_42415_);
    public static final Block CAMPFIRE = register(new Block(id("campfire"), Set.of("minecraft:campfires"), true, true, null));
    public static final Block CHEST = register(new Block(id("chest"), Set.of(), true, true, null));
    public static final Block FURNACE = register(new Block(id("furnace"), Set.of(), true, true, null));
    public static final Block WHEAT = register(new CropBlock(id("wheat"), Items.WHEAT_SEEDS, Items.WHEAT));

    private static Block block(String path, Set<String> tags, boolean collision, Item drop) {
        return register(new Block(id(path), tags, collision, false, drop));
    }

    private static <T extends Block> T register(T block) {
        BY_ID.put(block.id(), block);
        return block;
    }

    private static ResourceLocation id(String path) { return new ResourceLocation("minecraft", path); }

    /** Host: the block with the id ("stone" means minecraft:stone), or null. */
    public static Block byId(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id.indexOf(':') >= 0 ? id : "minecraft:" + id);
        return location == null ? null : BY_ID.get(location);
    }

    public static Map<ResourceLocation, Block> registered() { return Collections.unmodifiableMap(BY_ID); }

    private Blocks() {}
}
