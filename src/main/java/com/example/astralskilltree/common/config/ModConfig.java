/*
 * Defines the server-side gameplay rules as one Forge config spec, built in a static block in
 * three sections: progression, abilities and commands. Other code reads each constant through its
 * get method. Ranged numbers carry bounds, and boolean and enum entries carry defaults. Nothing in
 * this class writes values back.
 */
package com.example.astralskilltree.common.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Forge-native server configuration for all tunable gameplay rules. */
public final class ModConfig {
    /**
     * Chosen by the pvpBalance key, which defaults to REDUCED.
     */
    public enum PvpMode { FULL, REDUCED, DISABLED }

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue RESET_COST;
    public static final ForgeConfigSpec.IntValue MAX_SKILL_RANK;
    public static final ForgeConfigSpec.DoubleValue POINT_GAIN_RATE;
    public static final ForgeConfigSpec.IntValue SKILL_EXPERIENCE_PER_POINT;
    public static final ForgeConfigSpec.BooleanValue ALLOW_ALL_BRANCHES;
    public static final ForgeConfigSpec.DoubleValue ABILITY_POWER_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue COOLDOWN_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PARTICLES;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SOUNDS;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_ADVANCEMENTS;
    public static final ForgeConfigSpec.BooleanValue KEEP_ON_DEATH;
    public static final ForgeConfigSpec.BooleanValue KEEP_ON_DIMENSION_CHANGE;
    public static final ForgeConfigSpec.EnumValue<PvpMode> PVP_MODE;
    public static final ForgeConfigSpec.BooleanValue ALLOW_ADMIN_RESET;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("progression");
        RESET_COST = b.comment("Skill point cost of a full reset; 0 makes reset free.").defineInRange("resetCost", 5, 0, 1000);
        MAX_SKILL_RANK = b.defineInRange("maximumSkillRank", 5, 1, 20);
        // The rate may be 0. The fragment item multiplies its base of 50 by this rate and grants
        // nothing when the rounded product is 0, as happens at 0.005, where 0.25 rounds to 0.
        POINT_GAIN_RATE = b.defineInRange("pointGainRate", 1.0D, 0.0D, 100.0D);
        // With the default of 100 and the fragment's 50 at rate 1.0, one fragment use supplies
        // half of this amount.
        SKILL_EXPERIENCE_PER_POINT = b.comment("Astral progress required to earn one skill point.").defineInRange("skillExperiencePerPoint", 100, 10, 100000);
        ALLOW_ALL_BRANCHES = b.define("allowAllBranches", true);
        REQUIRE_ADVANCEMENTS = b.define("requireAdvancements", true);
        KEEP_ON_DEATH = b.define("keepSkillsAfterDeath", true);
        KEEP_ON_DIMENSION_CHANGE = b.define("keepSkillsAfterDimensionChange", true);
        b.pop();
        b.push("abilities");
        // Both multipliers share a floor of 0.05 and a cap of 20.0, so neither can be zero or
        // negative.
        ABILITY_POWER_MULTIPLIER = b.defineInRange("powerMultiplier", 1.0D, 0.05D, 20.0D);
        COOLDOWN_MULTIPLIER = b.defineInRange("cooldownMultiplier", 1.0D, 0.05D, 20.0D);
        ENABLE_PARTICLES = b.define("particles", true);
        ENABLE_SOUNDS = b.define("sounds", true);
        PVP_MODE = b.defineEnum("pvpBalance", PvpMode.REDUCED);
        b.pop();
        // Only the administrator-reset toggle lives in this section.
        b.push("commands");
        ALLOW_ADMIN_RESET = b.define("allowAdministratorReset", true);
        b.pop();
        SPEC = b.build();
    }
    private ModConfig() { }
}
