// Stand-in for Minecraft's Arrow: a plain projectile the host can spawn.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public Arrow(EntityType<Arrow> type, Level level) { super(type, level); }
}
