/*
 * Fixed table of 27 quests, three for each of nine archetypes, with reward points 1, 2 and 3 by
 * stage. current searches only the player's archetype and returns the first quest whose id is not
 * yet in the completed set. The list order is therefore the stage order that
 * ArchetypeQuestManager.refresh advances through.
 */
package com.example.astralskilltree.common.quest;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.List;

/** Three staged objectives per archetype, completed in order. */
public final class ArchetypeQuestRegistry {
    /**
     * Scales targets of metrics counted in thousandths (ability damage, damage mitigated,
     * distance). 250 * UNIT is 250,000, which QuestMetric.format shows as "250.0". Mana and count
     * targets are plain numbers and do not use it.
     */
    private static final long UNIT = 1_000L;
    /**
     * Inside an archetype, entries are completed in list order, so inserting one between stages
     * changes which quest is current. An id is both a translation key part and the value recorded
     * on completion. Renaming an id makes a finished quest count as unfinished again.
     */
    public static final List<ArchetypeQuestDefinition> ALL = List.of(
            quest("warrior_awakening", Archetype.WARRIOR, QuestMetric.ABILITY_DAMAGE, 250 * UNIT, 1),
            quest("warrior_hunt", Archetype.WARRIOR, QuestMetric.ABILITY_KILLS, 20, 2),
            quest("warrior_avatar", Archetype.WARRIOR, QuestMetric.ABILITY_DAMAGE, 5_000 * UNIT, 3),
            quest("guardian_wall", Archetype.GUARDIAN, QuestMetric.DAMAGE_MITIGATED, 100 * UNIT, 1),
            quest("guardian_unbroken", Archetype.GUARDIAN, QuestMetric.DAMAGE_MITIGATED, 750 * UNIT, 2),
            quest("guardian_bastion", Archetype.GUARDIAN, QuestMetric.DAMAGE_MITIGATED, 2_500 * UNIT, 3),
            quest("rogue_first_step", Archetype.ROGUE, QuestMetric.MOBILITY_CASTS, 10, 1),
            quest("rogue_wind_route", Archetype.ROGUE, QuestMetric.DISTANCE, 5_000 * UNIT, 2),
            quest("rogue_afterimage", Archetype.ROGUE, QuestMetric.MOBILITY_CASTS, 100, 3),
            quest("explorer_road", Archetype.EXPLORER, QuestMetric.DISTANCE, 2_000 * UNIT, 1),
            quest("explorer_ruins", Archetype.EXPLORER, QuestMetric.STRUCTURES_DISCOVERED, 5, 2),
            quest("explorer_planes", Archetype.EXPLORER, QuestMetric.DIMENSIONS_VISITED, 3, 3),
            quest("alchemist_apprentice", Archetype.ALCHEMIST, QuestMetric.POTIONS_BREWED, 5, 1),
            quest("alchemist_field_test", Archetype.ALCHEMIST, QuestMetric.POTIONS_CONSUMED, 20, 2),
            quest("alchemist_grand_work", Archetype.ALCHEMIST, QuestMetric.POTIONS_BREWED, 50, 3),
            quest("mage_well", Archetype.MAGE, QuestMetric.MANA_GAINED, 250, 1),
            quest("mage_invocation", Archetype.MAGE, QuestMetric.MAGIC_CASTS, 25, 2),
            quest("mage_archon", Archetype.MAGE, QuestMetric.MANA_SPENT, 2_000, 3),
            quest("summoner_first_pact", Archetype.SUMMONER, QuestMetric.SUMMONING_CASTS, 5, 1),
            quest("summoner_pack_hunt", Archetype.SUMMONER, QuestMetric.SUMMON_KILLS, 20, 2),
            quest("summoner_legion", Archetype.SUMMONER, QuestMetric.SUMMONING_CASTS, 75, 3),
            quest("engineer_foundation", Archetype.ENGINEER, QuestMetric.BLOCKS_MINED, 128, 1),
            quest("engineer_field_tools", Archetype.ENGINEER, QuestMetric.TECHNOLOGY_CASTS, 20, 2),
            quest("engineer_industry", Archetype.ENGINEER, QuestMetric.BLOCKS_MINED, 2_048, 3),
            quest("hybrid_spectrum", Archetype.HYBRID, QuestMetric.UNIQUE_ABILITY_FAMILIES, 3, 1),
            quest("hybrid_constellation", Archetype.HYBRID, QuestMetric.DISTINCT_SKILL_BRANCHES, 6, 2),
            quest("hybrid_resonance", Archetype.HYBRID, QuestMetric.SYNERGY_TRIGGERS, 25, 3));

    /**
     * Keeps the list order of ALL and builds a new list on each call. An archetype with no entries
     * gets an empty list.
     */
    public static List<ArchetypeQuestDefinition> forArchetype(Archetype archetype) {
        return ALL.stream().filter(quest -> quest.archetype() == archetype).toList();
    }

    /**
     * An explorer who has finished explorer_road gets explorer_ruins. Completed ids of other
     * archetypes are ignored, so switching archetype resumes that archetype's own progress.
     * Returns null when every stage is done or none exist, which is what ends the refresh loop.
     */
    public static ArchetypeQuestDefinition current(PlayerSkillData data) {
        return forArchetype(data.archetype()).stream().filter(quest -> !data.completedQuests().contains(quest.id()))
                .findFirst().orElse(null);
    }

    /**
     * Shorthand for the record constructor, so the table stays one line per quest.
     */
    private static ArchetypeQuestDefinition quest(String id, Archetype archetype, QuestMetric metric,
                                                  long target, int rewardPoints) {
        return new ArchetypeQuestDefinition(id, archetype, metric, target, rewardPoints);
    }

    private ArchetypeQuestRegistry() {}
}
