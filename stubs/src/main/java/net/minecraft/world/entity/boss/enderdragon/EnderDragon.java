// Stand-in for Minecraft's EnderDragon: only what Astral Skill Tree calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public EnderDragon(EntityType<EnderDragon> type, Level level) { super(type, level); }

    @Override protected double maxHealthBase() { return 200.0; }
}
