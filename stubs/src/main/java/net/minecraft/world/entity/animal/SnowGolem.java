// Stand-in for Minecraft's SnowGolem: only what Astral Skill Tree calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class SnowGolem extends Mob {
    public SnowGolem(EntityType<SnowGolem> type, Level level) { super(type, level); }

    @Override protected double maxHealthBase() { return 4.0; }
}
