// Stand-in for Minecraft's FoodData: only what Astral Skill Tree calls.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;
    private int tickTimer;

    public int m_38702_() { return foodLevel; }

    public int getFoodLevel() { return m_38702_(); }

    public void setFoodLevel(int value) { foodLevel = Math.max(0, Math.min(20, value)); }

    public float getSaturationLevel() { return saturation; }

    public void setSaturation(float value) { saturation = Math.max(0F, Math.min(foodLevel, value)); }

    /** Adds exhaustion (a negative amount takes some away). */
    public void m_38703_(float amount) { exhaustion = Math.max(0F, Math.min(40F, exhaustion + amount)); }

    /** Eats: food points and saturation (food x modifier x 2), never above the food level. */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturation = Math.min(saturation + food * saturationModifier * 2.0F, foodLevel);
    }

    /** One tick: exhaustion uses up saturation then food; a well-fed player slowly heals, a starving one hurts. */
    public void tick(Player player) {
        if (exhaustion > 4.0F) {
            exhaustion -= 4.0F;
            if (saturation > 0.0F) saturation = Math.max(saturation - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        // There is no fast healing at full food with saturation here; the game heals every 10
        // ticks then.
        if (foodLevel >= 18 && player.m_21223_() > 0F && player.m_21223_() < player.m_21233_()) {
            if (++tickTimer >= 80) {
                player.m_5634_(1.0F);
                m_38703_(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                if (player.m_21223_() > 10.0F) player.m_6469_(player.m_269291_().byName("starve", null), 1.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }
}
