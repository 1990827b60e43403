/*
 * Names the per-player counters that PlayerSkillData stores and that quests and synergies read,
 * and adds small helpers around them. Keys ending in _MILLI hold thousandths; decimal turns such a
 * value into text, and synergy builds the key for a single synergy's counter.
 */
package com.example.astralskilltree.common.progress;

import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.Locale;

/** Catalog of explicit counters used by quests and synergies. */
public final class AstralStatistics {
    /**
     * Stored as thousandths: a travelled distance of 1.5 is added as 1500.
     */
    public static final String ABILITY_DAMAGE_MILLI = "ability_damage_milli";
    public static final String ABILITY_KILLS = "ability_kills";
    public static final String DAMAGE_MITIGATED_MILLI = "damage_mitigated_milli";
    public static final String DISTANCE_MILLI = "distance_milli";
    public static final String ABILITIES_ACTIVATED = "abilities_activated";
    public static final String BLOCKS_MINED = "blocks_mined";
    public static final String POTIONS_BREWED = "potions_brewed";
    public static final String POTIONS_CONSUMED = "potions_consumed";
    public static final String MANA_GAINED = "mana_gained";
    public static final String MANA_SPENT = "mana_spent";
    public static final String MAGIC_CASTS = "magic_casts";
    public static final String MOBILITY_CASTS = "mobility_casts";
    public static final String SUMMONING_CASTS = "summoning_casts";
    public static final String TECHNOLOGY_CASTS = "technology_casts";
    public static final String SUMMON_KILLS = "summon_kills";
    public static final String SYNERGY_TRIGGERS = "synergy_triggers";

    /**
     * "foo" becomes "synergy.foo"; these per-synergy keys are separate from SYNERGY_TRIGGERS.
     */
    public static String synergy(String key) { return "synergy." + key; }
    /**
     * Divides by 1000 and prints one decimal, so 2500 becomes "2.5". Locale.ROOT keeps the dot as
     * separator whatever the default locale is.
     */
    public static String decimal(long milli) { return String.format(Locale.ROOT, "%.1f", milli / 1000.0); }

    /**
     * Reads the single aggregate counter rather than summing the synergy.* keys.
     */
    public static long totalSynergies(PlayerSkillData data) { return data.statistic(SYNERGY_TRIGGERS); }

    private AstralStatistics() {}
}
