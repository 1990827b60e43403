/*
 * Rebuilds the skill tree from the JSON files a data-pack reload finds under "skills". Every file
 * is parsed and validated into a SkillDefinition in a temporary list. SkillRegistry is replaced as
 * a whole only when all files parse and at least 180 nodes result. Any RuntimeException from
 * parsing aborts the reload and leaves the registry as it was. The overridden reload hook at the
 * end just forwards to apply.
 */
package com.example.astralskilltree.common.skill;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/** Loads skill definitions from data packs, keeping the previous tree when a reload fails or finds too few nodes. */
public final class SkillDataReloadListener extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The superclass collects files from the "skills" directory of every loaded pack.
     */
    public SkillDataReloadListener() { super(GSON, "skills"); }

    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Parsing into a local list keeps the registry untouched until every file has succeeded.
        List<SkillDefinition> parsed = new ArrayList<>(objects.size());
        try {
            // One bad file throws out of this loop into the catch below, so no partial tree is
            // ever installed.
            for (var entry : objects.entrySet()) parsed.add(parse(entry.getKey(), GsonHelper.m_13918_(entry.getValue(), "skill")));
            // The count is of files, not distinct ids. A pack that supplies 50 files leaves the
            // current tree in place.
            if (parsed.size() < 180) {
                LOGGER.warn("Found only {} skill JSON files; retaining the built-in 180-node tree", parsed.size());
                return;
            }
            SkillRegistry.replaceAll(parsed);
            LOGGER.info("Loaded {} Astral Skill Tree nodes from data packs", parsed.size());
        } catch (RuntimeException exception) {
            LOGGER.error("Astral Skill Tree data reload failed; retaining the last valid tree", exception);
        }
    }

    private static SkillDefinition parse(ResourceLocation fileId, JsonObject json) {
        // Falls back to the file's own id when the JSON has no "id" field; either way the string
        // must pass parseId.
        ResourceLocation id = parseId(GsonHelper.m_13851_(json, "id", fileId.toString()));
        // Branch and type are case-insensitive; an unknown name throws and aborts the reload.
        SkillBranch branch = SkillBranch.fromJson(GsonHelper.m_13906_(json, "branch"));
        SkillNodeType type = SkillNodeType.fromJson(GsonHelper.m_13906_(json, "type"));
        JsonObject position = GsonHelper.m_13930_(json, "position");
        double x = GsonHelper.m_144784_(position, "x"), y = GsonHelper.m_144784_(position, "y");
        int cost = GsonHelper.m_13927_(json, "cost");
        // max_rank and level default to 1 when absent.
        int maxRank = GsonHelper.m_13824_(json, "max_rank", 1);
        int level = GsonHelper.m_13824_(json, "level", 1);
        // Each check names the file in its message, so a pack author can find the broken node.
        if (!Double.isFinite(x) || !Double.isFinite(y)) throw new JsonParseException(fileId + " has a non-finite position");
        if (cost < 1) throw new JsonParseException(fileId + " has a cost below 1");
        if (maxRank < 1) throw new JsonParseException(fileId + " has max_rank below 1");
        if (level < 1) throw new JsonParseException(fileId + " has a level below 1");
        List<ResourceLocation> prerequisites = new ArrayList<>();
        // Every "requires" id must be owned and at least one "requires_any" id, if any are listed,
        // as checked by SkillDefinition.hasPrerequisites. Both fields take a single string or an
        // array.
        for (JsonElement value : stringValues(json, "requires")) prerequisites.add(parseId(value.getAsString()));
        List<ResourceLocation> alternativePrerequisites = new ArrayList<>();
        for (JsonElement value : stringValues(json, "requires_any")) alternativePrerequisites.add(parseId(value.getAsString()));
        // A missing requirements object parses as an empty one: level 0, no advancement, and empty
        // dimension, boss and conflict sets.
        SkillRequirements requirements = parseRequirements(json.has("requirements")
                ? json.getAsJsonObject("requirements") : new JsonObject());
        ResourceLocation icon = parseId(GsonHelper.m_13906_(json, "icon"));
        JsonObject effectJson = GsonHelper.m_13930_(json, "effect");
        String effectType = GsonHelper.m_13906_(effectJson, "type");
        int cooldownTicks = GsonHelper.m_13824_(effectJson, "cooldown_ticks", 0);
        // The effect type is checked against SkillRegistry now, so an unsupported type fails the
        // reload instead of reaching the live tree.
        if (!SkillRegistry.supportsEffectType(effectType)) {
            throw new JsonParseException(fileId + " uses unsupported effect type " + effectType);
        }
        if (cooldownTicks < 0) throw new JsonParseException(fileId + " has a negative cooldown");
        Map<String, Double> values = new HashMap<>();
        // Every numeric field other than type and cooldown_ticks becomes a named value, and other
        // fields are skipped silently. Worked example: {"type":…, "cooldown_ticks":40,
        // "amount":2.5, "label":"a"} yields values {amount=2.5} with cooldown 40.
        effectJson.entrySet().forEach(entry -> {
            if (entry.getKey().equals("type") || entry.getKey().equals("cooldown_ticks")) return;
            if (!entry.getValue().isJsonPrimitive() || !entry.getValue().getAsJsonPrimitive().isNumber()) return;
            double numericValue = entry.getValue().getAsDouble();
            if (!Double.isFinite(numericValue)) {
                throw new JsonParseException(fileId + " has a non-finite effect value " + entry.getKey());
            }
            values.put(entry.getKey(), numericValue);
        });
        // Sound and visual effect have fixed defaults when the JSON leaves them out.
        ResourceLocation activationSound = parseId(GsonHelper.m_13851_(json, "activation_sound",
                "minecraft:block.amethyst_block.chime"));
        String visualEffect = GsonHelper.m_13851_(json, "visual_effect", "spark");
        // Defaults to true for KEYSTONE, LEGENDARY and TRANSFORMATION nodes; an explicit "major"
        // overrides it.
        boolean major = GsonHelper.m_13855_(json, "major",
                type == SkillNodeType.KEYSTONE || type == SkillNodeType.LEGENDARY
                        || type == SkillNodeType.TRANSFORMATION);
        return new SkillDefinition(id, branch, type, x, y, cost, maxRank, level, prerequisites,
                alternativePrerequisites, requirements, icon,
                new SkillDefinition.SkillEffect(effectType, values, cooldownTicks), activationSound,
                visualEffect, major);
    }

    /**
     * Reads unlock conditions. Dimensions become level keys, conflicts become ids, and boss names
     * are kept as raw strings without validation.
     */
    private static SkillRequirements parseRequirements(JsonObject json) {
        int minimumPlayerLevel = GsonHelper.m_13824_(json, "min_player_level", 0);
        // Null when no advancement is required.
        ResourceLocation advancement = json.has("advancement")
                ? parseId(json.get("advancement").getAsString()) : null;
        Set<ResourceKey<Level>> dimensions = new HashSet<>();
        for (JsonElement value : stringValues(json, "visited_dimensions")) {
            ResourceLocation id = parseId(value.getAsString());
            dimensions.add(ResourceKey.m_135785_(Registries.f_256858_, id));
        }
        Set<String> bosses = new HashSet<>();
        for (JsonElement value : stringValues(json, "defeated_bosses")) bosses.add(value.getAsString());
        List<ResourceLocation> conflicts = new ArrayList<>();
        for (JsonElement value : stringValues(json, "conflicting_skills")) {
            conflicts.add(parseId(value.getAsString()));
        }
        return new SkillRequirements(minimumPlayerLevel, advancement, dimensions, bosses, conflicts);
    }

    /**
     * An absent field gives an empty list, a single string gives a one-element list, and an array
     * is copied without checking its elements. Anything else throws, naming the field. So
     * "requires": "a:b" behaves like ["a:b"].
     */
    private static List<JsonElement> stringValues(JsonObject json, String field) {
        if (!json.has(field)) return List.of();
        JsonElement value = json.get(field);
        if (value.isJsonArray()) {
            List<JsonElement> values = new ArrayList<>();
            value.getAsJsonArray().forEach(values::add);
            return values;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) return List.of(value);
        throw new JsonParseException(field + " must be a string or an array of strings");
    }

    /**
     * A null result is turned into a JsonParseException, so an invalid id aborts the reload like
     * any other error.
     */
    private static ResourceLocation parseId(String value) {
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) throw new JsonParseException("Invalid resource location: " + value);
        return id;
    }

    /**
     * Forwards to apply, which does all the work.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller filler) {
        apply(objects, manager, filler);
    }
}
