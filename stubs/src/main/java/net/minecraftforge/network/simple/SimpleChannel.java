// Stand-in for Forge's SimpleChannel: messages encoded to bytes, decoded on the other side, run on its next tick.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * sendToServer(msg) and send(target, msg) encode the message (its id as a VarInt, then the encoder's bytes),
 * decode a new message from those bytes and queue its handler for the other side. The host runs the queues:
 * {@link #processServerbound()} on each server tick, {@link #processClientbound()} on each client tick.
 * Serverbound handlers see the client's player as getSender(); clientbound messages reach the client only when
 * they are addressed to its player (or to all). A message sent the wrong way is an IllegalStateException.
 */
public class SimpleChannel {
    private record Registration<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    /** A decoded message waiting for its side's tick. */
    public record Pending(SimpleChannel channel, Object message, NetworkDirection direction, ServerPlayer player, int bytes) {}

    private static final Deque<Pending> SERVERBOUND = new ArrayDeque<>();
    private static final Deque<Pending> CLIENTBOUND = new ArrayDeque<>();

    private final ResourceLocation name;
    private final String version;
    private final Map<Integer, Registration<?>> byId = new LinkedHashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    public ResourceLocation getName() { return name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    private synchronized void register(Registration<?> registration) {
        // a second load in the same JVM registers the same types again: the new registration replaces the old
        Registration<?> old = byType.remove(registration.type());
        if (old != null) byId.remove(old.id());
        Registration<?> clash = byId.get(registration.id());
        if (clash != null) throw new IllegalArgumentException("Message id " + registration.id() + " of " + name + " is already used by " + clash.type().getName());
        byId.put(registration.id(), registration);
        byType.put(registration.type(), registration);
    }

    @SuppressWarnings("unchecked")
    private <M> Registration<M> registration(M message) {
        Registration<M> r = (Registration<M>) byType.get(message.getClass());
        if (r == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        return r;
    }

    /** Encodes and decodes through the bytes, as the connection would. */
    private <M> Pending transfer(M message, NetworkDirection direction, ServerPlayer player) {
        Registration<M> r = registration(message);
        // Forge drops a message received the wrong way and logs an error; this stub throws at send
        // time.
        if (r.direction() != null && r.direction() != direction)
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " of " + name + " is registered " + r.direction() + " but was sent " + direction);
        // Forge accepts a message without an encoder or decoder; this stub throws instead.
        if (r.encoder() == null || r.decoder() == null) throw new IllegalStateException("Message " + r.type().getName() + " has no encoder or decoder");
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer());
        out.m_130130_(r.id());
        r.encoder().accept(message, out);
        int size = out.readableBytes();
        FriendlyByteBuf in = new FriendlyByteBuf(out.unwrap().copy());
        Registration<?> received = byId.get(in.m_130242_());
        Object decoded = received.decoder().apply(in);
        return new Pending(this, decoded, direction, player, size);
    }

    /** Sends a message from the client to the server, as the client's player. */
    public <M> void sendToServer(M message) {
        // Forge takes the sender from the server's connection; here it is the client's own player
        // object if that is a ServerPlayer, otherwise null.
        ServerPlayer sender = Minecraft.m_91087_().f_91074_ instanceof ServerPlayer p ? p : null;
        Pending pending = transfer(message, NetworkDirection.PLAY_TO_SERVER, sender);
        synchronized (SERVERBOUND) { SERVERBOUND.add(pending); }
    }

    /** Sends a message to a target: PacketDistributor.PLAYER.with(() -> player), ALL.noArg(), or SERVER.noArg(). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.direction() == NetworkDirection.PLAY_TO_SERVER) { sendToServer(message); return; }
        if (target.players() == null) {
            Pending pending = transfer(message, NetworkDirection.PLAY_TO_CLIENT, null);
            synchronized (CLIENTBOUND) { CLIENTBOUND.add(pending); }
            return;
        }
        for (ServerPlayer player : target.players()) {
            Pending pending = transfer(message, NetworkDirection.PLAY_TO_CLIENT, player);
            synchronized (CLIENTBOUND) { CLIENTBOUND.add(pending); }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(Pending pending) {
        Registration<M> r = (Registration<M>) byType.get(pending.message().getClass());
        NetworkEvent.Context context = new NetworkEvent.Context(pending.direction(), pending.direction() == NetworkDirection.PLAY_TO_SERVER ? pending.player() : null);
        if (r.handler() != null) r.handler().accept((M) pending.message(), () -> context);
        context.setPacketHandled(true);
    }

    /** Runs every queued serverbound handler (the server's tick). */
    public static void processServerbound() {
        for (Pending p : drain(SERVERBOUND)) p.channel().handle(p);
    }

    /** Runs the queued clientbound handlers meant for the client's player (the client's tick); others are dropped. */
    public static void processClientbound() {
        List<Pending> pending = drain(CLIENTBOUND);
        if (pending.isEmpty()) return;
        Object clientPlayer = Minecraft.m_91087_().f_91074_;
        for (Pending p : pending) {
            if (p.player() == null || clientPlayer instanceof ServerPlayer self
                    && (self == p.player() || Objects.equals(self.m_20148_(), p.player().m_20148_())))
                p.channel().handle(p);
        }
    }

    /** Drops every queued message (a new load). */
    public static void clearQueues() {
        synchronized (SERVERBOUND) { SERVERBOUND.clear(); }
        synchronized (CLIENTBOUND) { CLIENTBOUND.clear(); }
    }

    private static List<Pending> drain(Deque<Pending> queue) {
        synchronized (queue) {
            List<Pending> all = new ArrayList<>(queue);
            queue.clear();
            return all;
        }
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel; this.type = type; this.id = id; this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        /** The handler, run on the main thread of the receiving side; the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { this.handler = handler; return this; }

        public void add() { channel.register(new Registration<>(id, type, direction, encoder, decoder, handler)); }
    }
}
