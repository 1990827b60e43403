/*
 * Carries a player's visual choices (aura and trail toggles and a density) to the server. handle
 * stores them in PlayerVisualPreferences under the sender's m_20148_() value.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.player.PlayerVisualPreferences;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record VisualPreferencesPacket(boolean auras, boolean trails, double density) {
    public static void encode(VisualPreferencesPacket message, FriendlyByteBuf buf) {
        // decode reads the two booleans and then the double in this same order; changing the order
        // on one side only would shift every field.
        buf.writeBoolean(message.auras);
        buf.writeBoolean(message.trails);
        buf.writeDouble(message.density);
    }

    public static VisualPreferencesPacket decode(FriendlyByteBuf buf) {
        return new VisualPreferencesPacket(buf.readBoolean(), buf.readBoolean(), buf.readDouble());
    }

    public static void handle(VisualPreferencesPacket message, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // A message with no sending player is ignored.
        if (player != null) PlayerVisualPreferences.set(player.m_20148_(), message.auras, message.trails, message.density);
    }
}
