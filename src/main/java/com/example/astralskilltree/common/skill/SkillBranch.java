/*
 * Lists the twelve skill branches, each with a fixed int color; id and translationKey come from
 * the lower-cased name.
 */
package com.example.astralskilltree.common.skill;

import java.util.Locale;

public enum SkillBranch {
    STRENGTH(-2074058), DEFENSE(-10842676), SPEED(-1451685), SURVIVAL(-8014229),
    MINING(-10565162), NATURE(-11550357), ALCHEMY(-6498212), MAGIC(-6592536),
    SUMMONING(-11218973), DIMENSIONS(-3974179), TECHNOLOGY(-1861048),
    LEGENDARY(-14771);

    private final int color;
    SkillBranch(int color) { this.color = color; }
    public int color() { return color; }
    public String id() { return name().toLowerCase(Locale.ROOT); }
    public String translationKey() { return "branch.astral_skill_tree." + id(); }
    /**
     * Upper-cases the input first, so "magic" maps to MAGIC; an unknown name throws
     * IllegalArgumentException.
     */
    public static SkillBranch fromJson(String value) { return SkillBranch.valueOf(value.toUpperCase(Locale.ROOT)); }
}
