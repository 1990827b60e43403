/*
 * Holds one immutable skill node as loaded from a data pack. The constructor copies both
 * prerequisite lists and rejects cost or maxRank below 1. hasPrerequisites checks ownership
 * through a one-method view, so any holder of skills can be passed. The translation keys join
 * "skill." with two components of the id.
 */
package com.example.astralskilltree.common.skill;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Immutable data-driven node. */
public record SkillDefinition(ResourceLocation id, SkillBranch branch, SkillNodeType type, double x, double y,
                              int cost, int maxRank, int level, List<ResourceLocation> prerequisites,
                              List<ResourceLocation> alternativePrerequisites, SkillRequirements requirements,
                              ResourceLocation icon, SkillEffect effect, ResourceLocation activationSound,
                              String visualEffect, boolean major) {
    public SkillDefinition(ResourceLocation id, SkillBranch branch, SkillNodeType type, double x, double y,
                           int cost, int maxRank, int level, List<ResourceLocation> prerequisites,
                           List<ResourceLocation> alternativePrerequisites, SkillRequirements requirements,
                           ResourceLocation icon, SkillEffect effect, ResourceLocation activationSound,
                           String visualEffect, boolean major) {
        // List.copyOf gives unmodifiable copies, so later changes to the caller's lists do not
        // show here; null lists or elements throw.
        prerequisites = List.copyOf(prerequisites);
        alternativePrerequisites = List.copyOf(alternativePrerequisites);
        // level is not checked here; the JSON parser rejects values below 1 before construction.
        if (cost < 1 || maxRank < 1) throw new IllegalArgumentException("Invalid skill cost/rank: " + id);
        this.id = id;
        this.branch = branch;
        this.type = type;
        this.x = x;
        this.y = y;
        this.cost = cost;
        this.maxRank = maxRank;
        this.level = level;
        this.prerequisites = prerequisites;
        this.alternativePrerequisites = alternativePrerequisites;
        this.requirements = requirements;
        this.icon = icon;
        this.effect = effect;
        this.activationSound = activationSound;
        this.visualEffect = visualEffect;
        this.major = major;
    }

    /**
     * With requires [a] and requires_any [b, c], owning a and c passes, while owning only a fails.
     * With both lists empty, the check always passes.
     */
    public boolean hasPrerequisites(PlayerSkillDataView data) {
        return prerequisites.stream().allMatch(data::hasSkill)
                && (alternativePrerequisites.isEmpty() || alternativePrerequisites.stream().anyMatch(data::hasSkill));
    }

    public String translationBase() { return "skill." + id.m_135827_() + "." + id.m_135815_(); }
    public String nameKey() { return translationBase() + ".name"; }
    public String descriptionKey() { return translationBase() + ".description"; }

    @FunctionalInterface
    public interface PlayerSkillDataView { boolean hasSkill(ResourceLocation id); }

    public record SkillEffect(String type, Map<String, Double> values, int cooldownTicks) {
        public SkillEffect {
            values = Map.copyOf(values);
            // Negative cooldowns are clamped to 0 for callers other than the parser, which already
            // rejects them.
            cooldownTicks = Math.max(0, cooldownTicks);
        }
        /**
         * Returns the fallback for absent keys; Map.copyOf keeps the stored values unmodifiable.
         */
        public double value(String key, double fallback) { return values.getOrDefault(key, fallback); }
    }
}
