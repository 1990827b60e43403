// Stand-in for Minecraft's Block: only what Astral Skill Tree calls.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final ResourceLocation id;
    private final Set<String> tags;
    private final boolean collision;
    private final boolean blockEntity;
    private final Item drop;
    private final BlockState defaultState;

    /**
     * @param tags block tag ids this block is listed in ("minecraft:iron_ores")
     * @param collision whether entities collide with it (air, water and plants do not)
     * @param blockEntity whether it holds a block entity (chests, furnaces, campfires)
     * @param drop what breaking it drops, or null
     */
    public Block(ResourceLocation id, Set<String> tags, boolean collision, boolean blockEntity, Item drop) {
        this.id = id;
        this.tags = tags;
        this.collision = collision;
        this.blockEntity = blockEntity;
        this.drop = drop;
        this.defaultState = new BlockState(this, 0);
    }

    /** The block's default state. */
    public BlockState m_49966_() { return defaultState; }

    public ResourceLocation id() { return id; }

    public boolean inTag(String tagId) { return tags.contains(tagId); }

    public boolean hasCollision() { return collision; }

    public boolean hasBlockEntity() { return blockEntity; }

    /**
     * Ignores the state; Minecraft decides drops through loot tables.
     */
    public Item drop(BlockState state) { return drop; }

    /** A scheduled tick for this block came due; returns the state it becomes. */
    public BlockState scheduledTick(BlockState state) { return state; }

    @Override public String toString() { return id.toString(); }
}
