/*
 * Asks the server to swap two of the sender's ability slots. The handler rejects bad player states
 * and any slot number outside 0 to MAX_ABILITY_SLOTS - 1. It then calls swapAbilitySlots on the
 * player's skill data and resyncs only when that call reports a change.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.skill.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SwapAbilitySlotsPacket(int fromSlot, int toSlot) {
    public static void encode(SwapAbilitySlotsPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.fromSlot);
        buffer.m_130130_(packet.toSlot);
    }

    public static SwapAbilitySlotsPacket decode(FriendlyByteBuf buffer) {
        return new SwapAbilitySlotsPacket(buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(SwapAbilitySlotsPacket packet,
                              Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // Stops when there is no sender, when m_6084_ is false, or when m_5833_ is true, before
        // any slot is checked.
        if (player == null || !player.m_6084_() || player.m_5833_()) return;
        // Both indices must be in range. If MAX_ABILITY_SLOTS were 4, a swap from 3 to 4 would be
        // dropped with no reply.
        if (packet.fromSlot < 0 || packet.fromSlot >= PlayerSkillData.MAX_ABILITY_SLOTS
                || packet.toSlot < 0 || packet.toSlot >= PlayerSkillData.MAX_ABILITY_SLOTS) return;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // When the call returns false, no sync is sent. The client is updated only when the
            // data reports that the slots changed.
            if (data.swapAbilitySlots(packet.fromSlot, packet.toSlot)) {
                SkillManager.synchronize(player);
            }
        });
    }
}
