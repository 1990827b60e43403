/*
 * Asks the server to refund one skill for the sender, or that skill's whole branch when
 * wholeBranch is set. The id and the flag are written and read in that order, and
 * SkillManager.refund decides what is actually given back.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record RefundSkillsPacket(ResourceLocation skillId, boolean wholeBranch) {
    public static void encode(RefundSkillsPacket packet, FriendlyByteBuf buf) {
        buf.m_130085_(packet.skillId);
        buf.writeBoolean(packet.wholeBranch);
    }

    public static RefundSkillsPacket decode(FriendlyByteBuf buf) {
        return new RefundSkillsPacket(buf.m_130281_(), buf.readBoolean());
    }

    public static void handle(RefundSkillsPacket packet, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // Requests that have no sending player are ignored.
        if (player != null) SkillManager.refund(player, packet.skillId, packet.wholeBranch);
    }
}
