// Stand-in for Minecraft's BlockPos: only what Astral Skill Tree calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

/** An immutable block position. */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i other) { this(other.getX(), other.getY(), other.getZ()); }

    /** The block containing a point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** asLong: x in the top 26 bits, z in the next 26, y in the low 12. */
    public long m_121878_() { return asLong(getX(), getY(), getZ()); }
    public long asLong() { return m_121878_(); }
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    /** of(long): the inverse of asLong. */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
    public static BlockPos of(long packed) { return m_122022_(packed); }

    /** betweenClosed: every position of the box spanned by two corners, corners included. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int minX = Math.min(a.getX(), b.getX()), minY = Math.min(a.getY(), b.getY()), minZ = Math.min(a.getZ(), b.getZ());
        int maxX = Math.max(a.getX(), b.getX()), maxY = Math.max(a.getY(), b.getY()), maxZ = Math.max(a.getZ(), b.getZ());
        List<BlockPos> all = new ArrayList<>();
        // This builds an eager list of new positions, x fastest, then z, then y; the game lazily
        // reuses one mutable position, x, then y, then z.
        for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) all.add(new BlockPos(x, y, z));
        return all;
    }
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) { return m_121940_(a, b); }

    public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos offset(int dx, int dy, int dz) { return m_7918_(dx, dy, dz); }
    public BlockPos offset(Vec3i v) { return m_7918_(v.getX(), v.getY(), v.getZ()); }

    /** relative(direction): one step towards the direction. */
    public BlockPos m_121945_(Direction direction) { return m_5484_(direction, 1); }
    public BlockPos relative(Direction direction) { return m_121945_(direction); }
    /** relative(direction, distance) */
    public BlockPos m_5484_(Direction direction, int distance) {
        return m_7918_(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }
    public BlockPos relative(Direction direction, int distance) { return m_5484_(direction, distance); }

    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    public BlockPos above() { return m_7494_(); }
    public BlockPos above(int n) { return m_7918_(0, n, 0); }
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    public BlockPos below() { return m_7495_(); }
    public BlockPos below(int n) { return m_7918_(0, -n, 0); }
    /** immutable(): positions here are always immutable. */
    public BlockPos m_7949_() { return this; }
    public BlockPos immutable() { return this; }

    @Override public String toString() { return "BlockPos{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}"; }
}
