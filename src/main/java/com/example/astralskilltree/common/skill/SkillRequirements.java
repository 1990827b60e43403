/*
 * Describes the gates besides prerequisites that a player must clear to take a skill, and checks
 * them against a server player and their stored skill data. failureKey tests the gates in a fixed
 * order and returns the translation key of the first failure, or null when all pass;
 * meetsWorldRequirements is that null test.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public record SkillRequirements(
        int minPlayerLevel,
        ResourceLocation advancement,
        Set<ResourceKey<Level>> visitedDimensions,
        Set<String> defeatedBosses,
        List<ResourceLocation> conflictingSkills) {

    public static final SkillRequirements NONE =
            new SkillRequirements(0, null, Set.of(), Set.of(), List.of());

    public SkillRequirements {
        // Wraps the sets read-only and copies the list, so callers cannot modify them through the
        // accessors.
        visitedDimensions = Collections.unmodifiableSet(visitedDimensions);
        defeatedBosses = Collections.unmodifiableSet(defeatedBosses);
        conflictingSkills = List.copyOf(conflictingSkills);
    }

    public boolean meetsWorldRequirements(ServerPlayer player, PlayerSkillData data) {
        return failureKey(player, data) == null;
    }

    public String failureKey(ServerPlayer player, PlayerSkillData data) {
        // Only the first failing key is reported, so a player below the level sees this message
        // whatever else is missing.
        if (player.f_36078_ < minPlayerLevel) return "message.astral_skill_tree.min_level_required";
        // Skipped when the config option is off; an advancement id the server does not know counts
        // as not done.
        if (advancement != null && ModConfig.REQUIRE_ADVANCEMENTS.get()) {
            Advancement value = player.m_9236_().m_7654_().m_129889_().m_136041_(advancement);
            if (value == null || !player.m_8960_().m_135996_(value).m_8193_()) return "message.astral_skill_tree.advancement_required";
        }
        // containsAll passes on an empty set, so skills without dimension or boss gates clear
        // these checks.
        if (!data.visitedDimensions().containsAll(visitedDimensions)) return "message.astral_skill_tree.dimension_required";
        if (!data.defeatedBosses().containsAll(defeatedBosses)) return "message.astral_skill_tree.boss_required";
        // Owning any single listed conflict is enough to block.
        if (conflictingSkills.stream().anyMatch(data::hasSkill)) return "message.astral_skill_tree.conflicting_skill";
        return null;
    }
}
