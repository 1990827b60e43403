// Stand-in for Minecraft's DamageTypeTags: only the tags Astral Skill Tree calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** SRG-named tags inferred from the mod's use: arrows dodged, air restored, falls softened. */
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = tag("bypasses_armor");
    public static final TagKey<DamageType> IS_FALL = tag("is_fall");
    public static final TagKey<DamageType> IS_FIRE = tag("is_fire");
    public static final TagKey<DamageType> IS_EXPLOSION = tag("is_explosion");
    public static final TagKey<DamageType> IS_PROJECTILE = tag("is_projectile");
    public static final TagKey<DamageType> IS_DROWNING = tag("is_drowning");
    public static final TagKey<DamageType> AVOIDS_GUARDIAN_THORNS = tag("avoids_guardian_thorns");
    /** projectiles */
    public static final TagKey<DamageType> f_268524_ = IS_PROJECTILE;
    /** falls */
    public static final TagKey<DamageType> f_268549_ = IS_FALL;
    /** drowning (the skill restores air) */
    public static final TagKey<DamageType> f_268581_ = IS_DROWNING;
    /** explosions */
    public static final TagKey<DamageType> f_268731_ = IS_EXPLOSION;

    private static TagKey<DamageType> tag(String path) { return TagKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", path)); }

    private DamageTypeTags() {}
}
