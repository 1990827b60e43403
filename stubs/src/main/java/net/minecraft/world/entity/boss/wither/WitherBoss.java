// Stand-in for Minecraft's WitherBoss: only what Astral Skill Tree calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    public WitherBoss(EntityType<WitherBoss> type, Level level) { super(type, level); }

    @Override protected double maxHealthBase() { return 300.0; }
}
