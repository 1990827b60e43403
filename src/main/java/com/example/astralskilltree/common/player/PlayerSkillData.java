/*
 * Holds one player's skill-tree state as a Forge capability. That state covers learned ranks, the
 * point economy (available, earned, spent), experience that turns into points, mana and souls,
 * ability slots and cooldowns, saved builds, a timed transformation, the archetype, and
 * exploration and statistic progress. Getters hand out unmodifiable views or copies, while
 * package-private mutable accessors, setCounters and clearForLoad let PlayerSkillStorage rebuild
 * the object; save, load and copyFrom all go through that class. Removing a rank also drops
 * loadout slots and the active transformation tied to it. progressDirty is raised by experience
 * gains, statistics and quests, and cleared by markProgressClean and clearForLoad.
 */
package com.example.astralskilltree.common.player;

import com.example.astralskilltree.common.progress.AstralStatistics;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;

/**
 * The annotation has Forge register this class as a capability type.
 */
@AutoRegisterCapability
public final class PlayerSkillData {
    /**
     * Loadout slots are keys 0 to 127; validAbilitySlot and ensureAbilityAssigned both use this
     * bound.
     */
    public static final int MAX_ABILITY_SLOTS = 128;
    /**
     * saveBuild accepts only slots 0, 1 and 2.
     */
    public static final int MAX_SAVED_BUILDS = 3;
    /**
     * recordLearned trims the history to this many entries.
     */
    public static final int MAX_HISTORY = 12;

    private final Map<ResourceLocation, Integer> ranks = new HashMap<>();
    private final Map<ResourceLocation, Long> cooldowns = new HashMap<>();
    /**
     * Maps slot to ability id and may be sparse, for example slots 0 and 5 filled with nothing
     * between. setRank, applySkillBuild and pruneAbilityLoadout drop entries whose ability no
     * longer qualifies.
     */
    private final Map<Integer, ResourceLocation> abilityLoadout = new HashMap<>();
    /**
     * Each value is an immutable copy of ranks taken by saveBuild.
     */
    private final Map<Integer, Map<ResourceLocation, Integer>> savedBuilds = new HashMap<>();
    /**
     * Ordered newest first and kept free of repeats, because recordLearned removes an id before
     * pushing it to the front.
     */
    private final Deque<ResourceLocation> learningHistory = new ArrayDeque<>();
    private final Set<String> activatedAbilityFamilies = new HashSet<>();
    private final Set<ResourceKey<Level>> visitedDimensions = new HashSet<>();
    private final Set<String> defeatedBosses = new HashSet<>();
    private final Set<ResourceLocation> discoveredStructures = new HashSet<>();
    private final Set<ResourceLocation> completedAdvancements = new HashSet<>();
    private final Map<String, Long> statistics = new HashMap<>();
    private final Set<String> completedQuests = new HashSet<>();

    private int skillPoints;
    private int totalEarned;
    private int spentPoints;
    private int skillExperience;
    /**
     * Clamped to at least 1 by every setter, so the division and modulo in the conversion code
     * never divide by zero.
     */
    private int skillExperienceGoal = 100;
    private int lastRecordedLevel;
    private int mana;
    private int souls;

    private ResourceLocation activeTransformation;
    private long transformationUntil;
    private Archetype archetype = Archetype.HYBRID;
    private boolean archetypeLocked;

    private ResourceKey<Level> lastDeathDimension;
    private BlockPos lastDeathPosition;
    private ResourceKey<Level> lastPortalDimension;
    private BlockPos lastPortalPosition;

    private ResourceKey<Level> trackedDimension;
    private BlockPos trackedPosition;
    /**
     * Long.MIN_VALUE marks an event that never happened; rebaseDimensionTimers leaves such values
     * unshifted.
     */
    private long lastDamageTick = Long.MIN_VALUE;
    private long lastAbilityActivationTick = Long.MIN_VALUE;
    /**
     * Counts nested begin/end calls; transient like the two fields below, and reset by
     * rebaseDimensionTimers and clearForLoad.
     */
    private transient int abilityExecutionDepth;
    private transient long lastAbilityRequestTick = Long.MIN_VALUE;
    private transient boolean progressDirty;

    public int rank(ResourceLocation id) { return ranks.getOrDefault(id, 0); }
    public boolean hasSkill(ResourceLocation id) { return rank(id) > 0; }
    public Map<ResourceLocation, Integer> ranks() { return Collections.unmodifiableMap(ranks); }
    public Map<Integer, ResourceLocation> abilityLoadout() { return Collections.unmodifiableMap(abilityLoadout); }
    public ResourceLocation abilityAt(int slot) { return abilityLoadout.get(slot); }
    /**
     * A new outer map is built and each build is copied, so callers can change neither level.
     */
    public Map<Integer, Map<ResourceLocation, Integer>> savedBuilds() {
        Map<Integer, Map<ResourceLocation, Integer>> copy = new HashMap<>();
        savedBuilds.forEach((slot, build) -> copy.put(slot, Map.copyOf(build)));
        return Collections.unmodifiableMap(copy);
    }
    public Map<ResourceLocation, Integer> savedBuild(int slot) { return Collections.unmodifiableMap(savedBuilds.getOrDefault(slot, Map.of())); }
    public List<ResourceLocation> learningHistory() { return List.copyOf(learningHistory); }
    public Set<String> activatedAbilityFamilies() { return Collections.unmodifiableSet(activatedAbilityFamilies); }
    public Map<String, Long> statistics() { return Collections.unmodifiableMap(statistics); }
    public Set<String> completedQuests() { return Collections.unmodifiableSet(completedQuests); }

    public int skillPoints() { return skillPoints; }
    public int totalEarned() { return totalEarned; }
    public int spentPoints() { return spentPoints; }
    public int skillExperience() { return skillExperience; }
    public int skillExperienceGoal() { return skillExperienceGoal; }
    public int lastRecordedLevel() { return lastRecordedLevel; }
    public int mana() { return mana; }
    public int souls() { return souls; }
    public ResourceLocation activeTransformation() { return activeTransformation; }
    public long transformationUntil() { return transformationUntil; }
    public Archetype archetype() { return archetype; }
    public boolean archetypeLocked() { return archetypeLocked; }

    public Set<ResourceKey<Level>> visitedDimensions() { return Collections.unmodifiableSet(visitedDimensions); }
    public Set<String> defeatedBosses() { return Collections.unmodifiableSet(defeatedBosses); }
    public Set<ResourceLocation> discoveredStructures() { return Collections.unmodifiableSet(discoveredStructures); }
    public Set<ResourceLocation> completedAdvancements() { return Collections.unmodifiableSet(completedAdvancements); }
    public ResourceKey<Level> lastDeathDimension() { return lastDeathDimension; }
    public BlockPos lastDeathPosition() { return lastDeathPosition; }
    public ResourceKey<Level> lastPortalDimension() { return lastPortalDimension; }
    public BlockPos lastPortalPosition() { return lastPortalPosition; }
    public ResourceKey<Level> trackedDimension() { return trackedDimension; }
    public BlockPos trackedPosition() { return trackedPosition; }
    public long lastDamageTick() { return lastDamageTick; }
    public long lastAbilityActivationTick() { return lastAbilityActivationTick; }
    public long statistic(String id) { return statistics.getOrDefault(id, 0L); }

    public boolean isExecutingAbility() { return abilityExecutionDepth > 0; }

    /**
     * Lets through at most one request per 2 ticks: after an accepted request at tick 100, tick
     * 101 is refused and tick 102 accepted. Refused calls leave the stored tick alone, so they do
     * not extend the wait. A clock earlier than the stored tick gives a negative gap and is
     * refused too.
     */
    public boolean allowAbilityRequest(long gameTime) {
        if (lastAbilityRequestTick != Long.MIN_VALUE && gameTime - lastAbilityRequestTick < 2L) return false;
        lastAbilityRequestTick = gameTime;
        return true;
    }

    public boolean progressDirty() { return progressDirty; }

    /**
     * Non-positive amounts are ignored. Both counters saturate at Integer.MAX_VALUE, and
     * spentPoints is untouched.
     */
    public void addPoints(int amount) {
        if (amount <= 0) return;
        skillPoints = saturatedAdd(skillPoints, amount);
        totalEarned = saturatedAdd(totalEarned, amount);
    }

    /**
     * The goal is replaced on every call, and the sum is formed in long to avoid overflow.
     * Example: experience 90, goal 100, amount 250 gives 340, so 3 points are granted and 40
     * experience remains. Returns the number of points granted.
     */
    public int addSkillExperience(int amount, int goal) {
        if (amount <= 0) return 0;
        progressDirty = true;
        skillExperienceGoal = Math.max(1, goal);
        long combined = (long) skillExperience + amount;
        int earned = (int) Math.min(Integer.MAX_VALUE, combined / skillExperienceGoal);
        skillExperience = (int) (combined % skillExperienceGoal);
        addPoints(earned);
        return earned;
    }

    /**
     * Lowering the goal converts any excess at once: 250 stored experience with a new goal of 100
     * yields 2 points and leaves 50.
     */
    public void setSkillExperienceGoal(int goal) {
        skillExperienceGoal = Math.max(1, goal);
        if (skillExperience >= skillExperienceGoal) {
            long accumulated = skillExperience;
            skillExperience = (int) (accumulated % skillExperienceGoal);
            addPoints((int) Math.min(Integer.MAX_VALUE, accumulated / skillExperienceGoal));
        }
    }

    /**
     * Negative amounts are refused; zero succeeds without changing anything.
     */
    public boolean spendPoints(int amount) {
        if (amount < 0 || skillPoints < amount) return false;
        skillPoints -= amount;
        spentPoints = saturatedAdd(spentPoints, amount);
        return true;
    }

    /**
     * The pool of available plus spent points, minus the cost, becomes the new available total.
     * Example: 5 available, 20 spent, cost 8 gives 17. The pool is floored at 0, so a cost above
     * it leaves 0 points. Saved builds, history and statistics survive the reset.
     */
    public void refundAll(int resetCost) {
        long refundablePool = (long) skillPoints + spentPoints - Math.max(0, resetCost);
        skillPoints = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, refundablePool));
        spentPoints = 0;
        ranks.clear();
        cooldowns.clear();
        abilityLoadout.clear();
        mana = 0;
        souls = 0;
        archetypeLocked = false;
        clearTransformation();
    }

    /**
     * A rank of zero or less removes the skill, every loadout slot holding it, and the
     * transformation if it is the same id. A positive rank is stored as is, and cooldowns are left
     * alone in both cases.
     */
    public void setRank(ResourceLocation id, int rank) {
        if (rank <= 0) {
            ranks.remove(id);
            abilityLoadout.values().removeIf(id::equals);
            if (id.equals(activeTransformation)) clearTransformation();
        } else {
            ranks.put(id, rank);
        }
    }

    /**
     * Re-learning an id moves it to the front; the oldest entries are dropped past the cap.
     */
    public void recordLearned(ResourceLocation id) {
        learningHistory.remove(id);
        learningHistory.addFirst(id);
        while (learningHistory.size() > MAX_HISTORY) learningHistory.removeLast();
    }

    /**
     * An existing build in the slot is overwritten.
     */
    public boolean saveBuild(int slot) {
        if (slot < 0 || slot >= MAX_SAVED_BUILDS) return false;
        savedBuilds.put(slot, Map.copyOf(ranks));
        return true;
    }

    /**
     * Applies a build without creating or destroying total points. The build and its point cost
     * are expected to be validated by the caller.
     */
    public boolean applySkillBuild(Map<ResourceLocation, Integer> build, int calculatedSpentPoints) {
        // Total points are conserved: with 10 available and 30 spent, a build costing 25 leaves 15
        // available and 25 spent. totalEarned does not change. Afterwards, cooldowns, loadout
        // slots and the transformation for skills missing from the build are discarded.
        long pool = (long) skillPoints + spentPoints;
        if (calculatedSpentPoints < 0 || calculatedSpentPoints > pool) return false;
        ranks.clear();
        ranks.putAll(build);
        skillPoints = (int) Math.min(Integer.MAX_VALUE, pool - calculatedSpentPoints);
        spentPoints = calculatedSpentPoints;
        cooldowns.keySet().retainAll(ranks.keySet());
        abilityLoadout.values().removeIf(id -> !ranks.containsKey(id));
        if (activeTransformation != null && !ranks.containsKey(activeTransformation)) clearTransformation();
        return true;
    }

    /** Removes the given skills and moves the refund from spent back to available points. */
    public void removeSkillsAndRefund(Set<ResourceLocation> removed, int refund) {
        // An empty set returns before any points move. Each removal goes through setRank, so
        // loadout slots and the transformation are cleaned too. A negative refund counts as zero,
        // and spentPoints is floored at 0.
        if (removed.isEmpty()) return;
        removed.forEach(id -> setRank(id, 0));
        spentPoints = Math.max(0, spentPoints - Math.max(0, refund));
        skillPoints = saturatedAdd(skillPoints, Math.max(0, refund));
        // With no skills left, the archetype becomes free to change again.
        if (ranks.isEmpty()) archetypeLocked = false;
    }

    /**
     * True only the first time a given non-blank family is seen.
     */
    public boolean recordAbilityFamily(String family) {
        return family != null && !family.isBlank() && activatedAbilityFamilies.add(family);
    }

    public void recordDamageTaken(long gameTime) { lastDamageTick = gameTime; }
    public void recordAbilityActivation(long gameTime) {
        lastAbilityActivationTick = gameTime;
        addStatistic("abilities_activated", 1L);
    }
    /**
     * Begin and end calls nest; the end call floors at 0, so an extra end cannot leave the depth
     * negative.
     */
    public void beginAbilityExecution() { abilityExecutionDepth++; }
    public void endAbilityExecution() { abilityExecutionDepth = Math.max(0, abilityExecutionDepth - 1); }
    public void recordAbilityDamage(float amount) {
        // Stored in thousandths, rounded: 2.5 damage adds 2500.
        if (amount > 0f) addStatistic("ability_damage_milli", Math.round(amount * 1_000f));
    }
    public void recordAbilityKill() { addStatistic("ability_kills", 1L); }
    /**
     * A non-blank id bumps both the overall counter and the per-synergy key built by
     * AstralStatistics.synergy.
     */
    public void recordSynergyTrigger(String synergyId) {
        if (synergyId == null || synergyId.isBlank()) return;
        addStatistic("synergy_triggers", 1L);
        addStatistic(AstralStatistics.synergy(synergyId), 1L);
    }
    /**
     * Values merge with saturation at Long.MAX_VALUE. The dirty flag is set only when something is
     * actually recorded.
     */
    public void addStatistic(String id, long amount) {
        if (id == null || id.isBlank() || amount <= 0L) return;
        statistics.merge(id, amount, PlayerSkillData::saturatedAddLong);
        progressDirty = true;
    }

    public boolean completeQuest(String questId) {
        boolean added = questId != null && !questId.isBlank() && completedQuests.add(questId);
        if (added) progressDirty = true;
        return added;
    }

    public void markProgressClean() { progressDirty = false; }

    /**
     * Returns false if the ability already holds any slot or if all 128 are full. Otherwise it
     * fills the lowest free slot: with slots 0 and 2 taken, it picks 1.
     */
    public boolean ensureAbilityAssigned(ResourceLocation id) {
        if (abilityLoadout.containsValue(id)) return false;
        for (int slot = 0; slot < MAX_ABILITY_SLOTS; slot++) {
            if (!abilityLoadout.containsKey(slot)) {
                abilityLoadout.put(slot, id);
                return true;
            }
        }
        return false;
    }

    /**
     * Both slots must be in range and different, and the source must be occupied. A move to an
     * empty slot leaves the source empty; a move to an occupied slot exchanges the two.
     */
    public boolean swapAbilitySlots(int fromSlot, int toSlot) {
        if (!validAbilitySlot(fromSlot) || !validAbilitySlot(toSlot) || fromSlot == toSlot) return false;
        ResourceLocation source = abilityLoadout.get(fromSlot);
        if (source == null) return false;
        ResourceLocation target = abilityLoadout.get(toSlot);
        abilityLoadout.put(toSlot, source);
        if (target == null) abilityLoadout.remove(fromSlot);
        else abilityLoadout.put(fromSlot, target);
        return true;
    }

    /**
     * Removes slots out of range, abilities the predicate rejects, and repeats of an ability.
     * Because of the order of the checks, only entries passing the first two reach seen.add. So
     * among repeats, the first valid one met in the map's iteration order is kept.
     */
    public void pruneAbilityLoadout(Predicate<ResourceLocation> valid) {
        Set<ResourceLocation> seen = new HashSet<>();
        abilityLoadout.entrySet().removeIf(entry -> !validAbilitySlot(entry.getKey()) || !valid.test(entry.getValue()) || !seen.add(entry.getValue()));
    }

    private static boolean validAbilitySlot(int slot) {
        return slot >= 0 && slot < MAX_ABILITY_SLOTS;
    }

    /**
     * 0 means no cooldown. isOnCooldown holds while the stored time is strictly after gameTime.
     */
    public long cooldownUntil(ResourceLocation id) { return cooldowns.getOrDefault(id, 0L); }
    public boolean isOnCooldown(ResourceLocation id, long gameTime) { return cooldownUntil(id) > gameTime; }
    /**
     * A non-positive time removes the entry rather than storing it.
     */
    public void setCooldown(ResourceLocation id, long until) {
        if (until <= 0L) cooldowns.remove(id);
        else cooldowns.put(id, until);
    }

    /**
     * Drops expired entries and any set more than 12,096,000 ticks past gameTime.
     */
    public void sanitizeCooldowns(long gameTime) {
        long maximumFuture = gameTime + 12_096_000L;
        cooldowns.entrySet().removeIf(entry -> entry.getValue() <= gameTime || entry.getValue() > maximumFuture);
    }

    /**
     * Cooldowns and timers are stored as absolute game times. Rebasing them onto a different clock
     * preserves the remaining durations, and the request-level guards are cleared.
     */
    public void rebaseDimensionTimers(long previousGameTime, long currentGameTime) {
        // Every stored time moves by the clock difference, so remaining durations hold. A cooldown
        // until 1,050 on clock 1,000 rebased to clock 5,000 becomes 5,050, still 50 ticks away. A
        // transformationUntil of 0 means none and stays 0.
        long delta = currentGameTime - previousGameTime;
        if (delta != 0) {
            cooldowns.replaceAll((id, until) -> shiftTimestamp(until, delta));
            if (transformationUntil > 0) transformationUntil = shiftTimestamp(transformationUntil, delta);
            if (lastDamageTick != Long.MIN_VALUE) lastDamageTick = shiftTimestamp(lastDamageTick, delta);
            if (lastAbilityActivationTick != Long.MIN_VALUE) lastAbilityActivationTick = shiftTimestamp(lastAbilityActivationTick, delta);
        }
        // The request guards reset even when the clocks match, and the cooldowns are then
        // sanitized against the new clock.
        abilityExecutionDepth = 0;
        lastAbilityRequestTick = Long.MIN_VALUE;
        sanitizeCooldowns(currentGameTime);
    }

    /**
     * Used for every shift in rebaseDimensionTimers.
     */
    private static long shiftTimestamp(long value, long delta) {
        // Saturate rather than wrapping on overflow.
        if (delta > 0 && value > Long.MAX_VALUE - delta) return Long.MAX_VALUE;
        if (delta < 0 && value < Long.MIN_VALUE - delta) return Long.MIN_VALUE;
        return value + delta;
    }
    /**
     * Negative levels are stored as 0.
     */
    public void setLastRecordedLevel(int value) { lastRecordedLevel = Math.max(0, value); }
    /**
     * The set's add result reports a first-time visit; recordBoss, discoverStructure and
     * recordAdvancement work the same way.
     */
    public boolean visitDimension(ResourceKey<Level> dimension) { return visitedDimensions.add(dimension); }
    public boolean recordBoss(String bossId) { return defeatedBosses.add(bossId); }
    public boolean discoverStructure(ResourceLocation structureId) { return discoveredStructures.add(structureId); }
    public boolean recordAdvancement(ResourceLocation advancementId) { return completedAdvancements.add(advancementId); }

    public void clearCompletedAdvancements() { completedAdvancements.clear(); }

    /**
     * Ignores the lock, unlike changeArchetype; null falls back to HYBRID.
     */
    public void setArchetype(Archetype value) { archetype = value == null ? Archetype.HYBRID : value; }

    /**
     * When locked, only a different archetype is refused; asking for the current one still returns
     * true.
     */
    public boolean changeArchetype(Archetype value) {
        Archetype requested = value == null ? Archetype.HYBRID : value;
        if (archetypeLocked && requested != archetype) return false;
        archetype = requested;
        return true;
    }

    public void lockArchetype() { archetypeLocked = true; }
    void setArchetypeLocked(boolean value) { archetypeLocked = value; }

    /** Returns the amount actually granted after clamping. */
    public int addMana(int amount) {
        // A negative amount lowers mana, with a floor of 0: mana 10 plus -25 gives 0 and returns
        // 0. Only a positive gain counts toward mana_gained.
        int before = mana;
        mana = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, (long) mana + amount));
        int gained = Math.max(0, mana - before);
        if (gained > 0) addStatistic("mana_gained", gained);
        return gained;
    }
    /**
     * Unlike addMana, the refund adds no statistic, and non-positive amounts do nothing.
     */
    public void refundMana(int amount) {
        if (amount > 0) mana = (int) Math.min(Integer.MAX_VALUE, (long) mana + amount);
    }
    /**
     * Zero succeeds and records nothing; a negative amount or too little mana fails.
     */
    public boolean spendMana(int amount) {
        if (amount < 0 || mana < amount) return false;
        mana -= amount;
        if (amount > 0) addStatistic("mana_spent", amount);
        return true;
    }

    /**
     * Negative amounts reduce souls, with a floor of 0; the result is capped at Integer.MAX_VALUE.
     */
    public void addSouls(int amount) { souls = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, (long) souls + amount)); }
    public boolean spendSouls(int amount) {
        if (amount < 0 || souls < amount) return false;
        souls -= amount;
        return true;
    }

    /**
     * A null id or a non-positive end time clears any active transformation.
     */
    public void setTransformation(ResourceLocation id, long until) {
        if (id == null || until <= 0L) clearTransformation();
        else { activeTransformation = id; transformationUntil = until; }
    }
    public void clearTransformation() { activeTransformation = null; transformationUntil = 0L; }

    /**
     * These three recorders store the result of m_7949_ on the position, whereas setDeath,
     * setPortal and setTracked store the given object directly.
     */
    public void recordDeath(ResourceKey<Level> dimension, BlockPos position) {
        lastDeathDimension = dimension;
        lastDeathPosition = position.m_7949_();
    }
    public void recordPortal(ResourceKey<Level> dimension, BlockPos position) {
        lastPortalDimension = dimension;
        lastPortalPosition = position.m_7949_();
    }
    public void trackPosition(ResourceKey<Level> dimension, BlockPos position) {
        trackedDimension = dimension;
        trackedPosition = position.m_7949_();
    }

    /**
     * The other instance is serialized and loaded, so copying follows the same path as disk
     * storage.
     */
    public void copyFrom(PlayerSkillData other) { load(other.save()); }
    public CompoundTag save() { return PlayerSkillStorage.save(this); }
    public void load(CompoundTag tag) { PlayerSkillStorage.load(this, tag); }

    /**
     * Resets collections, positions, timers and guards. Counters, archetype and lock are set
     * separately through setCounters, setArchetype and setArchetypeLocked.
     */
    void clearForLoad() {
        ranks.clear();
        cooldowns.clear();
        abilityLoadout.clear();
        savedBuilds.clear();
        learningHistory.clear();
        activatedAbilityFamilies.clear();
        visitedDimensions.clear();
        defeatedBosses.clear();
        discoveredStructures.clear();
        completedAdvancements.clear();
        statistics.clear();
        completedQuests.clear();
        lastDeathDimension = lastPortalDimension = trackedDimension = null;
        lastDeathPosition = lastPortalPosition = trackedPosition = null;
        clearTransformation();
        lastDamageTick = lastAbilityActivationTick = Long.MIN_VALUE;
        abilityExecutionDepth = 0;
        lastAbilityRequestTick = Long.MIN_VALUE;
        progressDirty = false;
    }

    Map<ResourceLocation, Integer> mutableRanks() { return ranks; }
    Map<ResourceLocation, Long> mutableCooldowns() { return cooldowns; }
    Map<Integer, ResourceLocation> mutableAbilityLoadout() { return abilityLoadout; }
    Map<Integer, Map<ResourceLocation, Integer>> mutableSavedBuilds() { return savedBuilds; }
    Deque<ResourceLocation> mutableLearningHistory() { return learningHistory; }
    Set<String> mutableActivatedAbilityFamilies() { return activatedAbilityFamilies; }
    Set<ResourceKey<Level>> mutableVisitedDimensions() { return visitedDimensions; }
    Set<String> mutableDefeatedBosses() { return defeatedBosses; }
    Set<ResourceLocation> mutableDiscoveredStructures() { return discoveredStructures; }
    Set<ResourceLocation> mutableCompletedAdvancements() { return completedAdvancements; }
    Map<String, Long> mutableStatistics() { return statistics; }
    Set<String> mutableCompletedQuests() { return completedQuests; }

    /**
     * Every value is clamped, and excess experience becomes points right away. Example: 5 points,
     * 230 experience and goal 100 give 7 points, 2 more earned and 30 experience left.
     */
    void setCounters(int points, int earned, int spent, int skillExperience, int skillExperienceGoal, int level, int mana, int souls) {
        skillPoints = Math.max(0, points); totalEarned = Math.max(0, earned); spentPoints = Math.max(0, spent);
        this.skillExperience = Math.max(0, skillExperience);
        this.skillExperienceGoal = Math.max(1, skillExperienceGoal);
        if (this.skillExperience >= this.skillExperienceGoal) {
            long accumulated = this.skillExperience;
            this.skillExperience = (int) (accumulated % this.skillExperienceGoal);
            int converted = (int) Math.min(Integer.MAX_VALUE, accumulated / this.skillExperienceGoal);
            skillPoints = saturatedAdd(skillPoints, converted);
            totalEarned = saturatedAdd(totalEarned, converted);
        }
        lastRecordedLevel = Math.max(0, level); this.mana = Math.max(0, mana); this.souls = Math.max(0, souls);
    }

    /**
     * These setters store the values exactly as passed, nulls included.
     */
    void setDeath(ResourceKey<Level> dimension, BlockPos pos) { lastDeathDimension = dimension; lastDeathPosition = pos; }
    void setPortal(ResourceKey<Level> dimension, BlockPos pos) { lastPortalDimension = dimension; lastPortalPosition = pos; }
    void setTracked(ResourceKey<Level> dimension, BlockPos pos) { trackedDimension = dimension; trackedPosition = pos; }
    void setActivityTicks(long damageTick, long abilityTick) { lastDamageTick = damageTick; lastAbilityActivationTick = abilityTick; }

    /**
     * A negative right operand counts as 0, so the sum never drops below left.
     */
    private static int saturatedAdd(int left, int right) {
        return (int) Math.min(Integer.MAX_VALUE, (long) left + Math.max(0, right));
    }

    /**
     * A non-positive right operand leaves left unchanged.
     */
    private static long saturatedAddLong(long left, long right) {
        if (right <= 0L) return left;
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }
}
