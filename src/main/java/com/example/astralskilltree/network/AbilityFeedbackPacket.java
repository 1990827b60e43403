/*
 * Carries one float shake strength from the server to the client, where it starts a screen shake
 * through ClientScreenShake. The float is the whole payload, so encode and decode must keep
 * writing and reading exactly one value.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.client.ClientScreenShake;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public record AbilityFeedbackPacket(float shakeStrength) {
    public static void encode(AbilityFeedbackPacket message, FriendlyByteBuf buf) {
        buf.writeFloat(message.shakeStrength);
    }

    public static AbilityFeedbackPacket decode(FriendlyByteBuf buf) {
        return new AbilityFeedbackPacket(buf.readFloat());
    }

    public static void handle(AbilityFeedbackPacket message, Supplier<NetworkEvent.Context> context) {
        // NaN and infinite strengths are dropped, and the handler does nothing when the dist is
        // not the client.
        if (FMLEnvironment.dist == Dist.CLIENT && Float.isFinite(message.shakeStrength)) {
            ClientScreenShake.trigger(message.shakeStrength);
        }
    }
}
