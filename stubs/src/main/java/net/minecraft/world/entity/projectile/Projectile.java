// Stand-in for Minecraft's Projectile: only what Astral Skill Tree calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** Sets who shot (or now owns) the projectile. */
    public void m_5602_(Entity owner) { ownerUUID = owner == null ? null : owner.m_20148_(); }

    public Entity getOwner() { return ownerUUID == null ? null : level.getEntityByUUID(ownerUUID); }
}
