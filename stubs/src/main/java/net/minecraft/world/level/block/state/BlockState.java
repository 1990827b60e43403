// Stand-in for Minecraft's BlockState: only what Astral Skill Tree calls.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;
    private final int age;

    public BlockState(Block block, int age) {
        this.block = block;
        this.age = age;
    }

    public Block m_60734_() { return block; }

    public Block getBlock() { return m_60734_(); }

    /** Whether this is a state of the block. */
    public boolean m_60713_(Block other) { return block == other; }

    public boolean is(Block other) { return m_60713_(other); }

    /** Whether the block is listed in the tag. */
    public boolean m_204336_(TagKey<Block> tag) { return block.inTag(tag.location().toString()); }

    public boolean is(TagKey<Block> tag) { return m_204336_(tag); }

    public boolean m_60795_() { return block == Blocks.AIR; }

    public int age() { return age; }

    /**
     * Value equality, since states here are built anew; Minecraft's are shared.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.age == age; }

    @Override public int hashCode() { return block.hashCode() * 31 + age; }

    @Override public String toString() { return block + (block instanceof net.minecraft.world.level.block.CropBlock ? "[age=" + age + "]" : ""); }
}
