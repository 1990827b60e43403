// Stand-in for Minecraft's AABB: only what Astral Skill Tree calls.
package net.minecraft.world.phys;

/**
 * Sorts the corners on each axis so min never exceeds max; every operation returns a new box, and
 * contains treats points on the max faces as outside.
 */
public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }

    /** Grows the box by the amount on every side. */
    public AABB m_82400_(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    /** Moves the box by the offset. */
    public AABB m_82383_(Vec3 offset) {
        return new AABB(minX + offset.f_82479_, minY + offset.f_82480_, minZ + offset.f_82481_,
                maxX + offset.f_82479_, maxY + offset.f_82480_, maxZ + offset.f_82481_);
    }

    /** Stretches the box toward the direction. */
    public AABB m_82369_(Vec3 d) {
        return new AABB(minX + Math.min(0, d.f_82479_), minY + Math.min(0, d.f_82480_), minZ + Math.min(0, d.f_82481_),
                maxX + Math.max(0, d.f_82479_), maxY + Math.max(0, d.f_82480_), maxZ + Math.max(0, d.f_82481_));
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 p) {
        return p.f_82479_ >= minX && p.f_82479_ < maxX && p.f_82480_ >= minY && p.f_82480_ < maxY && p.f_82481_ >= minZ && p.f_82481_ < maxZ;
    }

    @Override public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
