/*
 * Lets a client choose an archetype by its enum ordinal. The server checks the sender and the
 * ordinal, then asks the player's skill data to change archetype. On success it refreshes
 * archetype quests and resyncs the client; on refusal it sends a locked message instead.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.common.skill.SkillManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SetArchetypePacket(int archetypeOrdinal) {
    public static void encode(SetArchetypePacket message,
                              net.minecraft.network.FriendlyByteBuf buf) {
        buf.m_130130_(message.archetypeOrdinal);
    }

    public static SetArchetypePacket decode(net.minecraft.network.FriendlyByteBuf buf) {
        return new SetArchetypePacket(buf.m_130242_());
    }

    public static void handle(SetArchetypePacket message,
                              Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // The ordinal indexes Archetype.values(), so reordering the enum constants changes which
        // archetype each number selects on both ends.
        Archetype[] values = Archetype.values();
        // Rejects a missing sender, a false m_6084_, and any ordinal outside 0 to values.length -
        // 1. For example, with four archetypes both 4 and -1 are dropped without any reply.
        if (player == null || !player.m_6084_()
                || message.archetypeOrdinal < 0 || message.archetypeOrdinal >= values.length) return;
        // If the player has no skill data, ifPresent runs nothing.
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // A false result means the change was refused. The player gets only the locked
            // message, and no quest refresh or sync happens.
            if (!data.changeArchetype(values[message.archetypeOrdinal])) {
                player.m_5661_(Component.m_237115_("message.astral_skill_tree.archetype_locked"), true);
                return;
            }
            // The refresh runs before synchronize, so any change it makes to data is already in
            // place when the client is synced.
            ArchetypeQuestManager.refresh(player, data);
            SkillManager.synchronize(player);
        });
    }
}
