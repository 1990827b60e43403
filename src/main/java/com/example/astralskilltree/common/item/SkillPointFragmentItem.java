/*
 * Turns a use of the fragment into astral progress for the player holding it. On the server path
 * it fetches the player's skill data and adds experience scaled by the configured gain rate. When
 * a point is earned, it grants the first-point advancement. It then consumes one fragment under a
 * condition, plays a sound and synchronizes the skill state.
 */
package com.example.astralskilltree.common.item;

import com.example.astralskilltree.common.advancement.AstralAdvancements;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SkillPointFragmentItem extends Item {

    public SkillPointFragmentItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // All effects run only when m_5776_ is false and the player is a ServerPlayer; on any
        // other path the stack is returned without changes.
        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
            PlayerSkillProvider.get(serverPlayer).ifPresent((PlayerSkillData data) -> {
                // The base of 50 is scaled by the rate and rounded, so rate 1.0 gives 50 and 2.5
                // gives 125. The max keeps the result from going below zero, and the config's
                // 0..100 range caps it at 5000, which fits in an int.
                int experience = Math.max(0, (int) Math.round(50.0D * ModConfig.POINT_GAIN_RATE.get()));
                // A zero amount returns before anything else, so no fragment is spent, no sound
                // plays and no sync is sent.
                if (experience <= 0) {
                    return;
                }
                int earned = data.addSkillExperience(experience, ModConfig.SKILL_EXPERIENCE_PER_POINT.get());
                if (earned > 0) {
                    AstralAdvancements.firstPoint(serverPlayer);
                }
                if (!serverPlayer.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8F, 1.4F);
                SkillManager.synchronize(serverPlayer);
            });
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
