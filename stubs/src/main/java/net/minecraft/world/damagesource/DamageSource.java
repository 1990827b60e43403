// Stand-in for Minecraft's DamageSource: only what Astral Skill Tree calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) { this(type, entity, entity); }

    public DamageSource(DamageType type) { this(type, null, null); }

    public DamageType type() { return type; }

    public String getMsgId() { return type.msgId(); }

    /** The entity responsible for the damage (the attacker, or the shooter of a projectile). */
    public Entity m_7639_() { return causingEntity; }

    public Entity getEntity() { return m_7639_(); }

    /** The entity that touched the victim (the attacker itself, or the projectile). */
    public Entity m_7640_() { return directEntity; }

    /** True when this source's damage type is in the tag. */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.inTag(tag.location().toString()); }

    public boolean is(TagKey<DamageType> tag) { return m_269533_(tag); }

    @Override public String toString() {
        return "DamageSource(" + type.msgId() + (causingEntity == null ? "" : ", by " + causingEntity.getName()) + ")";
    }
}
