/*
 * Asks the server to learn one skill for the sending player. The skill id is the only payload, and
 * it goes to SkillManager.learn.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record LearnSkillPacket(ResourceLocation skillId) {
    public static void encode(LearnSkillPacket message, FriendlyByteBuf buf) {
        buf.m_130085_(message.skillId);
    }

    public static LearnSkillPacket decode(FriendlyByteBuf buf) {
        return new LearnSkillPacket(buf.m_130281_());
    }

    public static void handle(LearnSkillPacket message, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // Requests from this packet always pass false as the third argument, and
        // SkillManager.learn decides what that flag changes. A null sender does nothing.
        if (player != null) SkillManager.learn(player, message.skillId, false);
    }
}
