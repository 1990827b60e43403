// Stand-in for Minecraft's ParticleOptions: what a particle packet carries.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();

    /** How the particle is printed, e.g. "minecraft:end_rod" or "minecraft:dust 1.00 0.50 0.00 0.72". */
    default String writeToString() { return getType().getId().toString(); }
}
