/*
 * Turns each quest metric into a number read from PlayerSkillData. Most metrics name a counter and
 * read it with data.statistic. The four with a null counter are computed from collections in the
 * player data instead. milliUnits marks counters kept in thousandths, so that format shows them
 * with one decimal.
 */
package com.example.astralskilltree.common.quest;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.progress.AstralStatistics;
import com.example.astralskilltree.common.skill.SkillRegistry;

import java.util.Locale;
import java.util.Objects;

/** Quest measurements read from a player's skill data. */
public enum QuestMetric {
    /**
     * An entry with a null counter needs its own case in value; otherwise the default branch would
     * pass null to data.statistic.
     */
    ABILITY_DAMAGE(AstralStatistics.ABILITY_DAMAGE_MILLI, true),
    ABILITY_KILLS(AstralStatistics.ABILITY_KILLS, false),
    DAMAGE_MITIGATED(AstralStatistics.DAMAGE_MITIGATED_MILLI, true),
    MOBILITY_CASTS(AstralStatistics.MOBILITY_CASTS, false),
    DISTANCE(AstralStatistics.DISTANCE_MILLI, true),
    STRUCTURES_DISCOVERED(null, false),
    DIMENSIONS_VISITED(null, false),
    POTIONS_BREWED(AstralStatistics.POTIONS_BREWED, false),
    POTIONS_CONSUMED(AstralStatistics.POTIONS_CONSUMED, false),
    MANA_GAINED(AstralStatistics.MANA_GAINED, false),
    MANA_SPENT(AstralStatistics.MANA_SPENT, false),
    MAGIC_CASTS(AstralStatistics.MAGIC_CASTS, false),
    SUMMONING_CASTS(AstralStatistics.SUMMONING_CASTS, false),
    SUMMON_KILLS(AstralStatistics.SUMMON_KILLS, false),
    TECHNOLOGY_CASTS(AstralStatistics.TECHNOLOGY_CASTS, false),
    BLOCKS_MINED(AstralStatistics.BLOCKS_MINED, false),
    UNIQUE_ABILITY_FAMILIES(null, false),
    DISTINCT_SKILL_BRANCHES(null, false),
    SYNERGY_TRIGGERS(AstralStatistics.SYNERGY_TRIGGERS, false);

    private final String statistic;
    private final boolean milliUnits;
    QuestMetric(String statistic, boolean milliUnits) { this.statistic = statistic; this.milliUnits = milliUnits; }

    public long value(PlayerSkillData data) {
        return switch (this) {
            case STRUCTURES_DISCOVERED -> data.discoveredStructures().size();
            case DIMENSIONS_VISITED -> data.visitedDimensions().size();
            case UNIQUE_ABILITY_FAMILIES -> data.activatedAbilityFamilies().size();
            // Counts distinct branches among skills that have a rank. Ids unknown to SkillRegistry
            // are skipped, so ranks in two STRENGTH skills and one MAGIC skill give 2.
            case DISTINCT_SKILL_BRANCHES -> data.ranks().keySet().stream().map(SkillRegistry::get)
                    .filter(Objects::nonNull).map(definition -> definition.branch()).distinct().count();
            default -> data.statistic(statistic);
        };
    }

    /**
     * For DISTANCE, 2,345,600 is shown as "2345.6"; for ABILITY_KILLS, 20 stays "20".
     */
    public String format(long value) { return milliUnits ? AstralStatistics.decimal(value) : Long.toString(value); }
    /**
     * The lower-cased enum name, for example MANA_SPENT becomes "mana_spent".
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }
}
