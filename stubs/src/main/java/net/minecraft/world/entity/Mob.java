// Stand-in for Minecraft's Mob: only what Astral Skill Tree calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    /**
     * Read back as null once dead, unlike the game's getter, which returns it as set.
     */
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    /** The entity this mob is after, or null. */
    public LivingEntity m_5448_() { return target != null && target.m_6084_() ? target : null; }

    public void m_6710_(LivingEntity value) { target = value; }

}
