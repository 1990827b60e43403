/*
 * A network message that carries one CompoundTag of skill data. encode writes the tag to the
 * buffer, decode reads it back into a new record, and handle passes it on to ClientSkillState.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.client.ClientSkillState;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public record SyncSkillDataPacket(CompoundTag data) {
    public static void encode(SyncSkillDataPacket message, FriendlyByteBuf buf) {
        buf.m_130079_(message.data);
    }

    public static SyncSkillDataPacket decode(FriendlyByteBuf buf) {
        return new SyncSkillDataPacket(buf.m_130260_());
    }

    public static void handle(SyncSkillDataPacket message, Supplier<NetworkEvent.Context> context) {
        // Runs only on the client distribution and skips a message whose tag is null, so a null
        // tag never reaches ClientSkillState.
        if (FMLEnvironment.dist == Dist.CLIENT && message.data != null) ClientSkillState.accept(message.data);
    }
}
