/*
 * Holds the client-side aiming state for one slotted ability and turns it into a Preview that is
 * rebuilt every tick. begin stores the slot and skill and builds a first preview, tick keeps
 * rebuilding it and spawns dust particles outlining it every few ticks, and confirm or cancel
 * clear the state, with confirm then handing the stored slot and skill to
 * ClientAbilitySlots.activate. update picks a geometry from the skill's effect type string, or
 * from branch and level for effect types containing "_mechanic_". It then delegates to helpers
 * that cast a block ray, probe for free space or just place a circle. All state is static, so only
 * one aim exists at a time.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class AbilityTargeting
{
    /**
     * Geometry category of a preview. label appends each suffix to a fixed HUD translation key
     * prefix, so a new constant needs a matching language entry.
     */
    public enum Shape
    {
        PROJECTILE("projectile"),
        TELEPORT("teleport"),
        DASH("dash"),
        SELF_AREA("area"),
        GROUND_AREA("ground"),
        SCAN("scan"),
        SUMMON("summon"),
        SELF("self");

        private final String translationSuffix;

        Shape(String translationSuffix)
        {
            this.translationSuffix = translationSuffix;
        }

        public Component label()
        {
            return Component.m_237115_("hud.astral_skill_tree.aim_shape_" + translationSuffix);
        }
    }

    /**
     * Snapshot of one aim. For pure area shapes start equals center and distance is 0. A false
     * valid makes renderWorldPreview draw in a fixed red tint. targetName is only filled by
     * projectile when an entity was locked on.
     */
    public record Preview(
        SkillDefinition definition,
        int slot,
        Shape shape,
        Vec3 start,
        Vec3 center,
        double radius,
        double distance,
        int color,
        boolean valid,
        Component targetName
    ) {}

    /**
     * slot -1 with definition null means idle. isAiming also requires preview to be non-null, and
     * update can clear preview while definition stays set.
     */
    private static int slot = -1;
    private static SkillDefinition definition;
    private static Preview preview;
    /**
     * Counts particle-eligible ticks since begin; it sets the particle cadence and the ring
     * rotation in renderWorldPreview.
     */
    private static int ticks;

    private AbilityTargeting() {}

    /**
     * Builds the preview immediately, so isAiming is already true before the next tick whenever
     * the client has a player and a level.
     */
    public static void begin(int selectedSlot, SkillDefinition selected)
    {
        slot = selectedSlot;
        definition = selected;
        ticks = 0;
        update(Minecraft.m_91087_());
    }

    public static void confirm()
    {
        // The slot and definition are copied first because cancel clears the fields; activation
        // then runs with aiming already ended.
        int selectedSlot = slot;
        SkillDefinition selected = definition;
        cancel();
        if (selected != null) ClientAbilitySlots.activate(selectedSlot, selected);
    }

    public static void cancel()
    {
        slot = -1;
        definition = null;
        preview = null;
        ticks = 0;
    }

    public static boolean isAiming()
    {
        return definition != null && preview != null;
    }

    public static int slot()
    {
        return slot;
    }

    public static Preview preview()
    {
        return preview;
    }

    /**
     * Does nothing while idle. It aborts the aim when the player or level is null, when f_91080_
     * is set, or when the liveness check on the player fails, so a stale preview never outlives
     * those conditions.
     */
    public static void tick(Minecraft minecraft)
    {
        if (definition == null) return;
        if (minecraft.f_91074_ == null
            || minecraft.f_91073_ == null
            || minecraft.f_91080_ != null
            || !minecraft.f_91074_.m_6084_())
        {
            cancel();
            return;
        }

        update(minecraft);
        // Higher density means more frequent particles, floored at every third tick: density 1.0
        // gives round(4.0) = 4, density 0.5 gives 8, and density 2.0 gives 2, which is clamped to
        // 3.
        int particleInterval =
            Math.max(3, (int)Math.round(4.0 / ClientConfig.PARTICLE_DENSITY.get()));
        // ticks only advances while a preview exists, so both the cadence and the ring rotation
        // pause while the preview is null.
        if (preview != null && ++ticks % particleInterval == 0)
        {
            renderWorldPreview(minecraft, preview);
        }
    }

    /**
     * Rebuilds the preview from the current position and look direction. The rank is floored at 1,
     * so a skill with rank 0 is previewed as rank 1; for example, blink at rank 1 gets a range of
     * 8.0.
     */
    private static void update(Minecraft minecraft)
    {
        if (definition == null
            || minecraft.f_91074_ == null
            || minecraft.f_91073_ == null)
        {
            preview = null;
            return;
        }

        PlayerSkillData data = ClientSkillState.data();
        int rank = Math.max(1, data.rank(definition.id()));
        String effect = definition.effect().type();
        // Area and dash shapes start 0.08 above this position so their particles sit just above
        // the ground, while projectile starts from the eye instead.
        Vec3 origin =
            minecraft.f_91074_.m_20182_().m_82520_(0.0, 0.08, 0.0);
        Vec3 eye = minecraft.f_91074_.m_146892_();
        // look is normalised here, and findLookTarget relies on that when it treats a dot product
        // with look as a distance along the ray.
        Vec3 look = minecraft.f_91074_.m_20154_().m_82541_();
        // Alpha is stripped from the branch colour because colorVector only reads the RGB
        // channels.
        int color =
            AstralUi.branchColor(definition.branch()) & 0x00FFFFFF;

        // Ranges and radii grow with rank where they add it. For example, phase_step at rank 3
        // tries up to 7.5 blocks, and shockwave with no configured "radius" value at rank 2 draws
        // a ring of radius 4.0 + 2 = 6.0.
        preview = switch (effect)
        {
            case "blink" ->
                teleport(minecraft, origin, look, 7.0 + rank, 0.90, color);
            case "phase_step" ->
                teleport(minecraft, origin, look, 4.5 + rank, 0.75, color);
            case "rift_travel" ->
                teleport(minecraft, origin, look, 12.0, 1.15, color);
            case "arcane_bolt" ->
                projectile(minecraft, eye, look, 20.0, 0.85, color);
            case "dash", "afterimage" ->
                directional(minecraft, origin, look, 3.0, 0.70,
                    color, Shape.DASH);
            case "movement_speed" ->
                directional(minecraft, origin, look,
                    2.6 + rank * 0.25, 0.70, color, Shape.DASH);
            case "shockwave", "world_root", "reality_fracture" ->
                area(origin, definition.effect().value("radius", 4.0)
                    + rank, color, Shape.SELF_AREA, true, null);
            case "melee_damage" ->
                area(origin, 2.5 + rank * 0.5, color, Shape.SELF_AREA,
                    true, null);
            case "time_fracture" ->
                area(origin, 9.0, color, Shape.SELF_AREA, true, null);
            case "world_shaper" ->
            {
                // Four blocks ahead of the player, one block down
                BlockPos ground = minecraft.f_91074_.m_20183_()
                    .m_5484_(minecraft.f_91074_.m_6350_(), 4).m_7495_();
                // The ground spot is lifted 0.55 and drawn as a 2.5-radius circle with a
                // trajectory line from origin.
                Vec3 center = Vec3.m_82512_(ground)
                    .m_82520_(0.0, 0.55, 0.0);
                yield trajectoryArea(origin, center, 2.5, color,
                    Shape.GROUND_AREA, true, null);
            }
            case "mana_capacity" ->
                area(origin, 3.0 + rank, color, Shape.SELF_AREA, true, null);
            case "astral_power" ->
                area(origin, 5.0 + rank, color, Shape.SELF_AREA,
                    true, null);
            case "vein_sense", "ore_echo" ->
                area(origin, 8.0, color, Shape.SCAN, true, null);
            case "mining_speed" ->
                area(origin, 5.0 + rank, color, Shape.SCAN, true, null);
            case "inventory_magnet" ->
                area(origin, 8.0, color, Shape.SCAN, true, null);
            case "bone_servant", "summon_mastery" ->
            {
                // The summon spot is one block in the facing direction, shown with a short
                // trajectory line and a 1.25 ring.
                Vec3 summonCenter =
                    Vec3.m_82539_(minecraft.f_91074_.m_20183_()
                        .m_121945_(minecraft.f_91074_.m_6350_()))
                    .m_82520_(0.0, 0.08, 0.0);
                yield trajectoryArea(origin, summonCenter, 1.25,
                    color, Shape.SUMMON, true, null);
            }
            case "army_of_one" ->
                area(origin, 3.0 + rank * 0.25, color, Shape.SUMMON,
                    true, null);
            case "portal_memory" ->
            {
                // Portal memory is only valid when both the last portal dimension and position are
                // known; otherwise the self ring is drawn in red.
                boolean valid = data.lastPortalDimension() != null
                    && data.lastPortalPosition() != null;
                yield area(origin, 1.25, color, Shape.SELF, valid,
                    null);
            }
            // Effect types containing "_mechanic_" get a branch- and level-based preview. Any
            // other unmatched type gets a small valid self ring of radius 1.25.
            default ->
            {
                if (effect.contains("_mechanic_"))
                    yield customMechanicPreview(minecraft, origin, eye, look, rank, color);
                yield area(origin, 1.25, color, Shape.SELF, true, null);
            }
        };
    }

    /**
     * Chooses a preview by the definition's branch and level. The switch expression has no
     * default, so every branch constant must keep a case here. In the SPEED case the conditional
     * binds as level == 15 ? 7.0 : (4.0 + rank), so level 8 at rank 2 gives a 6.0 dash with radius
     * 1.4.
     */
    private static Preview customMechanicPreview(Minecraft minecraft, Vec3 origin, Vec3 eye, Vec3 look, int rank, int color)
    {
        int level = definition.level();
        return switch (definition.branch())
        {
            case SPEED -> level == 13 || level == 8 || level == 15
                ? directional(minecraft, origin, look, level == 15 ? 7.0 : 4.0 + rank, 1.0 + rank * 0.2, color, Shape.DASH)
                : area(origin, 4.0 + rank, color, Shape.SELF_AREA, true, null);
            case MAGIC -> level == 13
                ? teleport(minecraft, origin, look, 8.0 + rank * 2.0, 1.0, color)
                : level == 8 ? projectile(minecraft, eye, look, 24.0, 1.0, color)
                : area(origin, 7.0 + rank, color, Shape.SELF_AREA, true, null);
            // Here TELEPORT is drawn as a ring at the player rather than a landing spot, and it is
            // valid only once a last portal position is stored.
            case DIMENSIONS -> level == 13 || level == 15
                ? area(origin, 1.4, color, Shape.TELEPORT, ClientSkillState.data().lastPortalPosition() != null, null)
                : area(origin, 6.0 + rank, color, Shape.SELF_AREA, true, null);
            case TECHNOLOGY -> level == 8
                ? area(origin, 6.0 + rank, color, Shape.SCAN, true, null)
                : level == 13 ? projectile(minecraft, eye, look, 28.0, 0.8, color)
                : area(origin, 8.0 + rank, color, Shape.SELF_AREA, true, null);
            case MINING -> area(origin, level == 15 ? 12.0 : 6.0 + rank, color, Shape.SCAN, true, null);
            case SUMMONING -> area(origin, 3.0 + rank, color, Shape.SUMMON, true, null);
            case STRENGTH -> level == 14 ? projectile(minecraft, eye, look, 24.0, 0.8, color)
                : level == 13 ? directional(minecraft, origin, look, 5.0, 2.0, color, Shape.DASH)
                : area(origin, 7.0 + rank, color, Shape.SELF_AREA, true, null);
            case DEFENSE, SURVIVAL, NATURE, ALCHEMY, LEGENDARY -> area(origin, 7.0 + rank, color, Shape.SELF_AREA, true, null);
        };
    }

    /**
     * Locks onto the nearest living entity near the look ray within range. If there is none, it
     * ends at the first solid collider hit by a block ray (fluids ignored), or at full range. The
     * preview is valid only with a locked target, so aiming at blocks alone shows red.
     */
    private static Preview projectile(
        Minecraft minecraft,
        Vec3 origin,
        Vec3 look,
        double range,
        double radius,
        int color
    )
    {
        LivingEntity target = findLookTarget(minecraft, origin, look,
            range);
        Vec3 end;
        if (target != null)
        {
            end = target.m_20182_().m_82520_(0.0, 0.08, 0.0);
        }
        else
        {
            Vec3 maximum = origin.m_82549_(look.m_82490_(range));
            HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(origin,
                maximum,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                minecraft.f_91074_));
            end = hit.m_6662_() == HitResult.Type.MISS
                ? maximum
                : hit.m_82450_();
        }

        return new Preview(definition, slot, Shape.PROJECTILE, origin,
            end, radius, origin.m_82554_(end), color,
            target != null, target == null
                ? null
                : target.m_5446_());
    }

    /**
     * Tries distances from range down to 1.5 in 0.5 steps; range 8.0 tests 8.0, 7.5, and so on
     * down to 1.5, which is 14 candidates. Candidates are measured from the player's position
     * rather than origin. If none fits, the end is shown at full range and valid is false.
     */
    private static Preview teleport(
        Minecraft minecraft,
        Vec3 origin,
        Vec3 look,
        double range,
        double radius,
        int color
    )
    {
        // Step back from the full range until the player's hitbox fits
        Vec3 landing = null;
        for (double distance = range; distance >= 1.5; distance -= 0.5)
        {
            Vec3 candidate = minecraft.f_91074_.m_20182_()
                .m_82549_(look.m_82490_(distance));
            // The current hitbox is shifted by the candidate offset, so the test covers the whole
            // body at the landing spot, not just a point.
            AABB box = minecraft.f_91074_.m_20191_().m_82383_(
                candidate.m_82546_(minecraft.f_91074_.m_20182_()));
            if (minecraft.f_91073_.m_45756_(minecraft.f_91074_, box))
            {
                landing = candidate.m_82520_(0.0, 0.08, 0.0);
                break;
            }
        }
        Vec3 end = landing == null
            ? origin.m_82549_(look.m_82490_(range))
            : landing;
        return new Preview(definition, slot, Shape.TELEPORT, origin,
            end, radius, origin.m_82554_(end), color,
            landing != null, null);
    }

    /**
     * Always valid. The block ray runs 0.60 above origin so low floor bumps do not stop it. On a
     * hit, the end is lowered by 0.50, which leaves it 0.10 above origin height.
     */
    private static Preview directional(
        Minecraft minecraft,
        Vec3 origin,
        Vec3 look,
        double range,
        double radius,
        int color,
        Shape shape
    )
    {
        Vec3 maximum = origin.m_82549_(look.m_82490_(range));
        HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(origin
            .m_82520_(0.0, 0.60, 0.0), maximum.m_82520_(0.0, 0.60, 0.0),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
            minecraft.f_91074_));
        Vec3 end = hit.m_6662_() == HitResult.Type.MISS
            ? maximum
            : hit.m_82450_().m_82520_(0.0, -0.50, 0.0);
        return new Preview(definition, slot, shape, origin, end,
            radius, origin.m_82554_(end), color, true, null);
    }

    /**
     * start and center are the same point with distance 0, so renderWorldPreview skips the
     * trajectory line and only draws the ring.
     */
    private static Preview area(
        Vec3 center,
        double radius,
        int color,
        Shape shape,
        boolean valid,
        Component targetName
    )
    {
        return new Preview(definition, slot, shape, center, center,
            radius, 0.0, color, valid, targetName);
    }

    private static Preview trajectoryArea(
        Vec3 origin,
        Vec3 center,
        double radius,
        int color,
        Shape shape,
        boolean valid,
        Component targetName
    )
    {
        return new Preview(definition, slot, shape, origin, center,
            radius, origin.m_82554_(center), color, valid,
            targetName);
    }

    /**
     * Returns the candidate nearest along the ray within 1.5 blocks of it. The search box is the
     * hitbox swept along the look vector and inflated by 2. The predicate excludes the player and
     * requires the two further checks on the candidate.
     */
    private static LivingEntity findLookTarget(
        Minecraft minecraft,
        Vec3 eye,
        Vec3 look,
        double range
    )
    {
        LivingEntity best = null;
        double bestDistance = range;
        AABB search = minecraft.f_91074_.m_20191_()
            .m_82369_(look.m_82490_(range)).m_82400_(2.0);
        for (LivingEntity candidate : minecraft.f_91073_.m_6443_(
            LivingEntity.class,
            search,
            target -> target != minecraft.f_91074_
                && target.m_6084_()
                && minecraft.f_91074_.m_142582_(target)))
        {
            // along is the projection onto the unit look vector; candidates behind the eye or
            // beyond range are skipped.
            double along = candidate.m_146892_().m_82546_(eye)
                .m_82526_(look);
            if (along < 0.0 || along > range) continue;
            // Squared distance from the look ray
            double offAxis = candidate.m_146892_().m_82557_(
                eye.m_82549_(look.m_82490_(along)));
            // 2.25 is 1.5 squared. A candidate 10 blocks ahead and 1 block off-axis has offAxis
            // 1.0 and is accepted, while one 2 blocks off has 4.0 and is rejected. Because
            // bestDistance starts at range, along must be strictly less than range.
            if (offAxis < 2.25 && along < bestDistance)
            {
                best = candidate;
                bestDistance = along;
            }
        }
        return best;
    }

    /**
     * Spawns one pass of particles: a trajectory line, a rotating ring and a centre marker. It
     * exits early when either particle config switch is off.
     */
    private static void renderWorldPreview(
        Minecraft minecraft,
        Preview value
    )
    {
        if (!ModConfig.ENABLE_PARTICLES.get()
            || !ClientConfig.SHOW_TARGETING_TRAJECTORY.get()) return;

        int color = value.valid ? value.color : 0x00F05462;
        DustParticleOptions trajectoryDust =
            new DustParticleOptions(
                colorVector(color), 0.42F);
        DustParticleOptions ringDust =
            new DustParticleOptions(
                colorVector(color), 0.36F);

        // The line is only drawn when start and center are more than 0.2 apart (0.04 squared). It
        // uses t = 2/9 to 8/9, seven points that skip both ends.
        if (value.start.m_82557_(value.center) > 0.04)
        {
            for (int i = 2; i <= 8; i++)
            {
                double t = i / 9.0;
                Vec3 point = value.start.m_165921_(value.center, t);
                minecraft.f_91073_.m_7106_(trajectoryDust,
                    point.f_82479_, point.f_82480_ + 0.06, point.f_82481_,
                    0.0, 0.0, 0.0);
            }
        }

        // 18 ring points for radius 5 or more and 14 otherwise, scaled by density with at least 6;
        // at density 0.25 and radius 3, 14 × 0.25 rounds to 4 and is raised to 6.
        int points = Math.max(6, (int)Math.round((value.radius >= 5 ? 18 : 14)
            * ClientConfig.PARTICLE_DENSITY.get()));
        // The ring turns 0.08 radians per counted tick.
        double animatedOffset = ticks * 0.08;
        for (int i = 0; i < points; i++)
        {
            double angle = 2.0 * Math.PI * i / points + animatedOffset;
            Vec3 point = value.center.m_82520_(
                Math.cos(angle) * value.radius,
                0.04,
                Math.sin(angle) * value.radius);
            minecraft.f_91073_.m_7106_(ringDust,
                point.f_82479_, point.f_82480_, point.f_82481_,
                0.0, 0.006, 0.0);
        }

        minecraft.f_91073_.m_7106_(new DustParticleOptions(
                colorVector(value.valid ? 0x00F8F4FF : 0x00FF5C69),
                0.72F),
            value.center.f_82479_, value.center.f_82480_ + 0.08, value.center.f_82481_,
            0.0, 0.01, 0.0);
    }

    /**
     * Maps the RGB channels to 0..1 floats; any alpha bits are ignored.
     */
    private static Vector3f colorVector(int rgb)
    {
        return new Vector3f(((rgb >> 16) & 0xFF) / 255.0F,
            ((rgb >> 8) & 0xFF) / 255.0F,
            (rgb & 0xFF) / 255.0F);
    }
}
