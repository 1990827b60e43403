/*
 * Builds the mod's single SimpleChannel and registers every packet type on it with a direction and
 * a numeric id. register() must run on both sides before any packet is sent, with the same calls
 * in the same order, because each id comes from the shared nextId counter in call order. Client
 * and server accept each other only when their protocol strings are equal.
 */
package com.example.astralskilltree.network;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {
    /**
     * Both accepted-version checks compare against this string with equals, so a peer that uses
     * any other value is rejected when it connects.
     */
    private static final String PROTOCOL = "4";
    /**
     * Holds the next discriminator. It starts at 0 and goes up by one with each registration, so a
     * message's id depends only on its position in register().
     */
    private static int nextId;

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("astral_skill_tree", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();

    public static void register() {
        // Call order fixes the wire ids. OpenSkillTreePacket gets 0, AbilityFeedbackPacket 4,
        // LearnSkillPacket 5 and SwapAbilitySlotsPacket 13. Inserting, removing or reordering a
        // line shifts every id after it on that side.
        clientbound(OpenSkillTreePacket.class, OpenSkillTreePacket::encode, OpenSkillTreePacket::decode, OpenSkillTreePacket::handle);
        clientbound(SyncSkillCatalogPacket.class, SyncSkillCatalogPacket::encode, SyncSkillCatalogPacket::decode, SyncSkillCatalogPacket::handle);
        clientbound(SyncSkillDataPacket.class, SyncSkillDataPacket::encode, SyncSkillDataPacket::decode, SyncSkillDataPacket::handle);
        clientbound(SkillActionResultPacket.class, SkillActionResultPacket::encode, SkillActionResultPacket::decode, SkillActionResultPacket::handle);
        clientbound(AbilityFeedbackPacket.class, AbilityFeedbackPacket::encode, AbilityFeedbackPacket::decode, AbilityFeedbackPacket::handle);
        serverbound(LearnSkillPacket.class, LearnSkillPacket::encode, LearnSkillPacket::decode, LearnSkillPacket::handle);
        serverbound(UpgradeSkillPacket.class, UpgradeSkillPacket::encode, UpgradeSkillPacket::decode, UpgradeSkillPacket::handle);
        serverbound(ResetSkillsPacket.class, ResetSkillsPacket::encode, ResetSkillsPacket::decode, ResetSkillsPacket::handle);
        serverbound(RefundSkillsPacket.class, RefundSkillsPacket::encode, RefundSkillsPacket::decode, RefundSkillsPacket::handle);
        serverbound(ManageBuildPacket.class, ManageBuildPacket::encode, ManageBuildPacket::decode, ManageBuildPacket::handle);
        serverbound(SetArchetypePacket.class, SetArchetypePacket::encode, SetArchetypePacket::decode, SetArchetypePacket::handle);
        serverbound(VisualPreferencesPacket.class, VisualPreferencesPacket::encode, VisualPreferencesPacket::decode, VisualPreferencesPacket::handle);
        serverbound(ActivateSkillPacket.class, ActivateSkillPacket::encode, ActivateSkillPacket::decode, ActivateSkillPacket::handle);
        serverbound(SwapAbilitySlotsPacket.class, SwapAbilitySlotsPacket::encode, SwapAbilitySlotsPacket::decode, SwapAbilitySlotsPacket::handle);
    }

    /**
     * Registers a message that the server sends and the client handles.
     */
    private static <M> void clientbound(
            Class<M> type,
            BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler
    ) {
        register(type, NetworkDirection.PLAY_TO_CLIENT, encoder, decoder, handler);
    }

    /**
     * Registers a message that the client sends and the server handles.
     */
    private static <M> void serverbound(
            Class<M> type,
            BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler
    ) {
        register(type, NetworkDirection.PLAY_TO_SERVER, encoder, decoder, handler);
    }

    private static <M> void register(
            Class<M> type,
            NetworkDirection direction,
            BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler
    ) {
        // consumerMainThread queues the handler onto the receiving side's main thread and marks
        // the packet handled. For that reason the handlers here touch player and game state
        // directly, without enqueueWork of their own.
        CHANNEL.messageBuilder(type, nextId++, direction)
                .encoder(encoder)
                .decoder(decoder)
                .consumerMainThread(handler)
                .add();
    }

    /**
     * Holds only static members and cannot be instantiated.
     */
    private NetworkHandler() {}
}
