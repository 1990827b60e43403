// Stand-in for Forge's PlayerBrewedPotionEvent: the player took a brewed potion out of a brewing stand.
package net.minecraftforge.event.brewing;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerBrewedPotionEvent extends PlayerEvent {
    private final ItemStack stack;

    public PlayerBrewedPotionEvent(Player player, ItemStack stack) {
        super(player);
        // Unlike Forge, this stub has no getStack(), so the potion cannot be read.
        this.stack = stack;
    }

}
