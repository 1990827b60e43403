// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress, saved to world/advancements/<uuid>.json.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerAdvancements {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerAdvancements.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Map<ResourceLocation, AdvancementProgress> progress = new LinkedHashMap<>();
    private final Path file;
    private ServerPlayer player;

    public PlayerAdvancements(Path file, ServerPlayer player) {
        this.file = file;
        this.player = player;
        load();
    }

    /** Host: the player object changed (respawn, return from the End); progress stays. */
    public void setPlayer(ServerPlayer value) { player = value; }

    /** The player's progress on the advancement (started empty when new). */
    public AdvancementProgress m_135996_(Advancement advancement) {
        AdvancementProgress value = progress.computeIfAbsent(advancement.getId(), id -> new AdvancementProgress());
        value.update(advancement);
        return value;
    }

    /**
     * Marks the criterion done; true when that changed something. Completing the advancement announces it in chat
     * (when its display says so) and posts AdvancementEarnEvent.
     */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress value = m_135996_(advancement);
        boolean wasDone = value.m_8193_();
        if (!value.grantProgress(criterion)) return false;
        MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(player, advancement, criterion));
        // Completing the advancement grants no rewards here; in the game, completion also hands
        // out the advancement's rewards, such as experience, loot and recipes.
        if (!wasDone && value.m_8193_()) {
            if (advancement.announceChat())
                System.out.println("[chat] " + player.getScoreboardName() + " has made the advancement [" + advancement.getTitle().getString() + "]");
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        }
        return true;
    }

    public boolean award(Advancement advancement, String criterion) { return m_135988_(advancement, criterion); }

    /** Host: every remaining criterion of the advancement; true when it was not done before. */
    public boolean awardAll(Advancement advancement) {
        boolean changed = false;
        for (String criterion : m_135996_(advancement).m_8219_()) changed |= m_135988_(advancement, criterion);
        return changed;
    }

    public void save() {
        JsonObject root = new JsonObject();
        progress.forEach((id, value) -> {
            Map<String, Instant> done = value.doneCriteria();
            if (done.isEmpty()) return;
            JsonObject entry = new JsonObject();
            JsonObject criteria = new JsonObject();
            done.forEach((name, when) -> criteria.addProperty(name, when.toString()));
            entry.add("criteria", criteria);
            entry.addProperty("done", value.m_8193_());
            root.add(id.toString(), entry);
        });
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) { GSON.toJson(root, writer); }
        } catch (IOException e) {
            LOGGER.error("Couldn't save player advancements to {}", file, e);
        }
    }

    private void load() {
        if (!Files.isRegularFile(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) return;
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
                if (id == null || !entry.getValue().isJsonObject()) continue;
                JsonObject criteria = entry.getValue().getAsJsonObject().getAsJsonObject("criteria");
                if (criteria == null) continue;
                AdvancementProgress value = progress.computeIfAbsent(id, key -> new AdvancementProgress());
                criteria.entrySet().forEach(c -> value.restore(c.getKey(), Instant.parse(c.getValue().getAsString())));
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Couldn't read player advancements from {}", file, e);
        }
    }
}
