// Stand-in for Forge's AttackEntityEvent: only what Astral Skill Tree calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The player starts an attack on the entity, before the attack cooldown is read and reset. */
public class AttackEntityEvent extends PlayerEvent {
    /**
     * Unlike Forge's, this event is not cancelable here and has no getTarget().
     */
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }
}
