/*
 * Holds the client's display preferences as a Forge config spec, built once in a static block as
 * one interface section of ranged numbers, toggles and two enums. Callers read the static values.
 * applyPreset overwrites four of them together and saves the whole spec, while
 * setTargetingTrajectory saves only its own value. colorFor reads the colorblind mode on every
 * call, so a mode change takes effect on the next color it maps.
 */
package com.example.astralskilltree.common.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client-only preferences stored separately from authoritative server balance. */
public final class ClientConfig {
    public enum ColorblindMode { DEFAULT, DEUTERANOPIA, PROTANOPIA, TRITANOPIA, HIGH_CONTRAST }
    public enum QualityPreset { LOW, MEDIUM, HIGH, CUSTOM }

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue SHOW_TARGETING_TRAJECTORY;
    public static final ForgeConfigSpec.DoubleValue HUD_SCALE;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue HUD_OPACITY;
    public static final ForgeConfigSpec.DoubleValue GLOW_INTENSITY;
    public static final ForgeConfigSpec.DoubleValue PARTICLE_DENSITY;
    public static final ForgeConfigSpec.BooleanValue SCREEN_SHAKE;
    public static final ForgeConfigSpec.BooleanValue COMPACT_HUD;
    public static final ForgeConfigSpec.BooleanValue SHOW_COSMETIC_AURAS;
    public static final ForgeConfigSpec.BooleanValue SHOW_COSMETIC_TRAILS;
    public static final ForgeConfigSpec.EnumValue<ColorblindMode> COLORBLIND_MODE;
    public static final ForgeConfigSpec.EnumValue<QualityPreset> QUALITY_PRESET;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every key defined before the pop below sits under the interface section of the file.
        b.push("interface");
        SHOW_TARGETING_TRAJECTORY = b.comment("Show the client-only particle trajectory and area outline while holding an ability key.")
            .define("showTargetingTrajectory", true);
        HUD_SCALE = b.defineInRange("hudScale", 1.0D, 0.65D, 1.5D);
        HUD_OFFSET_X = b.defineInRange("hudOffsetX", 0, -500, 500);
        HUD_OFFSET_Y = b.defineInRange("hudOffsetY", 0, -300, 300);
        HUD_OPACITY = b.defineInRange("hudOpacity", 0.92D, 0.25D, 1.0D);
        GLOW_INTENSITY = b.defineInRange("glowIntensity", 1.0D, 0.0D, 2.0D);
        // Density has a floor of 0.10 and cannot reach zero; the LOW preset's 0.25 lies inside
        // this range.
        PARTICLE_DENSITY = b.defineInRange("particleDensity", 1.0D, 0.10D, 1.0D);
        SCREEN_SHAKE = b.define("screenShake", true);
        COMPACT_HUD = b.define("compactHud", false);
        SHOW_COSMETIC_AURAS = b.define("showCosmeticAuras", true);
        SHOW_COSMETIC_TRAILS = b.define("showCosmeticTrails", true);
        COLORBLIND_MODE = b.defineEnum("colorblindMode", ColorblindMode.DEFAULT);
        // The HIGH default agrees with the individual defaults above, which are the same values
        // the HIGH preset writes: density 1.0, glow 1.0, shake on, compact HUD off.
        QUALITY_PRESET = b.defineEnum("qualityPreset", QualityPreset.HIGH);
        b.pop();
        SPEC = b.build();
    }

    /** Updates the targeting trajectory preference and persists it. */
    public static void setTargetingTrajectory(boolean value) {
        SHOW_TARGETING_TRAJECTORY.set(value);
        SHOW_TARGETING_TRAJECTORY.save();
    }

    public static void save() { SPEC.save(); }

    /**
     * Records the preset first. LOW, MEDIUM and HIGH then overwrite particle density, glow, screen
     * shake and compact HUD, while CUSTOM leaves those four as they are. Scale, offsets, opacity,
     * trajectory, cosmetics and colorblind mode are not touched by any preset.
     */
    public static void applyPreset(QualityPreset preset) {
        QUALITY_PRESET.set(preset);
        switch (preset) {
            case LOW -> {
                PARTICLE_DENSITY.set(0.25D);
                GLOW_INTENSITY.set(0.35D);
                SCREEN_SHAKE.set(Boolean.FALSE);
                COMPACT_HUD.set(Boolean.TRUE);
            }
            case MEDIUM -> {
                PARTICLE_DENSITY.set(0.60D);
                GLOW_INTENSITY.set(0.75D);
                SCREEN_SHAKE.set(Boolean.TRUE);
                COMPACT_HUD.set(Boolean.FALSE);
            }
            case HIGH -> {
                PARTICLE_DENSITY.set(1.0D);
                GLOW_INTENSITY.set(1.0D);
                SCREEN_SHAKE.set(Boolean.TRUE);
                COMPACT_HUD.set(Boolean.FALSE);
            }
            case CUSTOM -> { }
        }
        // Saving the whole spec writes the preset and the four changed values together, unlike
        // setTargetingTrajectory, which saves one value.
        save();
    }

    /** Applies a color-vision-specific palette while preserving the original alpha. */
    public static int colorFor(int original, int branchOrdinal) {
        // Every palette entry is at most 16777215 and so fits in the low 24 bits. OR-ing an entry
        // with this top byte therefore leaves the original alpha intact.
        int alpha = original & 0xFF000000;
        // In DEFAULT mode the input color passes through whole, and no palette lookup happens.
        if (COLORBLIND_MODE.get() == ColorblindMode.DEFAULT) return original;
        int[] palette = switch (COLORBLIND_MODE.get()) {
            case DEUTERANOPIA -> new int[]{15113984, 5682409, 15787074, 29362, 13983232, 13400487, 9294791, 11772632, 8434131, 16626786, 12499674, 16777215};
            case PROTANOPIA -> new int[]{15906561, 6137306, 11702575, 6339944, 5066061, 11695794, 1556175, 10264286, 7057110, 15186514, 11377366, 16777215};
            case TRITANOPIA -> new int[]{14964566, 5011624, 16090392, 7518130, 11696546, 5546571, 16752038, 10319197, 5873999, 14767961, 12234924, 16777215};
            case HIGH_CONTRAST -> new int[]{16739125, 49919, 16770560, 9240320, 65489, 65382, 14155520, 12150783, 27647, 16723661, 16749568, 16777215};
            default -> new int[]{15113984, 5682409, 15787074, 40563, 29362, 13400487, 13983232, 9133302, 2282478, 16020150, 16486972, 16777215};
        };
        // floorMod wraps any ordinal onto the twelve entries, including negative ones. For
        // example, ordinal 13 picks index 1 and ordinal -1 picks index 11.
        return alpha | palette[Math.floorMod(branchOrdinal, palette.length)];
    }

    private ClientConfig() { }
}
