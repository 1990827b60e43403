/*
 * Loads the mod and creates the client once, on first use. Each instance then starts a server on a
 * world directory, logs a player named Dev into that shared client, and advances both sides
 * together. Tests act through command, send and tick and read results through dev and data. close
 * logs the client out and stops the server, so each instance is opened in try-with-resources.
 */
package com.example.astralskilltree;

import com.example.astralskilltree.client.ClientSkillState;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.network.NetworkHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/** The stand-in game as a player meets it: the mod loaded once by the loader, then a server, Dev and the client. */
final class Game implements AutoCloseable {
    /**
     * Set once by loadMod and never changed afterwards. It also marks that the mod is loaded, and
     * tests read config files under it.
     */
    static Path home;
    final MinecraftServer server;
    final Minecraft client;

    static synchronized void loadMod() {
        // The method is synchronized and returns early once home is set, so the loader and the
        // client are created only on the first call.
        if (home != null) return;
        home = temporary("astral-home");
        ModLoader.load(home, Dist.CLIENT);
        new Minecraft(home);
    }

    static Path temporary(String prefix) {
        try {
            return Files.createTempDirectory(prefix);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static ResourceLocation skill(String path) { return new ResourceLocation("astral_skill_tree", path); }

    Game() { this(temporary("astral-world")); }

    Game(Path world) {
        loadMod();
        // The client outlives each Game, so state from an earlier instance is cleared before this
        // login. Tests read ClientSkillState right after login.
        ClientSkillState.clear();
        server = new MinecraftServer(world);
        server.start();
        client = Minecraft.m_91087_();
        client.login(server.login("Dev"));
        // One tick so that the login is handled on both sides before the test goes on.
        tick(1);
    }

    ServerPlayer dev() { return server.m_6846_().getPlayerByName("Dev"); }

    PlayerSkillData data() { return PlayerSkillProvider.get(dev()).orElseThrow(); }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each step ticks the server before the client. send relies on a single such step to
            // carry a message and bring back its reply.
            server.tick();
            client.tick();
        }
    }

    int command(String command) { return server.runCommand(dev(), command); }

    /** Sends a message as the client does and lets both sides handle it and its answer. */
    String send(Object message) {
        NetworkHandler.CHANNEL.sendToServer(message);
        tick(1);
        // Returns the reply's result key; if no reply came, this is whatever key ClientSkillState
        // held last.
        return ClientSkillState.lastResultKey();
    }

    @Override
    public void close() {
        client.logout();
        server.stop();
    }
}
