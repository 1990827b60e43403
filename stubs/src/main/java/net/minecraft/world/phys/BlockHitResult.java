// Stand-in for Minecraft's BlockHitResult: the block a ray cast met (or the miss at its end).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos blockPos, boolean miss) {
        super(location);
        this.blockPos = blockPos;
        this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 location, BlockPos pos) { return new BlockHitResult(location, pos, true); }

    public BlockPos getBlockPos() { return blockPos; }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
