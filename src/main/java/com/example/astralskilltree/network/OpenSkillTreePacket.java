/*
 * Sends an empty signal from the server that tells the client to open the skill tree. Nothing is
 * written or read, and the client reacts through ClientEventHandler.openFromServer.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.client.ClientEventHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public record OpenSkillTreePacket() {
    public static void encode(OpenSkillTreePacket packet, FriendlyByteBuf buf) {}

    public static OpenSkillTreePacket decode(FriendlyByteBuf buf) {
        return new OpenSkillTreePacket();
    }

    public static void handle(OpenSkillTreePacket packet, Supplier<NetworkEvent.Context> context) {
        // The dist check keeps the client-only call from running when the handler executes outside
        // a client.
        if (FMLEnvironment.dist == Dist.CLIENT) ClientEventHandler.openFromServer();
    }
}
