/*
 * Tracks how far each player moves and advances their staged archetype quests. tickSecond stores
 * each player's latest dimension and position in a static map keyed by UUID and credits the
 * movement since the previous sample to DISTANCE_MILLI; clearRuntime drops that entry. refresh
 * completes quests from ArchetypeQuestRegistry one after another while the current one's metric
 * meets its target, grants experience and announces each completion.
 */
package com.example.astralskilltree.common.quest;

import com.example.astralskilltree.common.chat.AstralChat;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.progress.AstralStatistics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Evaluates the current archetype objective and records movement between periodic samples.
 */
public final class ArchetypeQuestManager {
    /**
     * Holds one entry per player passed to tickSecond, until clearRuntime removes it.
     */
    private static final Map<UUID, TrackedPosition> POSITIONS = new HashMap<>();

    /** Samples the player's position once per second and adds the travelled distance. */
    public static void tickSecond(ServerPlayer player, PlayerSkillData data) {
        // The new sample is stored before any check, so the next call compares against it even
        // when this one credits nothing.
        TrackedPosition previous = POSITIONS.put(player.m_20148_(), new TrackedPosition(
                player.m_284548_().m_46472_(), player.m_20182_()));
        // The first sample and any sample taken after a dimension change credit no distance.
        if (previous == null || !previous.dimension().equals(player.m_284548_().m_46472_())) return;
        // Worked example: a move of 2.3456 adds Math.round(2345.6) = 2346 thousandths.
        double moved = previous.position().m_82554_(player.m_20182_());
        // Ignores tiny jitter and teleport-sized jumps between samples.
        if (moved >= 0.15 && moved <= 64.0) data.addStatistic(AstralStatistics.DISTANCE_MILLI, Math.round(moved * 1_000.0));
    }

    /**
     * Loops so that several stages can finish in one call. A warrior with 5,000,000 ability-damage
     * thousandths and 20 ability kills completes awakening, hunt and avatar at once, then current
     * returns null and the loop ends. Returns true if at least one quest completed.
     */
    public static boolean refresh(ServerPlayer player, PlayerSkillData data) {
        boolean completedAny = false;
        for (ArchetypeQuestDefinition quest; (quest = ArchetypeQuestRegistry.current(data)) != null
                && quest.metric().value(data) >= quest.target(); ) {
            // If completeQuest refuses, the loop stops, so the same current quest is not picked
            // again within this call.
            if (!data.completeQuest(quest.id())) break;
            // The reward is rewardPoints times the current experience goal, so a 3-point quest
            // adds three goals' worth.
            data.addSkillExperience(data.skillExperienceGoal() * quest.rewardPoints(), data.skillExperienceGoal());
            player.m_213846_(AstralChat.success(Component.m_237110_(
                    "message.astral_skill_tree.quest_completed", Component.m_237115_(quest.nameKey()),
                    quest.rewardPoints())));
            // Sound and particles each depend on their own config flag; the chat message is always
            // sent.
            if (ModConfig.ENABLE_SOUNDS.get())
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                        SoundSource.PLAYERS, 0.85F, 1.65F);
            if (ModConfig.ENABLE_PARTICLES.get())
                player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 28, 0.65, 0.8, 0.65, 0.04);
            completedAny = true;
        }
        return completedAny;
    }

    public static void clearRuntime(UUID playerId) { POSITIONS.remove(playerId); }

    private record TrackedPosition(ResourceKey<Level> dimension, Vec3 position) {}
    private ArchetypeQuestManager() {}
}
