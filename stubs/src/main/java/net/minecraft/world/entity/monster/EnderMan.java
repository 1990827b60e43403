// Stand-in for Minecraft's EnderMan: only what Astral Skill Tree calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster {
    public EnderMan(EntityType<EnderMan> type, Level level) { super(type, level); }

    @Override protected double maxHealthBase() { return 40.0; }
}
