// Stand-in for Minecraft's ParticleTypes: only the particles Astral Skill Tree calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** Names are inferred from where the mod shows them (per skill branch); they are only printed. */
public final class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(new ResourceLocation("minecraft", "dust"));
    /** strength transformation */
    public static final SimpleParticleType f_123744_ = simple("crit");
    /** summoning */
    public static final SimpleParticleType f_123745_ = simple("soul");
    /** nature */
    public static final SimpleParticleType f_123748_ = simple("happy_villager");
    /** survival */
    public static final SimpleParticleType f_123750_ = simple("heart");
    /** strength */
    public static final SimpleParticleType f_123759_ = simple("sweep_attack");
    /** dimensions (learned) */
    public static final SimpleParticleType f_123760_ = simple("reverse_portal");
    /** alchemy */
    public static final SimpleParticleType f_123771_ = simple("witch");
    /** dimensions */
    public static final SimpleParticleType f_123789_ = simple("portal");
    /** speed */
    public static final SimpleParticleType f_123796_ = simple("cloud");
    /** magic */
    public static final SimpleParticleType f_123809_ = simple("enchant");
    /** legendary, markers, quest completion */
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    /** mining, technology */
    public static final SimpleParticleType f_175830_ = simple("electric_spark");

    private static SimpleParticleType simple(String path) { return new SimpleParticleType(new ResourceLocation("minecraft", path)); }

    private ParticleTypes() {}
}
