// Stand-in for Forge's ItemFishedEvent: only what Astral Skill Tree calls.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

/** The player reeled in items with a fishing rod. */
@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> drops;
    /**
     * Unlike Forge, this stub has no getRodDamage() or damageRodBy().
     */
    private int rodDamage;

    public ItemFishedEvent(List<ItemStack> drops, int rodDamage, Player player) {
        super(player);
        this.drops = drops;
        this.rodDamage = rodDamage;
    }

    public List<ItemStack> getDrops() { return drops; }
}
