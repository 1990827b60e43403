// Stand-in for Minecraft's CropBlock: only what Astral Skill Tree calls.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    private final Item ripeDrop;

    public CropBlock(ResourceLocation id, Item seeds, Item ripeDrop) {
        super(id, Set.of("minecraft:crops"), false, false, seeds);
        this.ripeDrop = ripeDrop;
    }

    /** The oldest age the crop grows to. */
    public int m_7419_() { return 7; }

    /** The crop's age in this state. */
    public int m_52305_(BlockState state) { return state.age(); }

    /** The state of this crop at the age (kept within 0..max). */
    public BlockState m_52289_(int age) { return new BlockState(this, Math.max(0, Math.min(m_7419_(), age))); }

    /** Whether the crop in this state is fully grown. */
    public boolean m_52307_(BlockState state) { return state.age() >= m_7419_(); }

    /**
     * Ripe drops only the crop; Minecraft also drops seeds.
     */
    @Override public Item drop(BlockState state) { return m_52307_(state) ? ripeDrop : super.drop(state); }
}
