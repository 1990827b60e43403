// Stand-in for Minecraft's Monster: a hostile mob, which turns on whatever hurts it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Monster extends Mob {
    protected Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Override protected void onHurtBy(DamageSource source) {
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) m_6710_(attacker);
    }
}
