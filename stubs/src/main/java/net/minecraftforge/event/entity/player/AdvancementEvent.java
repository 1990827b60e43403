// Stand-in for Forge's AdvancementEvent: only what Astral Skill Tree calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.advancements.Advancement;
import net.minecraft.world.entity.player.Player;

public class AdvancementEvent extends PlayerEvent {
    private final Advancement advancement;

    public AdvancementEvent(Player player, Advancement advancement) {
        super(player);
        this.advancement = advancement;
    }

    public Advancement getAdvancement() { return advancement; }

    /** The player has just completed every criterion of the advancement. */
    public static class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Player player, Advancement earned) { super(player, earned); }
    }

    /** One criterion of the advancement was granted. */
    public static class AdvancementProgressEvent extends AdvancementEvent {
        /**
         * Unlike Forge, this stub has no getCriterionName() to read the criterion.
         */
        private final String criterionName;

        public AdvancementProgressEvent(Player player, Advancement progressed, String criterionName) {
            super(player, progressed);
            this.criterionName = criterionName;
        }

    }
}
