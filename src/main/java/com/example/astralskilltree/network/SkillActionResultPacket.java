/*
 * Tells the client whether a skill action succeeded and gives a translation key for the message.
 * The client stores both values in ClientSkillState, and it also shows the translated key through
 * m_5661_ while no screen is open.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.client.ClientSkillState;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public record SkillActionResultPacket(boolean success, String translationKey) {
    public static void encode(SkillActionResultPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.success);
        // Encode and decode both pass 128 as the limit for the key, and the two limits must stay
        // equal.
        buf.m_130072_(packet.translationKey, 128);
    }

    public static SkillActionResultPacket decode(FriendlyByteBuf buf) {
        return new SkillActionResultPacket(buf.readBoolean(), buf.m_130136_(128));
    }

    public static void handle(
            SkillActionResultPacket packet,
            Supplier<NetworkEvent.Context> context
    ) {
        // Returns early on any dist other than the client, before any client-only class is
        // touched.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        ClientSkillState.setLastResult(packet.success, packet.translationKey);
        Minecraft minecraft = Minecraft.m_91087_();
        // Show an action bar message only while no screen is open
        if (minecraft.f_91080_ == null && minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237115_(packet.translationKey), true);
        }
    }
}
