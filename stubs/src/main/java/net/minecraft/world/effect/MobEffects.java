// Stand-in for Minecraft's MobEffects: only what Astral Skill Tree calls.
package net.minecraft.world.effect;

import static net.minecraft.world.effect.MobEffectCategory.BENEFICIAL;
import static net.minecraft.world.effect.MobEffectCategory.HARMFUL;
import static net.minecraft.world.effect.MobEffectCategory.NEUTRAL;

public final class MobEffects {
    /**
     * Only these effects are defined, so MobEffect.byId gives null for any other vanilla effect
     * id, such as "jump_boost", that Minecraft's registry would resolve.
     */
    public static final MobEffect f_19596_ = new MobEffect("speed", BENEFICIAL);
    public static final MobEffect f_19597_ = new MobEffect("slowness", HARMFUL);
    public static final MobEffect MOVEMENT_SLOWDOWN = f_19597_;
    public static final MobEffect f_19598_ = new MobEffect("haste", BENEFICIAL);
    public static final MobEffect f_19600_ = new MobEffect("strength", BENEFICIAL);
    public static final MobEffect f_19604_ = new MobEffect("nausea", HARMFUL);
    public static final MobEffect f_19605_ = new MobEffect("regeneration", BENEFICIAL);
    public static final MobEffect f_19606_ = new MobEffect("resistance", BENEFICIAL);
    public static final MobEffect DAMAGE_RESISTANCE = f_19606_;
    public static final MobEffect f_19607_ = new MobEffect("fire_resistance", BENEFICIAL);
    public static final MobEffect FIRE_RESISTANCE = f_19607_;
    public static final MobEffect f_19609_ = new MobEffect("invisibility", BENEFICIAL);
    public static final MobEffect f_19611_ = new MobEffect("night_vision", BENEFICIAL);
    public static final MobEffect f_19613_ = new MobEffect("weakness", HARMFUL);
    public static final MobEffect f_19614_ = new MobEffect("poison", HARMFUL);
    public static final MobEffect f_19615_ = new MobEffect("wither", HARMFUL);
    public static final MobEffect f_19616_ = new MobEffect("health_boost", BENEFICIAL);
    public static final MobEffect f_19617_ = new MobEffect("absorption", BENEFICIAL);
    public static final MobEffect f_19619_ = new MobEffect("glowing", NEUTRAL);
    public static final MobEffect f_19620_ = new MobEffect("levitation", HARMFUL);
    public static final MobEffect f_19621_ = new MobEffect("luck", BENEFICIAL);
    public static final MobEffect f_19591_ = new MobEffect("slow_falling", BENEFICIAL);

    private MobEffects() {}
}
