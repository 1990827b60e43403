/*
 * Holds the global set of skill definitions keyed by id, together with an immutable SkillTree
 * snapshot built from them. bootstrap and resetDefaults generate a default layout of fifteen nodes
 * per branch, placed along a rotated ray, and pass it to replaceAll, which also accepts loaded
 * data. replaceAll checks the whole batch before touching shared state: size, unique ids, that
 * every referenced id is present, and no cycles in required prerequisites. A rejected batch
 * therefore leaves the previous skills in place. Mutators and map readers synchronize on the
 * class, while tree() reads a volatile field without locking.
 */
package com.example.astralskilltree.common.skill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class SkillRegistry {
    /**
     * Insertion-ordered, so all() returns nodes in the order replaceAll received them.
     */
    private static final Map<ResourceLocation, SkillDefinition> SKILLS = new LinkedHashMap<>();
    /**
     * Only installDefaults adds to this set and nothing clears it, so it keeps the default nodes'
     * effect types even after replaceAll installs other data.
     */
    private static final Set<String> SUPPORTED_EFFECT_TYPES = new HashSet<>();
    /**
     * Volatile so tree() can read the latest snapshot without taking the class lock; it is
     * replaced whole, never mutated.
     */
    private static volatile SkillTree tree = new SkillTree(List.of());

    public static synchronized void bootstrap() {
        // Installs defaults only while the registry is empty, so later calls leave loaded or
        // default skills untouched.
        if (!SKILLS.isEmpty()) {
            return;
        }
        installDefaults();
    }

    public static synchronized void resetDefaults() {
        // Unlike bootstrap, this discards whatever is loaded before regenerating the defaults.
        SKILLS.clear();
        installDefaults();
    }

    public static synchronized void replaceAll(Collection<SkillDefinition> definitions) {
        // The floor of 180 equals fifteen nodes for each of the twelve rows of NAMED_SKILLS;
        // smaller batches are rejected before any state changes.
        if (definitions.size() < 180) throw new IllegalArgumentException("Astral skill data must contain at least 180 nodes, got " + definitions.size());
        Map<ResourceLocation, SkillDefinition> next = new LinkedHashMap<>();
        // put returns the previous mapping, so a non-null result means the id already appeared
        // earlier in this batch.
        for (SkillDefinition definition : definitions) if (next.put(definition.id(), definition) != null) throw new IllegalArgumentException("Duplicate skill id " + definition.id());
        // References must resolve within the new batch, not the current registry, so a batch has
        // to be self-contained.
        for (SkillDefinition definition : next.values()) {
            for (ResourceLocation prerequisite : definition.prerequisites()) if (!next.containsKey(prerequisite)) throw new IllegalArgumentException(definition.id() + " requires missing skill " + prerequisite);
            for (ResourceLocation prerequisite : definition.alternativePrerequisites()) if (!next.containsKey(prerequisite)) throw new IllegalArgumentException(definition.id() + " alternatively requires missing skill " + prerequisite);
            for (ResourceLocation conflict : definition.requirements().conflictingSkills()) if (!next.containsKey(conflict)) throw new IllegalArgumentException(definition.id() + " conflicts with missing skill " + conflict);
        }
        // complete marks nodes whose prerequisite chains are proven acyclic, and temporary marks
        // the current search path. Only required prerequisites are walked, so references through
        // alternatives or conflicts may loop: default nodes 10 and 11 conflict with each other.
        Set<ResourceLocation> permanent = new HashSet<>(), temporary = new HashSet<>();
        for (ResourceLocation id : next.keySet()) validateAcyclic(id, next, temporary, permanent);
        // Reached only after every check passes; the tree is rebuilt from SKILLS so tree() and
        // get() agree.
        SKILLS.clear(); SKILLS.putAll(next); tree = new SkillTree(SKILLS.values());
    }

    // Depth-first search over required prerequisites; a node revisited while still active means a cycle.
    private static void validateAcyclic(ResourceLocation id, Map<ResourceLocation, SkillDefinition> definitions, Set<ResourceLocation> active, Set<ResourceLocation> complete) {
        // Finished nodes are skipped, so each node is expanded once across the outer loop.
        if (complete.contains(id)) return;
        // add returns false when id is already on the current path: if A needs B and B needs A,
        // visiting A, then B, then A again throws here.
        if (!active.add(id)) throw new IllegalArgumentException("Cyclic skill dependency involving " + id);
        // Non-null because replaceAll confirmed every prerequisite exists before starting the
        // search.
        SkillDefinition definition = definitions.get(id);
        for (ResourceLocation prerequisite : definition.prerequisites()) validateAcyclic(prerequisite, definitions, active, complete);
        // Moving the id from the path to the finished set lets other nodes share it as a
        // prerequisite without a false cycle report.
        active.remove(id); complete.add(id);
    }

    private static void installDefaults() {
        List<SkillDefinition> defaults = new ArrayList<>(180); SkillBranch[] values = SkillBranch.values();
        for (int branchIndex = 0; branchIndex < values.length; branchIndex++) {
            // Branches sit 30 degrees apart starting at -90: branch 0 points along -90 degrees
            // (cos 0, sin -1), so its nodes lie near x = 0 with negative y, and branch 3 points
            // along 0 degrees.
            SkillBranch branch = values[branchIndex]; double angle = Math.toRadians(branchIndex * 30 - 90);
            for (int n = 0; n < 15; n++) {
                // Must build the same path as skillId, because prerequisites are made through
                // skillId and replaceAll rejects any that match no generated id.
                String path = n < 5 ? NAMED_SKILLS[branchIndex][n] : branch.id() + "_node_" + (n + 1);
                ResourceLocation id = new ResourceLocation("astral_skill_tree", path);
                // Radius grows 73 per step: node 0 sits at 150 and node 14 at 1172.
                double radius = 150 + n * 73;
                // Sideways offset perpendicular to the branch direction
                double spiral = (n % 3 - 1) * 42 + (n > 8 ? (n - 8) * 12 : 0);
                // The second term moves the point along the branch direction turned 90 degrees,
                // across the ray.
                double x = Math.cos(angle) * radius + Math.cos(angle + Math.PI / 2D) * spiral;
                double y = Math.sin(angle) * radius + Math.sin(angle + Math.PI / 2D) * spiral;
                defaults.add(createNode(id, branch, branchIndex, n, x, y));
            }
        }
        defaults.forEach(skill -> SUPPORTED_EFFECT_TYPES.add(skill.effect().type()));
        // This already runs inside the caller's class lock; Java monitors are reentrant, so the
        // synchronized replaceAll does not block.
        replaceAll(defaults);
    }

    private static SkillDefinition createNode(ResourceLocation id, SkillBranch branch, int branchIndex, int n, double x, double y) {
        // Cost by position: n=0 costs 1; n=1..4 cost 2, 3, 3, 4; n=5..9 cost 4, 4, 5, 5, 6;
        // n=10..13 cost 7; n=14 costs 15.
        int cost = n == 0 ? 1 : n < 5 ? 2 + n / 2 : n < 10 ? 4 + (n - 5) / 2 : n < 14 ? 7 : 15;
        // Nodes 4, 9 and 14 take one rank and all others take three; 14 also satisfies n % 5 == 4.
        int rank = n == 14 ? 1 : n % 5 == 4 ? 1 : 3;
        SkillNodeType type = switch (n) { case 0, 1, 5, 6 -> SkillNodeType.PASSIVE; case 2, 7 -> SkillNodeType.ACTIVE; case 3, 8 -> SkillNodeType.MASTERY; case 4, 10 -> SkillNodeType.KEYSTONE; case 9 -> SkillNodeType.HYBRID; case 11, 12 -> SkillNodeType.TRANSFORMATION; case 13 -> SkillNodeType.MASTERY; default -> SkillNodeType.LEGENDARY; };
        List<ResourceLocation> prerequisites = new ArrayList<>(); List<ResourceLocation> alternatives = new ArrayList<>();
        // Required chain per branch: nodes 1 and 2 need 0; 3 and 4 need 2; 8 needs 6, since n % 4
        // == 0 steps back two; 5, 6, 7, 9, 10 and 13 need the node before; 11 needs 9; 12 needs
        // either 10 or 11; 14 needs both 12 and 13; node 0 needs none.
        if (n == 1 || n == 2) prerequisites.add(skillId(branchIndex, 0));
        else if (n == 11) prerequisites.add(skillId(branchIndex, 9));
        else if (n == 12) { alternatives.add(skillId(branchIndex, 10)); alternatives.add(skillId(branchIndex, 11)); }
        else if (n > 2 && n < 14) prerequisites.add(skillId(branchIndex, n % 4 == 0 ? n - 2 : n - 1));
        else if (n == 14) { prerequisites.add(skillId(branchIndex, 12)); prerequisites.add(skillId(branchIndex, 13)); }
        // Node 9 also needs node 7 of the previous branch, wrapping around: branch 0 needs branch
        // 11's node 7 because (0 + 11) % 12 = 11.
        if (n == 9) prerequisites.add(skillId((branchIndex + 11) % 12, 7));
        // Nodes 10 and 11 exclude each other, and node 12 accepts either one as an alternative.
        List<ResourceLocation> conflicts = n == 10 ? List.of(skillId(branchIndex, 11)) : n == 11 ? List.of(skillId(branchIndex, 10)) : List.of();
        // Only the DIMENSIONS branch demands visited dimensions: node 0 needs none, nodes 1 to 3
        // need one level, and nodes 4 and up need two.
        Set<ResourceKey<Level>> dimensions = branch == SkillBranch.DIMENSIONS && n >= 1 ? n >= 4 ? Set.of(Level.f_46429_, Level.f_46430_) : Set.of(Level.f_46429_) : Set.of();
        // && binds tighter than ||, so this matches the dragon_heart node or node 14 of the
        // LEGENDARY branch.
        Set<String> bosses = id.m_135815_().equals("dragon_heart") || branch == SkillBranch.LEGENDARY && n == 14 ? Set.of("minecraft:ender_dragon") : Set.of();
        // Only node 13 needs an advancement, and the MINING branch names a different one from
        // every other branch.
        ResourceLocation advancement = n == 13 ? new ResourceLocation("minecraft", branch == SkillBranch.MINING ? "adventure/adventuring_time" : "story/enter_the_end") : null;
        // Minimum player level is three per step, so node 14 needs level 42.
        SkillRequirements requirements = new SkillRequirements(n * 3, advancement, dimensions, bosses, conflicts);
        SkillDefinition.SkillEffect effect = effectFor(id.m_135815_(), branch, n);
        // True for nodes 4, 10, 11, 12 and 14, the positions typed KEYSTONE, TRANSFORMATION or
        // LEGENDARY.
        boolean keystone = type == SkillNodeType.KEYSTONE || type == SkillNodeType.LEGENDARY || type == SkillNodeType.TRANSFORMATION;
        // The texture path reuses the id's path, so each node's icon file is named after its id.
        return new SkillDefinition(id, branch, type, x, y, cost, rank, n + 1, prerequisites, alternatives, requirements,
                new ResourceLocation("astral_skill_tree", "textures/gui/skills/" + id.m_135815_() + ".png"), effect,
                new ResourceLocation("minecraft", "block.amethyst_block.chime"), type == SkillNodeType.LEGENDARY ? "astral_burst" : "spark", keystone);
    }

    private static SkillDefinition.SkillEffect effectFor(String path, SkillBranch branch, int n) {
        // Named nodes map to fixed effect types, some renamed, such as heavy_blow to melee_damage.
        // Generated nodes fall to the default and get a per-branch type, such as the branch id
        // plus _mechanic_6 for n=5.
        String type = switch (path) {
            case "heavy_blow" -> "melee_damage"; case "executioner" -> "executioner"; case "shockwave" -> "shockwave"; case "blood_momentum" -> "kill_haste"; case "colossus" -> "colossus";
            case "reactive_armor" -> "reactive_armor"; case "iron_skin" -> "physical_resistance"; case "last_stand" -> "last_stand"; case "thorns_mastery" -> "thorns"; case "immortal_core" -> "cheat_death";
            case "windstep" -> "fall_resistance"; case "dash" -> "dash"; case "phase_step" -> "phase_step"; case "momentum" -> "sprint_momentum"; case "afterimage" -> "afterimage";
            case "forager" -> "forager"; case "campfire_knowledge" -> "campfire_regeneration"; case "emergency_crafting" -> "emergency_crafting"; case "survivor_instinct" -> "death_compass"; case "nomad" -> "nomad";
            case "vein_sense" -> "vein_sense"; case "deep_miner" -> "deep_mining"; case "ore_echo" -> "ore_echo"; case "controlled_explosion" -> "blast_protection"; case "master_of_depths" -> "depth_mastery";
            case "green_hand" -> "green_hand"; case "beast_friend" -> "beast_friend"; case "harvest_chain" -> "harvest_chain"; case "nature_shield" -> "nature_shield"; case "world_root" -> "world_root";
            case "efficient_brewing" -> "brewing_duration"; case "toxicologist" -> "toxicologist"; case "emergency_potion" -> "emergency_potion"; case "transmutation" -> "transmutation"; case "philosophers_pulse" -> "ingredient_refund";
            case "arcane_reservoir" -> "mana_capacity"; case "arcane_bolt" -> "arcane_bolt"; case "blink" -> "blink"; case "spell_echo" -> "spell_echo"; case "reality_fracture" -> "reality_fracture";
            case "soul_collector" -> "soul_collector"; case "wisp_companion" -> "wisp_companion"; case "bone_servant" -> "bone_servant"; case "shared_pain" -> "shared_pain"; case "army_of_one" -> "army_of_one";
            case "nether_adaptation" -> "nether_adaptation"; case "end_walker" -> "end_walker"; case "portal_memory" -> "portal_memory"; case "dimensional_anchor" -> "dimensional_anchor"; case "rift_traveler" -> "rift_travel";
            case "inventory_magnet" -> "inventory_magnet"; case "auto_smelt" -> "auto_smelt"; case "item_compression" -> "item_compression"; case "tactical_hud" -> "tactical_hud"; case "portable_workshop" -> "portable_workshop";
            case "dragon_heart" -> "dragon_heart"; case "void_survivor" -> "void_survivor"; case "time_fracture" -> "time_fracture"; case "world_shaper" -> "world_shaper"; case "ascension" -> "ascension";
            default -> branch.id() + "_mechanic_" + (n + 1);
        };
        // Listed types take fixed cooldowns; any other type depends on position. For example,
        // emergency_crafting at n=2 is not listed, so it gets 600, and a generated node 13 gets
        // 1800.
        int cooldown = switch (type) { case "dash" -> 100; case "blink", "arcane_bolt", "shockwave", "vein_sense" -> 300; case "reality_fracture", "army_of_one", "time_fracture", "phase_step" -> 1200; case "cheat_death", "void_survivor", "world_shaper", "ascension" -> 7200; default -> n == 14 ? 3600 : n == 13 ? 1800 : n == 11 || n == 12 ? 1200 : n == 2 || n == 7 ? 600 : 0; };
        // Grows 0.015 per step: n=0 gives 0.06 and n=14 gives 0.27.
        double base = Math.max(0.04, 0.06 + n * 0.015);
        // Every effect carries the same four parameters scaled by n; at n=14 damage is 18, radius
        // 6.5 and duration 200.
        return new SkillDefinition.SkillEffect(type, Map.of("amount", base, "damage", 4D + n, "radius", 3D + n * 0.25, "duration", 60D + n * 10), cooldown);
    }

    /**
     * Rebuilds ids the same way installDefaults does, so prerequisite and conflict references
     * resolve to generated nodes.
     */
    private static ResourceLocation skillId(int branchIndex, int n) { String path = n < 5 ? NAMED_SKILLS[branchIndex][n] : SkillBranch.values()[branchIndex].id() + "_node_" + (n + 1); return new ResourceLocation("astral_skill_tree", path); }
    public static synchronized SkillDefinition get(ResourceLocation id) { return SKILLS.get(id); }
    /**
     * Returns a copy taken under the lock, so callers can iterate while replaceAll swaps the
     * contents.
     */
    public static synchronized Collection<SkillDefinition> all() { return List.copyOf(SKILLS.values()); }
    /**
     * Unsynchronized; the volatile read yields the most recently published tree.
     */
    public static SkillTree tree() { return tree; }
    /**
     * Null-safe, and reports only types recorded during default generation.
     */
    public static boolean supportsEffectType(String type) { return type != null && SUPPORTED_EFFECT_TYPES.contains(type); }

    /**
     * The row index matches a branch's position in SkillBranch.values(), and the columns are that
     * branch's nodes 0 to 4.
     */
    private static final String[][] NAMED_SKILLS = {{"heavy_blow","executioner","shockwave","blood_momentum","colossus"},{"reactive_armor","iron_skin","last_stand","thorns_mastery","immortal_core"},{"windstep","dash","phase_step","momentum","afterimage"},{"forager","campfire_knowledge","emergency_crafting","survivor_instinct","nomad"},{"vein_sense","deep_miner","ore_echo","controlled_explosion","master_of_depths"},{"green_hand","beast_friend","harvest_chain","nature_shield","world_root"},{"efficient_brewing","toxicologist","emergency_potion","transmutation","philosophers_pulse"},{"arcane_reservoir","arcane_bolt","blink","spell_echo","reality_fracture"},{"soul_collector","wisp_companion","bone_servant","shared_pain","army_of_one"},{"nether_adaptation","end_walker","portal_memory","dimensional_anchor","rift_traveler"},{"inventory_magnet","auto_smelt","item_compression","tactical_hud","portable_workshop"},{"dragon_heart","void_survivor","time_fracture","world_shaper","ascension"}};
    private SkillRegistry() {}
}
