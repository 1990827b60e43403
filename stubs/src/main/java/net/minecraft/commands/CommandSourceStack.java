// Stand-in for Minecraft's CommandSourceStack: only what Astral Skill Tree calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Who runs a command: the server, the entity (a player, or null for the console) and the permission level.
 * Feedback goes to the player's chat (ServerPlayer.sendSystemMessage) or, for the console, to System.out.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    /** A player running a command (level 4 in singleplayer with cheats, 0 for a plain player). */
    public static CommandSourceStack forPlayer(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        return new CommandSourceStack(server, player, permissionLevel, player.m_5446_().getString());
    }

    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) { return forPlayer(player.server, player, permissionLevel); }

    /** The server console: level 4, no entity. */
    public static CommandSourceStack console(MinecraftServer server) { return new CommandSourceStack(server, null, 4, "Server"); }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    public MinecraftServer getServer() { return m_81377_(); }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw CommandSyntaxException.of("A player is required to run this command here");
    }

    /** hasPermission(level) */
    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public boolean hasPermission(int level) { return m_6761_(level); }

    /** sendSuccess(message, allowLogging) */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { deliver(message.get()); }
    /**
     * Both names ignore allowLogging here; in the game true also echoes the message to operators
     * and the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { m_288197_(message, allowLogging); }

    /** sendFailure(message): shown in red. */
    public void m_81352_(Component message) {
        deliver(message.m_6881_().m_130940_(net.minecraft.ChatFormatting.RED));
    }
    public void sendFailure(Component message) { m_81352_(message); }

    public void sendSystemMessage(Component message) { deliver(message); }

    private void deliver(Component message) {
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
        else System.out.println("[server] " + message.getString());
    }
}
