// Stand-in for Forge's PlayerXpEvent: only what Astral Skill Tree calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerXpEvent extends PlayerEvent {
    public PlayerXpEvent(Player player) { super(player); }

    /** The player's experience points change by an amount (before it is applied). */
    @Cancelable
    public static class XpChange extends PlayerXpEvent {
        private int amount;

        public XpChange(Player player, int amount) {
            super(player);
            this.amount = amount;
        }

        public int getAmount() { return amount; }
        public void setAmount(int amount) { this.amount = amount; }
    }

    @Cancelable
    public static class LevelChange extends PlayerXpEvent {
        /**
         * Unlike Forge, this stub has no getLevels() or setLevels().
         */
        private int levels;

        public LevelChange(Player player, int levels) {
            super(player);
            this.levels = levels;
        }

    }
}
