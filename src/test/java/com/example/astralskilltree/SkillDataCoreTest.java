/*
 * Checks the skill tree's shared registry and one player's skill data through their public calls.
 * SkillRegistry is static state that several tests read or try to replace, so each test ends by
 * restoring the default tree. PlayerSkillData is built fresh in each test and driven through
 * points, ranks, ability slots, saved builds, cooldowns, a save and load round trip, and quest
 * progress. Where a value comes from arithmetic, the test pins the exact number so that a changed
 * rule shows up as a failure.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.*;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.quest.ArchetypeQuestRegistry;
import com.example.astralskilltree.common.quest.QuestMetric;
import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The skill tree's data core: the built-in tree, its validation, and the player data rules. */
class SkillDataCoreTest {
    /**
     * Builds ids in the same namespace the skill tree uses, so the short paths in these tests name
     * real or deliberately unknown skills.
     */
    static ResourceLocation id(String path) { return new ResourceLocation("astral_skill_tree", path); }

    /**
     * replaceAll and bootstrap change static registry state that later tests read, so the default
     * tree is put back after every test, whatever its outcome.
     */
    @AfterEach
    void restoreTree() { SkillRegistry.resetDefaults(); }

    /**
     * Copies every component of a definition except its prerequisites, so a test can break exactly
     * one rule of an otherwise valid tree.
     */
    static SkillDefinition withPrerequisites(SkillDefinition d, List<ResourceLocation> prerequisites) {
        return new SkillDefinition(d.id(), d.branch(), d.type(), d.x(), d.y(), d.cost(), d.maxRank(), d.level(),
                prerequisites, d.alternativePrerequisites(), d.requirements(), d.icon(), d.effect(),
                d.activationSound(), d.visualEffect(), d.major());
    }

    @Test
    void builtInTreeHasTwelveBranchesOfFifteenWithKnownAcyclicPrerequisites() {
        SkillRegistry.bootstrap();
        List<SkillDefinition> all = new ArrayList<>(SkillRegistry.all());
        // 180 is twelve branches of fifteen skills each; the loop below pins the per-branch count
        // for every SkillBranch value.
        assertEquals(180, all.size());
        for (SkillBranch branch : SkillBranch.values())
            assertEquals(15, all.stream().filter(d -> d.branch() == branch).count(), branch.name());
        for (SkillDefinition d : all) {
            for (ResourceLocation p : d.prerequisites()) assertNotNull(SkillRegistry.get(p), d.id() + " -> " + p);
            for (ResourceLocation p : d.alternativePrerequisites()) assertNotNull(SkillRegistry.get(p), d.id() + " -> " + p);
        }
        // Passing the unchanged built-in list back through replaceAll runs the full validation on
        // it, so the default tree is checked against the same rules that custom trees must meet.
        assertDoesNotThrow(() -> SkillRegistry.replaceAll(all), "the built-in tree passes its own validation, cycles included");
    }

    @Test
    void replaceAllRefusesInvalidTreesAndKeepsTheTreeBefore() {
        List<SkillDefinition> all = new ArrayList<>(SkillRegistry.all());
        SkillDefinition first = all.get(0), second = all.get(1);

        // A tree with one definition fewer (179 of 180) must be refused.
        assertThrows(IllegalArgumentException.class, () -> SkillRegistry.replaceAll(all.subList(0, 179)));

        List<SkillDefinition> duplicate = new ArrayList<>(all);
        // Index 1 now carries the first skill's id a second time, so the list contains a duplicate
        // id.
        duplicate.set(1, withPrerequisites(first, first.prerequisites()));
        assertThrows(IllegalArgumentException.class, () -> SkillRegistry.replaceAll(duplicate));

        List<SkillDefinition> missing = new ArrayList<>(all);
        // The first skill now points at an id that no definition declares.
        missing.set(0, withPrerequisites(first, List.of(id("no_such_skill"))));
        assertThrows(IllegalArgumentException.class, () -> SkillRegistry.replaceAll(missing));

        List<SkillDefinition> cycle = new ArrayList<>(all);
        // first needs second and second needs first, forming a two-skill prerequisite cycle.
        cycle.set(0, withPrerequisites(first, List.of(second.id())));
        cycle.set(1, withPrerequisites(second, List.of(first.id())));
        assertThrows(IllegalArgumentException.class, () -> SkillRegistry.replaceAll(cycle));

        // After four refused replacements, the registry must still hold the earlier tree
        // unchanged; a failed replaceAll must not leave it half-applied.
        assertEquals(180, SkillRegistry.all().size());
        assertEquals(first.prerequisites(), SkillRegistry.get(first.id()).prerequisites());
    }

    @Test
    void experiencePointsAndResetFollowTheirRules() {
        PlayerSkillData data = new PlayerSkillData();
        // At 100 experience per point, 250 experience gives 2 points, and the remaining 50 stays
        // as stored experience.
        assertEquals(2, data.addSkillExperience(250, 100));
        assertEquals(50, data.skillExperience());
        assertEquals(2, data.skillPoints());
        // Asking for more points than are held fails without deducting any.
        assertFalse(data.spendPoints(3));
        assertTrue(data.spendPoints(2));
        assertEquals(0, data.skillPoints());
        assertEquals(2, data.spentPoints());
        data.addPoints(5);
        data.setRank(id("iron_skin"), 1);
        data.refundAll(3);
        // Before the reset there are 5 held and 2 spent; refundAll returns the 2 spent, giving 7,
        // then takes the cost of 3, leaving 4, and clears all ranks.
        assertEquals(4, data.skillPoints(), "7 points less the reset cost of 3");
        assertEquals(0, data.spentPoints());
        assertTrue(data.ranks().isEmpty());
    }

    @Test
    void refundBuildsAbilitySlotsAndCooldowns() {
        PlayerSkillData data = new PlayerSkillData();
        data.addPoints(10);
        // Leaves 4 points held and 6 spent.
        data.spendPoints(6);
        data.setRank(id("a"), 2);
        data.setRank(id("b"), 1);
        data.ensureAbilityAssigned(id("a"));
        data.ensureAbilityAssigned(id("b"));
        assertFalse(data.ensureAbilityAssigned(id("a")), "an ability takes one slot only");
        // Removing b with a refund of 2 moves 2 points from spent back to held: 4 + 2 = 6 held, 6
        // − 2 = 4 spent.
        data.removeSkillsAndRefund(Set.of(id("b")), 2);
        assertEquals(6, data.skillPoints());
        assertEquals(4, data.spentPoints());
        assertFalse(data.abilityLoadout().containsValue(id("b")), "a refunded skill leaves the loadout");

        assertTrue(data.saveBuild(0));
        assertFalse(data.saveBuild(3), "three build slots, 0 to 2");
        // Resetting at no cost gives back all 4 spent points, so 10 are held, while the saved
        // build in slot 0 survives the reset.
        data.refundAll(0);
        assertEquals(Map.of(id("a"), 2), data.savedBuild(0));
        // The build costs 11 against 10 points held, so it is refused; the next call costs 4,
        // leaving 10 − 4 = 6.
        assertFalse(data.applySkillBuild(data.savedBuild(0), 11), "a build dearer than all points is refused");
        assertTrue(data.applySkillBuild(data.savedBuild(0), 4));
        assertEquals(6, data.skillPoints());

        // Assigns a to an ability slot again after the build is applied; the lines below then
        // expect it in slot 0.
        data.ensureAbilityAssigned(id("a"));
        assertFalse(data.swapAbilitySlots(1, 2), "an empty slot has nothing to move");
        // Moving from occupied slot 0 to empty slot 5 succeeds and leaves slot 0 empty.
        assertTrue(data.swapAbilitySlots(0, 5));
        assertEquals(id("a"), data.abilityAt(5));
        assertNull(data.abilityAt(0));

        data.setCooldown(id("a"), 100);
        // The cooldown ends at tick 100, and that tick itself no longer counts as cooling down.
        assertTrue(data.isOnCooldown(id("a"), 99));
        assertFalse(data.isOnCooldown(id("a"), 100));
        // At tick 100 the cooldown has run out, so sanitizing drops it and the lookup gives 0.
        data.sanitizeCooldowns(100);
        assertEquals(0, data.cooldownUntil(id("a")));
    }

    @Test
    void storageRoundTripKeepsTheData() {
        PlayerSkillData data = new PlayerSkillData();
        data.addPoints(7);
        data.spendPoints(3);
        data.setRank(id("iron_skin"), 3);
        data.ensureAbilityAssigned(id("iron_skin"));
        data.saveBuild(2);
        data.changeArchetype(Archetype.MAGE);
        data.lockArchetype();
        data.addMana(40);
        data.addStatistic("magic_casts", 4);
        data.setCooldown(id("iron_skin"), 500);
        // One tag captures points, ranks, the loadout, builds, archetype and its lock, mana,
        // statistics and cooldowns, and a fresh object loads it back.
        CompoundTag saved = data.save();

        PlayerSkillData loaded = new PlayerSkillData();
        loaded.load(saved);
        // 7 added minus 3 spent leaves 4 held.
        assertEquals(4, loaded.skillPoints());
        assertEquals(3, loaded.spentPoints());
        assertEquals(3, loaded.rank(id("iron_skin")));
        assertEquals(id("iron_skin"), loaded.abilityAt(0));
        assertEquals(Map.of(id("iron_skin"), 3), loaded.savedBuild(2));
        assertEquals(Archetype.MAGE, loaded.archetype());
        assertTrue(loaded.archetypeLocked());
        assertEquals(40, loaded.mana());
        assertEquals(4, loaded.statistic("magic_casts"));
        assertEquals(500, loaded.cooldownUntil(id("iron_skin")));
    }

    @Test
    void currentQuestAdvancesInOrderAndReadsItsMetric() {
        PlayerSkillData data = new PlayerSkillData();
        data.changeArchetype(Archetype.MAGE);
        // The current quest is the first uncompleted one in the mage order mage_well,
        // mage_invocation, mage_archon; once all three are done, there is none.
        assertEquals("mage_well", ArchetypeQuestRegistry.current(data).id());
        data.addMana(30);
        // MANA_GAINED reads the mana total that addMana has built up.
        assertEquals(30, QuestMetric.MANA_GAINED.value(data));
        data.completeQuest("mage_well");
        assertEquals("mage_invocation", ArchetypeQuestRegistry.current(data).id());
        assertEquals(3, ArchetypeQuestRegistry.forArchetype(Archetype.MAGE).size());
        data.completeQuest("mage_invocation");
        data.completeQuest("mage_archon");
        assertNull(ArchetypeQuestRegistry.current(data));
    }
}
