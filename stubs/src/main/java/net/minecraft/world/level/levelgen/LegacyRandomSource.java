// Stand-in for Minecraft's random source (LegacyRandomSource): only what Astral Skill Tree calls.
package net.minecraft.world.level.levelgen;

import java.util.Random;

public class LegacyRandomSource extends Random {
    public LegacyRandomSource() { super(); }

    public LegacyRandomSource(long seed) { super(seed); }

    /** A float in [0, 1). */
    public float m_188501_() { return nextFloat(); }

    public boolean m_188499_() { return nextBoolean(); }

    /** An int in [0, bound). */
    public int m_188503_(int bound) { return nextInt(bound); }
}
