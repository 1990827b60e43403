// Stand-in for Minecraft's Cow: a plain animal the host can spawn.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(EntityType<Cow> type, Level level) { super(type, level); }

    @Override protected double maxHealthBase() { return 10.0; }
}
