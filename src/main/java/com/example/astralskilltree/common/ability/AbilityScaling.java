/*
 * Scales ability numbers by config multipliers: cooldowns never drop below one tick, and ranks
 * below 1 count as rank 1.
 */
package com.example.astralskilltree.common.ability;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.skill.SkillDefinition;

import net.minecraft.util.Mth;

public final class AbilityScaling {

    private AbilityScaling() {
    }

    public static long cooldown(SkillDefinition definition) {
        // For example, 100 ticks at multiplier 0.25 gives 25, and a multiplier of 0 still yields
        // 1.
        return Math.max(1L, Math.round(definition.effect().cooldownTicks()
                * ModConfig.COOLDOWN_MULTIPLIER.get()));
    }

    public static double power(int rank) {
        return ModConfig.ABILITY_POWER_MULTIPLIER.get() * Math.max(1, rank);
    }

    public static int particleCount(int requested) {
        return Mth.m_14045_(requested, 1, 96);
    }
}
