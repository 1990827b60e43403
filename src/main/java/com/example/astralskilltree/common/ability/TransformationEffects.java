/*
 * Runs a transformation's server-side lifetime and visuals. begin stores the absolute tick at
 * which the form ends and plays an opening sound and burst. tick must keep running for a form to
 * expire: it either ends the form with a fade, or emits the branch's aura at a spacing set by the
 * player's density preference. All shapes are single dust particles placed by ring, square, spiral
 * and verticalLoop. Sound is gated by ModConfig.ENABLE_SOUNDS, and particles by
 * ModConfig.ENABLE_PARTICLES plus the player's auras preference.
 */
package com.example.astralskilltree.common.ability;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerVisualPreferences;
import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillNodeType;
import com.example.astralskilltree.common.skill.SkillRegistry;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class TransformationEffects {
    /**
     * Smallest spacing, counted on the player's f_19797_ value, between aura emissions.
     */
    private static final int AURA_INTERVAL = 4;

    private TransformationEffects() {
    }

    /**
     * An effect type of "ascension" makes any node a form, whatever its node type.
     */
    public static boolean isForm(SkillDefinition definition) {
        return definition.type() == SkillNodeType.TRANSFORMATION
                || definition.effect().type().equals("ascension");
    }

    public static void begin(ServerPlayer player, PlayerSkillData data, SkillDefinition definition, long gameTime) {
        // Passes 200 for ascension and 180 otherwise as the second argument to value, then bounds
        // the rounded result to 20..72000; 10 becomes 20 and 100000 becomes 72000.
        int duration = (int) Math.round(definition.effect().value("duration", definition.effect().type().equals("ascension") ? 200.0 : 180.0));
        duration = Math.max(20, Math.min(72000, duration));
        // tick compares this absolute end tick with the level's game time.
        data.setTransformation(definition.id(), gameTime + duration);
        if (ModConfig.ENABLE_SOUNDS.get()) {
            // The two floats differ by branch: 1.0 instead of 0.72 for LEGENDARY, and 1.3 instead
            // of 1.05 for DIMENSIONS.
            player.m_284548_().m_5594_(null, player.m_20183_(), activationSound(definition.branch()),
                    SoundSource.PLAYERS,
                    definition.branch() == SkillBranch.LEGENDARY ? 1.0F : 0.72F,
                    definition.branch() == SkillBranch.DIMENSIONS ? 1.3F : 1.05F);
        }
        if (ModConfig.ENABLE_PARTICLES.get() && PlayerVisualPreferences.get(player.m_20148_()).auras()) {
            burst(player, definition.branch());
        }
    }

    /** @return true when this call ended the form. */
    public static boolean tick(ServerPlayer player, PlayerSkillData data) {
        if (data.activeTransformation() == null) {
            return false;
        }
        SkillDefinition definition = SkillRegistry.get(data.activeTransformation());
        long gameTime = player.m_284548_().m_46467_();
        // Ends when the id is no longer registered, the skill is no longer held, or the end tick
        // is reached; an end tick equal to the game time already counts as expired.
        if (definition == null || !data.hasSkill(definition.id()) || data.transformationUntil() <= gameTime) {
            // MAGIC supplies the fade colour once the definition is gone. State is cleared before
            // any effects, so the form ends even when effects are disabled.
            SkillBranch branch = definition == null ? SkillBranch.MAGIC : definition.branch();
            data.clearTransformation();
            if (ModConfig.ENABLE_PARTICLES.get() && PlayerVisualPreferences.get(player.m_20148_()).auras()) {
                fadingBurst(player, branch);
            }
            if (ModConfig.ENABLE_SOUNDS.get()) {
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                        SoundSource.PLAYERS, 0.38F, 0.72F);
            }
            return true;
        }
        PlayerVisualPreferences.Preferences preferences = PlayerVisualPreferences.get(player.m_20148_());
        // The spacing is 4 / density, rounded and never below 4: density 1 gives 4, 0.5 gives 8,
        // and 2 gives 2, which is raised back to 4.
        int interval = Math.max(AURA_INTERVAL, (int) Math.round(AURA_INTERVAL / preferences.density()));
        if (ModConfig.ENABLE_PARTICLES.get() && preferences.auras() && player.f_19797_ % interval == 0) {
            aura(player, definition.branch());
        }
        return false;
    }

    private static void aura(ServerPlayer player, SkillBranch branch) {
        ServerLevel level = player.m_284548_();
        Vec3 base = player.m_20182_();
        double phase = player.f_19797_ * 0.16;
        // Keeps the low 24 bits so colorVector sees plain RGB.
        int color = branch.color() & 0xFFFFFF;
        switch (branch) {
            case STRENGTH -> {
                // The radius pulses between 0.88 and 1.12 with sin(phase).
                ring(level, base.m_82520_(0, 0.12, 0), 1.0 + 0.12 * Math.sin(phase), 7, color, phase, 1.0F);
                level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.55,
                        player.m_20189_(), 2, 0.42, 0.28, 0.42, 0.01);
            }
            case DEFENSE -> {
                ring(level, base.m_82520_(0, 0.45, 0), 0.88, 5, color, phase, 0.88F);
                // A negative offset makes this ring turn against the lower one.
                ring(level, base.m_82520_(0, 1.28, 0), 0.72, 5, 0x00BDE6FF, -phase, 0.72F);
            }
            case SPEED -> {
                if (PlayerVisualPreferences.get(player.m_20148_()).trails()) {
                    speedTrail(level, player, color);
                }
                level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.12,
                        player.m_20189_(), 1, 0.32, 0.04, 0.32, 0.015);
            }
            case SURVIVAL -> {
                // Six points climb from 0.2 to 1.6 in steps of 0.28, each 1.05 radians further
                // round, forming a helix that turns with phase.
                for (int i = 0; i < 6; i++) {
                    double y = 0.2 + i * 0.28;
                    sendDust(level, base.m_82520_(Math.cos(phase + i * 1.05) * 0.72, y,
                            Math.sin(phase + i * 1.05) * 0.72), color, 0.82F);
                }
                // This needs f_19797_ to be a multiple of both 20 and the spacing; with spacing 8
                // that is every 40.
                if (player.f_19797_ % 20 == 0) {
                    level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.65,
                            player.m_20189_(), 1, 0.2, 0.1, 0.2, 0.0);
                }
            }
            case MINING -> {
                square(level, base.m_82520_(0, 0.1, 0), 0.92, color, phase * 0.3);
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 0.35,
                        player.m_20189_(), 2, 0.55, 0.18, 0.55, 0.025);
            }
            case NATURE -> {
                spiral(level, base, color, phase, 7, 0.82, 1.85);
                level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 0.45,
                        player.m_20189_(), 1, 0.55, 0.35, 0.55, 0.0);
            }
            case ALCHEMY -> {
                spiral(level, base, color, -phase, 7, 0.68, 1.65);
                level.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.1,
                        player.m_20189_(), 2, 0.5, 0.55, 0.5, 0.015);
            }
            case MAGIC -> {
                ring(level, base.m_82520_(0, 0.38, 0), 0.92, 6, color, phase, 0.82F);
                ring(level, base.m_82520_(0, 1.55, 0), 0.72, 6, 0x0064E9FF, -phase * 1.35, 0.68F);
                level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 1, 0.45, 0.55, 0.45, 0.02);
            }
            case SUMMONING -> {
                ring(level, base.m_82520_(0, 0.28, 0), 1.05, 7, color, -phase, 0.9F);
                level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 0.75,
                        player.m_20189_(), 2, 0.62, 0.55, 0.62, 0.01);
            }
            case DIMENSIONS -> {
                verticalLoop(level, base.m_82520_(0, 1.0, 0), color, phase);
                level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 2, 0.5, 0.72, 0.5, 0.02);
            }
            case TECHNOLOGY -> {
                // The lower square's rotation is fixed at π/4, so only the upper one turns.
                square(level, base.m_82520_(0, 0.18, 0), 1.02, color, Math.PI / 4.0);
                square(level, base.m_82520_(0, 1.25, 0), 0.62, 0x0065E9FF, -phase * 0.25);
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 2, 0.5, 0.65, 0.5, 0.04);
            }
            case LEGENDARY -> {
                ring(level, base.m_82520_(0, 0.14, 0), 1.28, 8, color, phase, 1.08F);
                ring(level, base.m_82520_(0, 2.08, 0), 0.62, 7, 0x00D95CFF, -phase, 0.82F);
                level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.1,
                        player.m_20189_(), 2, 0.58, 0.8, 0.58, 0.015);
            }
            default -> {
            }
        }
    }

    /**
     * Below the 0.002 movement threshold, a small ring replaces the trail. Otherwise seven points
     * run along backward, the movement scaled by -1.0, each i*0.28 further back and i*0.08 higher,
     * alternating 0.22 to one side for even i and to the other for odd i.
     */
    private static void speedTrail(ServerLevel level, ServerPlayer player, int color) {
        Vec3 movement = player.m_20184_().m_82542_(1.0, 0.0, 1.0);
        if (movement.m_82556_() < 0.002) {
            ring(level, player.m_20182_().m_82520_(0, 0.12, 0), 0.78, 5, color, player.f_19797_ * 0.2, 0.72F);
            return;
        }
        Vec3 backward = movement.m_82541_().m_82490_(-1.0);
        for (int i = 1; i <= 7; i++) {
            double side = (i % 2 == 0 ? 1 : -1) * 0.22;
            Vec3 perpendicular = new Vec3(-backward.f_82481_, 0.0, backward.f_82479_).m_82490_(side);
            sendDust(level, player.m_20182_().m_82520_(0, 0.15 + i * 0.08, 0)
                    .m_82549_(backward.m_82490_(i * 0.28)).m_82549_(perpendicular), color, 0.72F);
        }
    }

    /**
     * Angles are evenly spaced from offset, so 4 points at offset 0 sit at 0, π/2, π and 3π/2. The
     * middle coordinate offset stays 0.0.
     */
    private static void ring(ServerLevel level, Vec3 center, double radius, int points, int color, double offset, float size) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points + offset;
            sendDust(level, center.m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius), color, size);
        }
    }

    /**
     * Points alternate between the full radius and 72% of it: four corners with pinched midpoints,
     * e.g. 1.0, 0.72, 1.0 for radius 1.
     */
    private static void square(ServerLevel level, Vec3 center, double radius, int color, double rotation) {
        for (int i = 0; i < 8; i++) {
            double angle = rotation + Math.PI * 2.0 * i / 8.0;
            double scale = i % 2 == 0 ? radius : radius * 0.72;
            sendDust(level, center.m_82520_(Math.cos(angle) * scale, 0.0, Math.sin(angle) * scale), color, 0.82F);
        }
    }

    /**
     * t runs from 0 to 1, so heights go from 0.15 to 0.15 + height while the angle sweeps 3.5π; 7
     * points with height 1.85 top out at 2.0. The divisor points - 1 needs at least two points.
     */
    private static void spiral(ServerLevel level, Vec3 base, int color, double phase, int points, double radius, double height) {
        for (int i = 0; i < points; i++) {
            double t = (double) i / (points - 1);
            double angle = phase + t * Math.PI * 3.5;
            sendDust(level, base.m_82520_(Math.cos(angle) * radius, 0.15 + t * height, Math.sin(angle) * radius), color, 0.78F);
        }
    }

    /**
     * side is look with its components swapped and one negated, which is perpendicular to it. The
     * nine points trace a loop 0.82 wide along side and 1.05 tall, and look turns at 0.17 times
     * phase.
     */
    private static void verticalLoop(ServerLevel level, Vec3 center, int color, double phase) {
        Vec3 look = new Vec3(Math.cos(phase * 0.17), 0.0, Math.sin(phase * 0.17));
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        for (int i = 0; i < 9; i++) {
            double angle = Math.PI * 2.0 * i / 9.0 + phase;
            Vec3 point = center.m_82549_(side.m_82490_(Math.cos(angle) * 0.82)).m_82520_(0, Math.sin(angle) * 1.05, 0);
            sendDust(level, point, color, 0.85F);
        }
    }

    /**
     * Three ten-point rings, 0.72 apart in height, widen from 0.85 to 1.21, and each is rotated
     * 0.35 radians past the one below.
     */
    private static void burst(ServerPlayer player, SkillBranch branch) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0, 0.18, 0);
        for (int layer = 0; layer < 3; layer++) {
            ring(level, center.m_82520_(0, layer * 0.72, 0), 0.85 + layer * 0.18, 10,
                    branch.color() & 0xFFFFFF, layer * 0.35, 1.0F);
        }
    }

    private static void fadingBurst(ServerPlayer player, SkillBranch branch) {
        ring(player.m_284548_(), player.m_20182_().m_82520_(0, 0.45, 0), 1.25, 12,
                branch.color() & 0xFFFFFF, 0.0, 0.68F);
    }

    private static void sendDust(ServerLevel level, Vec3 point, int color, float size) {
        level.m_8767_(new DustParticleOptions(colorVector(color), size),
                point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Shifts out each byte and divides by 255; 0xFF8000 gives (1.0, about 0.502, 0.0).
     */
    private static Vector3f colorVector(int rgb) {
        return new Vector3f(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
    }

    /**
     * A switch expression over an enum with no default must cover every constant, so a new
     * SkillBranch value will not compile until it gets a sound here.
     */
    private static SoundEvent activationSound(SkillBranch branch) {
        return switch (branch) {
            case STRENGTH -> SoundEvents.f_11668_;
            case DEFENSE -> SoundEvents.f_11739_;
            case SPEED -> SoundEvents.f_11932_;
            case SURVIVAL -> SoundEvents.f_12513_;
            case MINING -> SoundEvents.f_276532_;
            case NATURE -> SoundEvents.f_144074_;
            case ALCHEMY -> SoundEvents.f_11772_;
            case MAGIC -> SoundEvents.f_11862_;
            case SUMMONING -> SoundEvents.f_215740_;
            case DIMENSIONS -> SoundEvents.f_12288_;
            case TECHNOLOGY -> SoundEvents.f_11736_;
            case LEGENDARY -> SoundEvents.f_11860_;
        };
    }
}
