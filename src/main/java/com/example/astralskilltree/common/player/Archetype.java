/*
 * Maps each build archetype to a fixed set of preferred skill branches, which prefers checks, and
 * gives each archetype a lowercase id taken from its constant name.
 */
package com.example.astralskilltree.common.player;

import com.example.astralskilltree.common.skill.SkillBranch;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Build archetypes and the skill branches each one prefers. */
public enum Archetype {
    WARRIOR(SkillBranch.STRENGTH),
    GUARDIAN(SkillBranch.DEFENSE),
    ROGUE(SkillBranch.SPEED),
    EXPLORER(SkillBranch.SURVIVAL, SkillBranch.DIMENSIONS),
    ALCHEMIST(SkillBranch.ALCHEMY),
    MAGE(SkillBranch.MAGIC),
    SUMMONER(SkillBranch.SUMMONING),
    ENGINEER(SkillBranch.TECHNOLOGY, SkillBranch.MINING),
    HYBRID;

    private final Set<SkillBranch> preferred;

    Archetype(SkillBranch... branches) {
        // EnumSet.copyOf rejects an empty list, so HYBRID, which has no branches, gets an empty
        // set instead and prefers nothing.
        this.preferred = branches.length == 0 ? EnumSet.noneOf(SkillBranch.class) : EnumSet.copyOf(List.of(branches));
    }

    public boolean prefers(SkillBranch branch) {
        return preferred.contains(branch);
    }

    public String id() {
        // Locale.ROOT makes the id the same under every default locale, so GUARDIAN always becomes
        // guardian.
        return name().toLowerCase(Locale.ROOT);
    }
}
