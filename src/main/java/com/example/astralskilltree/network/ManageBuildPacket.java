/*
 * Asks the server either to save the player's current build into a numbered slot or to load a
 * saved build from it, depending on the load flag. The slot and the flag are written and read in
 * that order.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ManageBuildPacket(int slot, boolean load) {
    public static void encode(ManageBuildPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.slot);
        buf.writeBoolean(packet.load);
    }

    public static ManageBuildPacket decode(FriendlyByteBuf buf) {
        return new ManageBuildPacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(ManageBuildPacket packet, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // The slot is checked here before SkillManager sees it. If MAX_SAVED_BUILDS were 3, only
        // slots 0, 1 and 2 would pass, and -1 or 3 would be dropped without any reply.
        if (player == null || packet.slot < 0 || packet.slot >= PlayerSkillData.MAX_SAVED_BUILDS) return;
        // A true load restores the slot, and a false load overwrites the slot with the current
        // build.
        if (packet.load) SkillManager.loadBuild(player, packet.slot);
        else SkillManager.saveBuild(player, packet.slot);
    }
}
