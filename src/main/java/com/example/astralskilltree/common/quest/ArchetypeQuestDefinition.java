package com.example.astralskilltree.common.quest;

import com.example.astralskilltree.common.player.Archetype;

/** A class objective; translation keys provide the player text. */
public record ArchetypeQuestDefinition(String id, Archetype archetype, QuestMetric metric, long target, int rewardPoints) {
    /**
     * For example, id "warrior_hunt" gives "quest.astral_skill_tree.warrior_hunt.name".
     */
    public String nameKey() { return "quest.astral_skill_tree." + id + ".name"; }
    public String descriptionKey() { return "quest.astral_skill_tree." + id + ".description"; }
}
