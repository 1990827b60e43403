/*
 * Turns a skill definition's effect into display lines for the skill tree. describeAtRank maps the
 * effect type string to an effect.astral_skill_tree.* key and fills in values worked out from the
 * effect's parameters and the rank. For effects with a cooldown it then adds an active supplement,
 * a form line, a soul cost and the cooldown in seconds. describe looks up the player's current
 * rank first. rankSummary builds a single line of rank-scaled values. percent and number handle
 * all the numeric formatting: whole values print with no decimals and other values print with one
 * decimal.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillNodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class SkillEffectFormatter {
    /**
     * An unlearned skill has rank 0, which is raised to 1 so the tooltip still shows first-rank
     * values rather than zeros.
     */
    public static List<Component> describe(SkillDefinition definition, PlayerSkillData data) {
        return describeAtRank(definition, Math.max(1, data.rank(definition.id())));
    }

    public static List<Component> describeAtRank(SkillDefinition definition, int requestedRank) {
        SkillDefinition.SkillEffect effect = definition.effect();
        // The rank is clamped again because describeAtRank is public and can be called directly
        // with 0 or a negative rank.
        int rank = Math.max(1, requestedRank);
        // amount is not multiplied by rank here, unlike in rankSummary, and it falls back to 0.0
        // when the effect defines no amount, so percent-based types then show "0%".
        double amount = effect.value("amount", 0.0);
        String type = effect.type();
        List<Component> lines = new ArrayList<>(3);

        // Every branch, including default, adds exactly one main line. Some types share a key:
        // movement_speed and sprint_momentum both use speed_wind, and emergency_crafting and
        // portable_workshop both use portable_workshop.
        switch (type) {
            case "melee_damage" -> lines.add(effect("damage_combo", percent(amount)));
            case "astral_power" -> lines.add(effect("astral_power", percent(amount)));
            // The second value is 45% of the amount, so an amount of 0.2 gives "20%" and "9%".
            case "colossus" -> lines.add(effect("colossus", percent(amount), percent(amount * 0.45)));
            case "max_health" -> lines.add(effect("health_guard", percent(amount)));
            case "dragon_heart" -> lines.add(effect("dragon_heart", percent(amount)));
            case "movement_speed", "sprint_momentum" -> lines.add(effect("speed_wind", percent(amount)));
            case "kill_haste" -> lines.add(effect("blood_momentum"));
            case "mining_speed" -> lines.add(effect("mining_resonance", percent(amount)));
            case "executioner" -> lines.add(effect("executioner"));
            case "physical_resistance" -> lines.add(effect("physical_resistance"));
            case "fall_resistance" -> lines.add(effect("fall_resistance"));
            case "nether_adaptation" -> lines.add(effect("fire_resistance"));
            case "blast_protection" -> lines.add(effect("blast_resistance"));
            case "nature_shield" -> lines.add(effect("forest_resistance"));
            // This grows by 1.0 per rank: rank 1 gives (3+2)/2 = "2.5", rank 2 gives "3.5".
            case "reactive_armor" -> lines.add(effect("reactive_armor", number((3.0 + 2.0 * rank) / 2.0)));
            // The value is passed as a plain integer and stops at 3: rank 1 gives 2, and rank 2 or
            // higher gives 3.
            case "last_stand" -> lines.add(effect("last_stand", Math.min(3, rank + 1)));
            case "thorns" -> lines.add(effect("thorns"));
            case "cheat_death" -> lines.add(effect("cheat_death"));
            // Rank 2 gives 0.5, shown as "0.5", and rank 4 gives 1.0, shown as "1".
            case "campfire_regeneration" -> lines.add(effect("campfire", number(0.25 * rank)));
            case "deep_mining" -> lines.add(effect("deep_mining"));
            case "depth_mastery" -> lines.add(effect("depth_mastery"));
            case "forager" -> lines.add(effect("forager"));
            case "green_hand" -> lines.add(effect("green_hand"));
            case "beast_friend" -> lines.add(effect("beast_friend"));
            case "harvest_chain" -> lines.add(effect("harvest_chain"));
            case "nomad" -> lines.add(effect("nomad"));
            case "death_compass" -> lines.add(effect("death_compass"));
            case "emergency_crafting" -> lines.add(effect("portable_workshop"));
            case "brewing_duration" -> lines.add(effect("brewing_duration"));
            case "toxicologist" -> lines.add(effect("toxicologist"));
            case "emergency_potion" -> lines.add(effect("emergency_potion"));
            case "transmutation" -> lines.add(effect("transmutation"));
            case "ingredient_refund" -> lines.add(effect("ingredient_refund"));
            case "potion_mastery" -> lines.add(effect("potion_mastery"));
            // The same effect type gets a different key depending on whether the skill sits in the
            // nature branch.
            case "regeneration" -> lines.add(effect(definition.branch().id().equals("nature") ? "nature_network" : "survival_rhythm"));
            case "soul_collector" -> lines.add(effect("soul_collector"));
            // The key is chosen by whether the string taken from the skill id equals
            // arcane_reservoir.
            case "mana_capacity" -> lines.add(effect(definition.id().m_135815_().equals("arcane_reservoir") ? "mana_capacity" : "mana_network"));
            case "spell_echo" -> lines.add(effect("spell_echo"));
            case "wisp_companion" -> lines.add(effect("wisp_companion"));
            case "bone_servant" -> lines.add(effect("bone_servant"));
            case "shared_pain" -> lines.add(effect("shared_pain"));
            case "army_of_one" -> lines.add(effect("army_of_one"));
            case "summon_mastery" -> lines.add(effect("summon_mastery"));
            case "end_walker" -> lines.add(effect("end_walker"));
            case "dimensional_anchor" -> lines.add(effect("dimensional_anchor"));
            case "dimensional_resistance" -> lines.add(effect("dimensional_resistance"));
            case "auto_smelt" -> lines.add(effect("auto_smelt"));
            case "item_compression" -> lines.add(effect("item_compression"));
            case "tactical_hud" -> lines.add(effect("tactical_hud"));
            case "portable_workshop" -> lines.add(effect("portable_workshop"));
            case "void_survivor" -> lines.add(effect("void_survivor"));
            case "inventory_magnet" -> {
                // One effect type has three texts. The skill whose id string is inventory_magnet
                // shows a passive radius of 3.5 + rank (rank 1 gives "4.5"). Any other skill of
                // this type shows the active text if it has a cooldown, and the network text
                // otherwise.
                if (definition.id().m_135815_().equals("inventory_magnet")) {
                    lines.add(effect("magnet_passive", number(3.5 + rank)));
                } else if (effect.cooldownTicks() > 0) {
                    lines.add(effect("magnet_active"));
                } else {
                    lines.add(effect("technology_network"));
                }
            }
            case "dash", "afterimage" -> lines.add(effect("dash"));
            case "phase_step" -> lines.add(effect("phase_step"));
            // Range grows by one per rank, so rank 1 gives "8". rift_travel below always passes
            // the fixed text "12".
            case "blink" -> lines.add(effect("teleport", number(7.0 + rank)));
            case "portal_memory" -> lines.add(effect("portal_memory"));
            case "rift_travel" -> lines.add(effect("teleport", "12"));
            // Damage scales with rank and radius adds the rank. With the defaults of 6 and 4, rank
            // 2 gives "12" and "6".
            case "shockwave", "reality_fracture" -> lines.add(effect("area_damage",
                    number(effect.value("damage", 6.0) * rank),
                    number(effect.value("radius", 4.0) + rank)));
            // This uses the same damage and radius formulas as the area damage case, plus a third
            // value of 2 per rank.
            case "world_root" -> lines.add(effect("world_root",
                    number(effect.value("damage", 6.0) * rank),
                    number(effect.value("radius", 4.0) + rank),
                    number(2.0 * rank)));
            case "arcane_bolt" -> lines.add(effect("arcane_bolt", number(effect.value("damage", 7.0) * rank)));
            case "vein_sense", "ore_echo" -> lines.add(effect("ore_scan"));
            case "time_fracture" -> lines.add(effect("time_fracture"));
            // The duration is stored in ticks and divided by 20 to get seconds, so the default of
            // 200 shows as "10".
            case "ascension" -> lines.add(effect("ascension", number(effect.value("duration", 200.0) / 20.0)));
            case "world_shaper" -> lines.add(effect("world_shaper"));
            default -> {
                // Unlisted types that contain "_mechanic_" get a generic line with the raw clamped
                // rank. All other unlisted types get the unsupported text.
                if (type.contains("_mechanic_")) {
                    lines.add(effect("unique_mechanic", rank));
                } else {
                    lines.add(effect("unsupported"));
                }
            }
        }

        // The extra lines exist only for skills with a positive cooldown. They are added in this
        // order: supplement, form, soul cost, and always the cooldown last.
        if (effect.cooldownTicks() > 0) {
            Component active = activeSupplement(definition);
            if (active != null) {
                lines.add(active);
            }
            // The form duration default depends on the type: 200 ticks (10 s) for ascension and
            // 180 ticks (9 s) for other transformations. The branch name is passed as the first
            // argument.
            if (definition.type() == SkillNodeType.TRANSFORMATION || effect.type().equals("ascension")) {
                lines.add(effect("cosmetic_form", Component.m_237115_(definition.branch().translationKey()),
                        number(effect.value("duration", effect.type().equals("ascension") ? 200.0 : 180.0) / 20.0)));
            }
            int soulCost = SkillManager.soulCost(definition);
            // A soul cost of zero or less adds no line.
            if (soulCost > 0) {
                lines.add(effect("soul_cost", soulCost));
            }
            // The cooldown in ticks is scaled by the client-side multiplier and then divided by
            // 20. For example, 600 ticks with a multiplier of 0.8 gives 480 ticks, shown as "24".
            lines.add(effect("cooldown", number(effect.cooldownTicks() * ClientSkillState.cooldownMultiplier() / 20.0)));
        }
        return lines;
    }

    /**
     * Amount and damage scale linearly with rank. Radius adds one per rank above the first, so a
     * radius of 4 at rank 3 becomes 6. Duration is multiplied by at least 1 and converted to
     * seconds, so 100 ticks at rank 2 gives "10". Rank 0 zeroes amount and damage but leaves
     * radius at its base value.
     */
    public static Component rankSummary(SkillDefinition definition, int rank) {
        SkillDefinition.SkillEffect effect = definition.effect();
        double amount = effect.value("amount", 0.0) * rank;
        double damage = effect.value("damage", 0.0) * rank;
        double radius = effect.value("radius", 0.0) + Math.max(0, rank - 1);
        double duration = effect.value("duration", 0.0) * Math.max(1, rank) / 20.0;
        return Component.m_237110_("screen.astral_skill_tree.rank_values", rank, percent(amount),
                number(damage), number(radius), number(duration));
    }

    /**
     * Returns null for types that have no active variant, and describeAtRank then skips the line.
     * It is only reached for effects with a cooldown.
     */
    private static Component activeSupplement(SkillDefinition definition) {
        return switch (definition.effect().type()) {
            case "melee_damage" -> effect("active_strength");
            case "max_health" -> effect("active_defense");
            case "movement_speed" -> effect("active_speed");
            case "regeneration" -> effect(definition.branch().id().equals("nature") ? "active_nature" : "active_survival");
            case "mining_speed" -> effect("active_mining");
            case "potion_mastery" -> effect("active_alchemy");
            case "mana_capacity" -> effect("active_magic");
            case "summon_mastery" -> effect("active_summoning");
            case "dimensional_resistance" -> effect("active_dimensions");
            case "astral_power" -> effect("active_legendary");
            default -> null;
        };
    }

    private static Component effect(String suffix, Object... arguments) {
        return Component.m_237110_("effect.astral_skill_tree." + suffix, arguments);
    }

    /**
     * For example, 0.15 × 100 comes out as 15.000000000000002, which number rounds to "15", giving
     * "15%".
     */
    private static String percent(double value) {
        return number(value * 100.0) + "%";
    }

    private static String number(double value) {
        // Values within 0.001 of a whole number print as integers, which hides floating-point
        // noise, so 2.9996 becomes "3". Other values keep one decimal, so 2.5 stays "2.5".
        // Locale.ROOT keeps the decimal separator a dot whatever the player's locale is.
        if (Math.abs(value - Math.rint(value)) < 0.001) {
            return Long.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private SkillEffectFormatter() {
    }
}
