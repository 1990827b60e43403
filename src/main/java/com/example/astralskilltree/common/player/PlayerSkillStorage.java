/*
 * Converts PlayerSkillData to and from one compound tag. save writes the counters, the archetype
 * and lock flag, and an optional transformation. It then writes one list per collection, each
 * entry a small compound with an Id, and finally up to three dimension-and-position pairs. load
 * first empties the data with clearForLoad, then reads each section back, dropping entries whose
 * Id doesn't parse, whose slot is out of range, or whose rank or value isn't positive, and finally
 * works out the archetype lock. Load finds each section only under the key save wrote, so the two
 * methods must keep the same key names.
 */
package com.example.astralskilltree.common.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class PlayerSkillStorage {

    /**
     * Each collection becomes a list of compounds holding an Id plus Rank, Until, Slot or Value
     * where needed; an empty collection still writes an empty list under its key.
     */
    public static CompoundTag save(PlayerSkillData data) {
        CompoundTag root = new CompoundTag();
        root.m_128405_("DataVersion", 8);

        root.m_128405_("SkillPoints", data.skillPoints());
        root.m_128405_("TotalEarned", data.totalEarned());
        root.m_128405_("SpentPoints", data.spentPoints());
        root.m_128405_("SkillExperience", data.skillExperience());
        root.m_128405_("SkillExperienceGoal", data.skillExperienceGoal());
        root.m_128405_("LastRecordedLevel", data.lastRecordedLevel());
        root.m_128405_("Mana", data.mana());
        root.m_128405_("Souls", data.souls());

        root.m_128359_("Archetype", data.archetype().name());
        root.m_128379_("ArchetypeLocked", data.archetypeLocked());

        // The transformation is written only as a pair: a null id, or an end of zero or less,
        // leaves both keys out, and load applies it only under the same test.
        if (data.activeTransformation() != null && data.transformationUntil() > 0L) {
            root.m_128359_("ActiveTransformation", data.activeTransformation().toString());
            root.m_128356_("TransformationUntil", data.transformationUntil());
        }

        ListTag rankTags = new ListTag();
        data.ranks().forEach((id, rank) -> {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", id.toString());
            t.m_128405_("Rank", rank);
            rankTags.add(t);
        });
        root.m_128365_("Skills", rankTags);

        ListTag cooldowns = new ListTag();
        data.mutableCooldowns().forEach((id, until) -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", id.toString());
            tag.m_128356_("Until", until);
            cooldowns.add(tag);
        });
        root.m_128365_("Cooldowns", cooldowns);

        ListTag loadout = new ListTag();
        // Entries are sorted by slot, so the same loadout always produces the same list, whatever
        // order the map iterates in.
        data.abilityLoadout().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("Slot", entry.getKey());
            tag.m_128359_("Id", entry.getValue().toString());
            loadout.add(tag);
        });
        root.m_128365_("AbilityLoadout", loadout);

        ListTag builds = new ListTag();
        // Each build nests its own Skills list inside the slot compound, using the same Id and
        // Rank layout as the top-level Skills list.
        data.savedBuilds().forEach((slot, build) -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("Slot", slot);
            ListTag list = new ListTag();
            build.forEach((id, rank) -> {
                CompoundTag rankTag = new CompoundTag();
                rankTag.m_128359_("Id", id.toString());
                rankTag.m_128405_("Rank", rank);
                list.add(rankTag);
            });
            tag.m_128365_("Skills", list);
            builds.add(tag);
        });
        root.m_128365_("SavedBuilds", builds);

        ListTag history = new ListTag();
        // Written in the collection's iteration order; load rebuilds that order by walking the
        // list backwards and using addFirst.
        data.learningHistory().forEach(id -> {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", id.toString());
            history.add(t);
        });
        root.m_128365_("LearningHistory", history);

        ListTag families = new ListTag();
        data.activatedAbilityFamilies().forEach(value -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", value);
            families.add(tag);
        });
        root.m_128365_("ActivatedAbilityFamilies", families);
        root.m_128356_("LastDamageTick", data.lastDamageTick());
        root.m_128356_("LastAbilityActivationTick", data.lastAbilityActivationTick());

        ListTag visited = new ListTag();
        data.visitedDimensions().forEach(key -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", key.m_135782_().toString());
            visited.add(tag);
        });
        root.m_128365_("VisitedDimensions", visited);

        ListTag bosses = new ListTag();
        data.defeatedBosses().forEach(id -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", id);
            bosses.add(tag);
        });
        root.m_128365_("DefeatedBosses", bosses);

        ListTag structures = new ListTag();
        data.discoveredStructures().forEach(id -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", id.toString());
            structures.add(tag);
        });
        root.m_128365_("DiscoveredStructures", structures);

        ListTag advancements = new ListTag();
        data.completedAdvancements().forEach(id -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", id.toString());
            advancements.add(tag);
        });
        root.m_128365_("CompletedAdvancements", advancements);

        ListTag statistics = new ListTag();
        data.statistics().forEach((id, value) -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", id);
            tag.m_128356_("Value", value);
            statistics.add(tag);
        });
        root.m_128365_("AstralStatistics", statistics);

        ListTag completedQuests = new ListTag();
        data.completedQuests().forEach(id -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", id);
            completedQuests.add(tag);
        });
        root.m_128365_("CompletedArchetypeQuests", completedQuests);

        // putPosition skips a pair whose dimension or position is null, so both of its keys are
        // left out.
        putPosition(root, "Death", data.lastDeathDimension(), data.lastDeathPosition());
        putPosition(root, "Portal", data.lastPortalDimension(), data.lastPortalPosition());
        putPosition(root, "Tracked", data.trackedDimension(), data.trackedPosition());
        return root;
    }

    public static void load(PlayerSkillData data, CompoundTag root) {
        // Must run first because every section below adds into the data's existing mutable
        // collections; without it, loading twice would merge old entries with the new ones.
        data.clearForLoad();

        // The goal falls back to 100 unless the tag reports a SkillExperienceGoal entry; each of
        // the other counters is read under its own key.
        data.setCounters(root.m_128451_("SkillPoints"), root.m_128451_("TotalEarned"),
                root.m_128451_("SpentPoints"), root.m_128451_("SkillExperience"),
                root.m_128441_("SkillExperienceGoal") ? root.m_128451_("SkillExperienceGoal") : 100,
                root.m_128451_("LastRecordedLevel"), root.m_128451_("Mana"), root.m_128451_("Souls"));

        // Any stored name that is not an Archetype constant falls back to HYBRID instead of
        // failing the whole load.
        try {
            data.setArchetype(Archetype.valueOf(root.m_128461_("Archetype")));
        } catch (IllegalArgumentException ignored) {
            data.setArchetype(Archetype.HYBRID);
        }

        ListTag rankTags = root.m_128437_("Skills", 10);
        for (int i = 0; i < rankTags.size(); i++) {
            CompoundTag t = rankTags.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Id"));
            int rank = t.m_128451_("Rank");
            // Entries whose Id does not parse, or whose rank is zero or less, are dropped, so a
            // saved rank of 0 reads back as an unlearned skill.
            if (id != null && rank > 0) {
                data.mutableRanks().put(id, rank);
            }
        }

        ListTag cooldowns = root.m_128437_("Cooldowns", 10);
        for (int i = 0; i < cooldowns.size(); i++) {
            CompoundTag tag = cooldowns.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
            if (id != null) {
                // Cooldown end times are kept as stored, without being compared to any current
                // time here.
                data.mutableCooldowns().put(id, tag.m_128454_("Until"));
            }
        }
        ResourceLocation activeTransformation = ResourceLocation.m_135820_(root.m_128461_("ActiveTransformation"));
        long transformationUntil = root.m_128454_("TransformationUntil");
        if (activeTransformation != null && transformationUntil > 0L) {
            data.setTransformation(activeTransformation, transformationUntil);
        }

        ListTag loadout = root.m_128437_("AbilityLoadout", 10);
        for (int i = 0; i < loadout.size(); i++) {
            CompoundTag tag = loadout.m_128728_(i);
            int slot = tag.m_128451_("Slot");
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
            // The slot must fall between 0 and MAX_ABILITY_SLOTS minus one; for example, a stored
            // slot of -1 or of MAX_ABILITY_SLOTS is skipped, and so is an Id that doesn't parse.
            if (slot >= 0 && slot < PlayerSkillData.MAX_ABILITY_SLOTS && id != null) {
                data.mutableAbilityLoadout().put(slot, id);
            }
        }

        ListTag builds = root.m_128437_("SavedBuilds", 10);
        for (int i = 0; i < builds.size(); i++) {
            CompoundTag tag = builds.m_128728_(i);
            int slot = tag.m_128451_("Slot");
            // An out-of-range slot skips the whole build, including all of its nested skills.
            if (slot < 0 || slot >= PlayerSkillData.MAX_SAVED_BUILDS) {
                continue;
            }
            Map<ResourceLocation, Integer> build = new HashMap<>();
            ListTag list = tag.m_128437_("Skills", 10);
            for (int j = 0; j < list.size(); j++) {
                CompoundTag rankTag = list.m_128728_(j);
                ResourceLocation id = ResourceLocation.m_135820_(rankTag.m_128461_("Id"));
                int rank = rankTag.m_128451_("Rank");
                if (id != null && rank > 0) {
                    build.put(id, rank);
                }
            }
            // The build is stored as an unmodifiable copy; a build whose skills were all filtered
            // out is still stored, as an empty map.
            data.mutableSavedBuilds().put(slot, Map.copyOf(build));
        }

        ListTag history = root.m_128437_("LearningHistory", 10);
        // Walking backwards with addFirst keeps the saved order: for a stored list a, b, c, the
        // loop adds c, then puts b in front of it, then a, giving a, b, c.
        for (int i = history.size() - 1; i >= 0; i--) {
            ResourceLocation id = ResourceLocation.m_135820_(history.m_128728_(i).m_128461_("Id"));
            if (id != null) {
                data.mutableLearningHistory().addFirst(id);
            }
        }

        ListTag families = root.m_128437_("ActivatedAbilityFamilies", 10);
        for (int i = 0; i < families.size(); i++) {
            String value = families.m_128728_(i).m_128461_("Id");
            // Blank family names are skipped.
            if (!value.isBlank()) {
                data.mutableActivatedAbilityFamilies().add(value);
            }
        }

        // Each tick falls back to Long.MIN_VALUE rather than 0 when the tag reports no entry for
        // it.
        data.setActivityTicks(
                root.m_128441_("LastDamageTick") ? root.m_128454_("LastDamageTick") : Long.MIN_VALUE,
                root.m_128441_("LastAbilityActivationTick") ? root.m_128454_("LastAbilityActivationTick") : Long.MIN_VALUE
        );

        ListTag visited = root.m_128437_("VisitedDimensions", 10);
        for (int i = 0; i < visited.size(); i++) {
            ResourceLocation id = ResourceLocation.m_135820_(visited.m_128728_(i).m_128461_("Id"));
            if (id != null) {
                // Each parsed id is rebuilt as a dimension key under Registries.f_256858_.
                data.mutableVisitedDimensions().add(ResourceKey.m_135785_(Registries.f_256858_, id));
            }
        }
        ListTag bosses = root.m_128437_("DefeatedBosses", 10);
        for (int i = 0; i < bosses.size(); i++) {
            data.mutableDefeatedBosses().add(bosses.m_128728_(i).m_128461_("Id"));
        }
        ListTag structures = root.m_128437_("DiscoveredStructures", 10);
        for (int i = 0; i < structures.size(); i++) {
            ResourceLocation id = ResourceLocation.m_135820_(structures.m_128728_(i).m_128461_("Id"));
            if (id != null) {
                data.mutableDiscoveredStructures().add(id);
            }
        }
        ListTag advancements = root.m_128437_("CompletedAdvancements", 10);
        for (int i = 0; i < advancements.size(); i++) {
            ResourceLocation id = ResourceLocation.m_135820_(advancements.m_128728_(i).m_128461_("Id"));
            if (id != null) {
                data.mutableCompletedAdvancements().add(id);
            }
        }
        ListTag statistics = root.m_128437_("AstralStatistics", 10);
        for (int i = 0; i < statistics.size(); i++) {
            CompoundTag tag = statistics.m_128728_(i);
            String id = tag.m_128461_("Id");
            long value = tag.m_128454_("Value");
            // Only non-blank ids with a value above zero are kept, so a statistic that was saved
            // as 0 disappears on reload.
            if (!id.isBlank() && value > 0L) {
                data.mutableStatistics().put(id, value);
            }
        }
        ListTag completedQuests = root.m_128437_("CompletedArchetypeQuests", 10);
        for (int i = 0; i < completedQuests.size(); i++) {
            String id = completedQuests.m_128728_(i).m_128461_("Id");
            if (!id.isBlank()) {
                data.mutableCompletedQuests().add(id);
            }
        }
        // Death and Portal share loadPosition and differ only in the setter the flag picks; the
        // tracked pair has its own reader.
        loadPosition(root, "Death", data, true);
        loadPosition(root, "Portal", data, false);
        loadTrackedPosition(root, data);

        // Any learned skill or finished quest keeps the archetype locked, even if the flag is missing.
        data.setArchetypeLocked(
                root.m_128471_("ArchetypeLocked")
                        || !data.ranks().isEmpty()
                        || !data.completedQuests().isEmpty()
        );
    }


    private static void putPosition(CompoundTag root, String prefix, ResourceKey<Level> dimension, BlockPos pos) {
        if (dimension == null || pos == null) {
            return;
        }
        // The dimension is written as the text of its location, and the position as a single value
        // that load turns back into a position with BlockPos.m_122022_.
        root.m_128359_(prefix + "Dimension", dimension.m_135782_().toString());
        root.m_128356_(prefix + "Position", pos.m_121878_());
    }

    private static void loadPosition(CompoundTag root, String prefix, PlayerSkillData data, boolean death) {
        // Both keys must be present; if only one of them is found, nothing is set rather than
        // reading the other with a default.
        if (!root.m_128441_(prefix + "Dimension") || !root.m_128441_(prefix + "Position")) {
            return;
        }
        ResourceLocation id = ResourceLocation.m_135820_(root.m_128461_(prefix + "Dimension"));
        // A dimension id that does not parse also sets nothing.
        if (id == null) {
            return;
        }
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, id);
        BlockPos pos = BlockPos.m_122022_(root.m_128454_(prefix + "Position"));
        if (death) {
            data.setDeath(dimension, pos);
        } else {
            data.setPortal(dimension, pos);
        }
    }

    /**
     * Makes the same checks as loadPosition, but is fixed to the Tracked keys and calls
     * setTracked.
     */
    private static void loadTrackedPosition(CompoundTag root, PlayerSkillData data) {
        if (!root.m_128441_("TrackedDimension") || !root.m_128441_("TrackedPosition")) {
            return;
        }
        ResourceLocation id = ResourceLocation.m_135820_(root.m_128461_("TrackedDimension"));
        if (id == null) {
            return;
        }
        data.setTracked(ResourceKey.m_135785_(Registries.f_256858_, id),
                BlockPos.m_122022_(root.m_128454_("TrackedPosition")));
    }

    private PlayerSkillStorage() {}
}
