// Stand-in for Minecraft's ServerAdvancementManager: the advancements of data/*/advancements/*.json (class path and data packs).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private static final Gson GSON = new GsonBuilder().create();

    /** The vanilla advancements the mod names (and their parents), as the game's own data would give them. */
    private static final String[][] VANILLA = {
            // id, parent, title, criteria...
            {"story/root", null, "Minecraft", "crafting_table"},
            {"story/enter_the_end", "story/root", "The End?", "entered_end"},
            {"end/root", null, "The End", "entered_end"},
            {"end/kill_dragon", "end/root", "Free the End", "killed_dragon"},
            {"adventure/root", null, "Adventure", "killed_something"},
            {"adventure/adventuring_time", "adventure/root", "Adventuring Time",
                    "minecraft:plains", "minecraft:forest", "minecraft:desert", "minecraft:taiga", "minecraft:jungle", "minecraft:beach"},
    };

    private Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() { super(GSON, "advancements"); }

    /** The advancement with the id, or null. */
    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }

    public Advancement getAdvancement(ResourceLocation id) { return m_136041_(id); }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonObject> definitions = new LinkedHashMap<>();
        // Six definitions are put in by hand, with titles and criterion names only, where the game
        // reads them with full triggers from its own data; a data-pack entry with the same id
        // replaces them.
        for (String[] vanilla : VANILLA) definitions.put(new ResourceLocation("minecraft", vanilla[0]), vanillaJson(vanilla));
        objects.forEach((id, json) -> {
            if (json.isJsonObject()) definitions.put(id, json.getAsJsonObject());
            else LOGGER.error("Parsing error loading custom advancement {}: not a JSON object", id);
        });
        Map<ResourceLocation, Advancement> loaded = new LinkedHashMap<>();
        boolean progress = true;
        while (progress && loaded.size() < definitions.size()) {
            progress = false;
            for (Map.Entry<ResourceLocation, JsonObject> entry : definitions.entrySet()) {
                if (loaded.containsKey(entry.getKey())) continue;
                JsonObject json = entry.getValue();
                Advancement parent = null;
                if (json.has("parent")) {
                    ResourceLocation parentId = ResourceLocation.m_135820_(json.get("parent").getAsString());
                    parent = parentId == null ? null : loaded.get(parentId);
                    if (parent == null) continue;
                }
                try {
                    loaded.put(entry.getKey(), build(entry.getKey(), parent, json));
                    progress = true;
                } catch (RuntimeException e) {
                    LOGGER.error("Parsing error loading custom advancement {}: {}", entry.getKey(), e.getMessage());
                    definitions.remove(entry.getKey());
                    progress = true;
                    break;
                }
            }
        }
        for (ResourceLocation id : definitions.keySet())
            if (!loaded.containsKey(id)) LOGGER.error("Couldn't load advancement {}: its parent is missing", id);
        advancements = loaded;
        LOGGER.info("Loaded {} advancements", loaded.size());
    }

    private static Advancement build(ResourceLocation id, Advancement parent, JsonObject json) {
        if (!json.has("criteria") || !json.get("criteria").isJsonObject() || json.getAsJsonObject("criteria").size() == 0)
            throw new IllegalArgumentException("Advancement criteria cannot be empty");
        // Keeps only the criterion names and ignores each criterion's trigger and conditions,
        // which the game parses and checks.
        List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
        String[][] requirements = null;
        if (json.has("requirements")) {
            JsonArray groups = json.getAsJsonArray("requirements");
            requirements = new String[groups.size()][];
            for (int i = 0; i < groups.size(); i++) {
                JsonArray group = groups.get(i).getAsJsonArray();
                requirements[i] = new String[group.size()];
                for (int j = 0; j < group.size(); j++) {
                    requirements[i][j] = group.get(j).getAsString();
                    if (!criteria.contains(requirements[i][j])) throw new IllegalArgumentException("Unknown required criterion '" + requirements[i][j] + "'");
                }
            }
        }
        Component title = null;
        boolean announce = true;
        if (json.has("display") && json.get("display").isJsonObject()) {
            JsonObject display = json.getAsJsonObject("display");
            // Reads only a plain string or a text or translate object, where the game's component
            // parser also takes arrays, styles and extra parts.
            title = component(display.get("title"));
            if (display.has("announce_to_chat")) announce = display.get("announce_to_chat").getAsBoolean();
        }
        return new Advancement(id, parent, criteria, requirements, title, announce);
    }

    /** A chat component written as JSON: a string, {"text": ...} or {"translate": ...}. */
    private static Component component(JsonElement json) {
        if (json == null || json.isJsonNull()) return Component.m_237113_("");
        if (json.isJsonPrimitive()) return Component.m_237113_(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        if (object.has("translate")) return Component.m_237115_(object.get("translate").getAsString());
        return Component.m_237113_(object.has("text") ? object.get("text").getAsString() : "");
    }

    private static JsonObject vanillaJson(String[] vanilla) {
        JsonObject json = new JsonObject();
        if (vanilla[1] != null) json.addProperty("parent", "minecraft:" + vanilla[1]);
        JsonObject display = new JsonObject();
        display.addProperty("title", vanilla[2]);
        json.add("display", display);
        JsonObject criteria = new JsonObject();
        for (int i = 3; i < vanilla.length; i++) criteria.add(vanilla[i], new JsonObject());
        json.add("criteria", criteria);
        return json;
    }
}
