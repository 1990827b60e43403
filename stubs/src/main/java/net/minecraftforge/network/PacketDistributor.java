// Stand-in for Forge's PacketDistributor: only what Astral Skill Tree calls.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Who receives a clientbound message. */
public final class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    /** Every connected client. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();
    /** The server (for sendToServer). */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>();

    private PacketDistributor() {}

    public PacketTarget with(Supplier<T> input) {
        if (this == PLAYER) {
            // The supplier is read here, while Forge reads it only when the packet is sent.
            ServerPlayer player = (ServerPlayer) input.get();
            if (player == null) throw new NullPointerException("PacketDistributor.PLAYER needs a player");
            return new PacketTarget(NetworkDirection.PLAY_TO_CLIENT, List.of(player));
        }
        return noArg();
    }

    public PacketTarget noArg() {
        return this == SERVER ? new PacketTarget(NetworkDirection.PLAY_TO_SERVER, null) : new PacketTarget(NetworkDirection.PLAY_TO_CLIENT, null);
    }

    /** The direction and the players (null: every client, or the server). */
    public record PacketTarget(NetworkDirection direction, List<ServerPlayer> players) {}
}
