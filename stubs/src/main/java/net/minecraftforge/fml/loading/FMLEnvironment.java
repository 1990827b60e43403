// Stand-in for Forge's FMLEnvironment: only what Astral Skill Tree calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * These fields can be reassigned in this stub; Forge's are final and come from the loader.
 */
public final class FMLEnvironment {
    /** The physical side; the loader sets it. */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;

    private FMLEnvironment() {}
}
