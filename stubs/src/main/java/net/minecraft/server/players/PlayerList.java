// Stand-in for Minecraft's PlayerList: only what Astral Skill Tree calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** The players online. */
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(new ArrayList<>(players)); }

    /**
     * Gives a snapshot copy here; the game hands back its own live list.
     */
    public List<ServerPlayer> getPlayers() { return m_11314_(); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getScoreboardName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    /** Host: the player joins the list. */
    public void add(ServerPlayer player) { players.add(player); }

    /** Host: the player leaves the list. */
    public void remove(ServerPlayer player) { players.remove(player); }

    /** Host: the new player object takes the old one's place (respawn, return from the End). */
    public void replace(ServerPlayer old, ServerPlayer fresh) {
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, fresh);
        else players.add(fresh);
    }
}
