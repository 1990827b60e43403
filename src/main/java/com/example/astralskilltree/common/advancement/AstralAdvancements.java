/*
 * Grants this mod's advancements from gameplay hooks: callers report a learned skill, an ability
 * activation, a first point or a kill. Each hook tests its condition against the player's
 * PlayerSkillData and then calls award. Every award goes through awardSingle, which looks the
 * advancement up under the astral_skill_tree namespace and completes all of its criteria. The root
 * advancement is granted on every call, before the specific one.
 */
package com.example.astralskilltree.common.advancement;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillNodeType;
import com.example.astralskilltree.common.skill.SkillRegistry;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Programmatically awards the Astral advancement criteria. */
public final class AstralAdvancements {
    /**
     * Each constant is the path of an advancement id in the astral_skill_tree namespace and is
     * passed to award.
     */
    public static final String ROOT = "root";
    public static final String FIRST_POINT = "first_point";
    public static final String LEGENDARY_SKILL = "legendary_skill";
    public static final String COMPLETE_BRANCH = "complete_branch";
    public static final String BOSS_ABILITY = "boss_ability";
    public static final String FLAWLESS_HUNTER = "flawless_hunter";
    public static final String HYBRID_BUILD = "hybrid_build";
    public static final String ABILITY_MASTERY = "ability_mastery";

    public static void firstPoint(ServerPlayer player) { award(player, FIRST_POINT); }

    public static void learned(ServerPlayer player, PlayerSkillData data, SkillDefinition learned) {
        award(player, ROOT);
        if (learned.type() == SkillNodeType.LEGENDARY || learned.branch() == SkillBranch.LEGENDARY) {
            award(player, LEGENDARY_SKILL);
        }
        // A branch counts as complete when each of its skills is either owned or has an owned
        // conflicting skill, so mutually exclusive picks do not block it; e.g. if B conflicts with
        // A and A is owned, B passes.
        boolean complete = SkillRegistry.all().stream()
                .filter(skill -> skill.branch() == learned.branch())
                .allMatch(skill -> data.hasSkill(skill.id())
                        || skill.requirements().conflictingSkills().stream().anyMatch(data::hasSkill));
        if (complete) award(player, COMPLETE_BRANCH);

        EnumSet<SkillBranch> branches = EnumSet.noneOf(SkillBranch.class);
        boolean hybrid = false;
        // Ids no longer in SkillRegistry are skipped. HYBRID_BUILD needs owned skills in at least
        // four distinct branches plus at least one HYBRID node, so three branches with a hybrid
        // node is not enough.
        for (var id : data.ranks().keySet()) {
            SkillDefinition owned = SkillRegistry.get(id);
            if (owned == null) continue;
            branches.add(owned.branch());
            hybrid |= owned.type() == SkillNodeType.HYBRID;
        }
        if (branches.size() >= 4 && hybrid) award(player, HYBRID_BUILD);
    }

    public static void abilityActivated(ServerPlayer player, PlayerSkillData data) {
        award(player, ROOT);
        // Order does not matter and extra families are allowed, but all six names must have been
        // recorded.
        if (data.activatedAbilityFamilies().containsAll(Set.of(
                "projectile", "mobility", "area", "summoning", "transformation", "utility"))) {
            award(player, ABILITY_MASTERY);
        }
    }

    public static void killed(ServerPlayer player, PlayerSkillData data, LivingEntity killed, boolean boss) {
        long now = player.m_9236_().m_46467_();
        // Long.MIN_VALUE marks that no ability was activated yet. That check must come first,
        // because now minus Long.MIN_VALUE overflows to a negative number that would pass the 120
        // limit. An activation at 1000 and a boss kill at 1100 gives 100, which awards.
        if (boss && data.lastAbilityActivationTick() != Long.MIN_VALUE
                && now - data.lastAbilityActivationTick() <= 120L) award(player, BOSS_ABILITY);
        // Only kills where killed.m_21233_() is at least 50 count. A player never damaged
        // (Long.MIN_VALUE) qualifies; otherwise at least 600 must separate the last damage from
        // now, e.g. damage at 400 and a kill at 1000.
        if (killed.m_21233_() >= 50.0F && (data.lastDamageTick() == Long.MIN_VALUE
                || now - data.lastDamageTick() >= 600L)) award(player, FLAWLESS_HUNTER);
    }

    public static void award(ServerPlayer player, String path) {
        // Skipping the second call when path is ROOT avoids running the root's grant twice.
        awardSingle(player, ROOT);
        if (!ROOT.equals(path)) awardSingle(player, path);
    }

    /** Grants every remaining criterion of the named advancement, if it exists. */
    private static void awardSingle(ServerPlayer player, String path) {
        Advancement advancement = player.m_9236_().m_7654_().m_129889_()
                .m_136041_(new ResourceLocation("astral_skill_tree", path));
        // An advancement that cannot be found is ignored, so an undefined path grants nothing.
        if (advancement == null) return;
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    private AstralAdvancements() {}
}
