/*
 * A request to upgrade one skill, sent and read as a single ResourceLocation; handle asks
 * SkillManager.learn to act for the sending player.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record UpgradeSkillPacket(ResourceLocation skillId) {
    public static void encode(UpgradeSkillPacket message, FriendlyByteBuf buf) {
        buf.m_130085_(message.skillId);
    }

    public static UpgradeSkillPacket decode(FriendlyByteBuf buf) {
        return new UpgradeSkillPacket(buf.m_130281_());
    }

    public static void handle(UpgradeSkillPacket message, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // A message with no sending player is dropped. Only this path passes true, and in the
        // server tests it answers learn_first for an unlearned skill and max_rank past the top
        // rank.
        if (player != null) SkillManager.learn(player, message.skillId, true);
    }
}
