/*
 * Asks the server to reset all of the sender's skills through SkillManager.reset. The payload is
 * one confirmation flag.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ResetSkillsPacket(boolean confirmed) {
    public static void encode(ResetSkillsPacket message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.confirmed);
    }

    public static ResetSkillsPacket decode(FriendlyByteBuf buf) {
        return new ResetSkillsPacket(buf.readBoolean());
    }

    public static void handle(ResetSkillsPacket message, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // A packet with confirmed set to false is decoded and then ignored, so only an explicit
        // true resets the skills. A null sender is ignored as well.
        if (player != null && message.confirmed) SkillManager.reset(player);
    }
}
