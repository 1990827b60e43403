// Stand-in for Minecraft's DustParticleOptions: a colored dust particle.
package net.minecraft.core.particles;

import java.util.Locale;

import org.joml.Vector3f;

/** Colored dust: RGB components 0..1 and a scale. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    public Vector3f getColor() { return color; }

    @Override public ParticleType<?> getType() { return ParticleTypes.DUST; }

    @Override public String writeToString() {
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.2f", getType().getId(), color.x(), color.y(), color.z(), scale);
    }
}
