/*
 * Runs the server side of the skill tree: learning, refunding, saved builds, resets, admin unlocks
 * and activating abilities. Each action checks the player, the SkillRegistry definition and
 * ModConfig limits, then changes the PlayerSkillData from PlayerSkillProvider, and failures send a
 * SkillActionResultPacket via fail or success. Any change to ranks is followed by
 * reapplyAttributeModifiers and then synchronize, so attribute bonuses and the client copy both
 * reflect the new ranks. activate charges mana and souls, runs applyActiveEffect (which picks the
 * effect by its type string) and refunds the costs if nothing applied. The rest are helpers for
 * mana, costs, targeting, teleport search, items and particles.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.ability.AbilityScaling;
import com.example.astralskilltree.common.ability.TransformationEffects;
import com.example.astralskilltree.common.advancement.AstralAdvancements;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.network.AbilityFeedbackPacket;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.SkillActionResultPacket;
import com.example.astralskilltree.network.SyncSkillCatalogPacket;
import com.example.astralskilltree.network.SyncSkillDataPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Holds only static members; the private constructor at the bottom keeps it from being
 * instantiated.
 */
public final class SkillManager {
    /**
     * Fixed modifier ids let reapplyAttributeModifiers remove exactly the modifier it added on the
     * last call before adding a new one, so repeated calls replace bonuses instead of stacking
     * them.
     */
    private static final UUID HEALTH_MODIFIER = UUID.fromString("7b10d151-4918-4dc0-b5c6-28f739edca01");
    private static final UUID DAMAGE_MODIFIER = UUID.fromString("7b10d151-4918-4dc0-b5c6-28f739edca02");
    private static final UUID SPEED_MODIFIER = UUID.fromString("7b10d151-4918-4dc0-b5c6-28f739edca03");
    private static final UUID ATTACK_SPEED_MODIFIER = UUID.fromString("7b10d151-4918-4dc0-b5c6-28f739edca04");

    /**
     * Checks run in a fixed order and nothing in the data changes until spendPoints succeeds, so
     * every earlier failure leaves the player untouched. upgradeRequest only adds the "learn
     * first" failure; an ordinary request on an owned skill still upgrades it.
     */
    public static ActionResult learn(ServerPlayer player, ResourceLocation skillId, boolean upgradeRequest) {
        if (!player.m_6084_() || player.m_5833_()) {
            return fail(player, "message.astral_skill_tree.player_unavailable");
        }
        SkillDefinition definition = SkillRegistry.get(skillId);
        if (definition == null) {
            return fail(player, "message.astral_skill_tree.unknown_skill");
        }
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) {
            return fail(player, "message.astral_skill_tree.data_unavailable");
        }
        // Branch limits are skipped when the config allows every branch or the archetype is
        // HYBRID; otherwise the archetype must prefer the skill's branch.
        if (!ModConfig.ALLOW_ALL_BRANCHES.get() && data.archetype() != Archetype.HYBRID
                && !data.archetype().prefers(definition.branch())) {
            return fail(player, "message.astral_skill_tree.branch_restricted");
        }
        int rank = data.rank(skillId);
        if (upgradeRequest && rank == 0) {
            return fail(player, "message.astral_skill_tree.learn_first");
        }
        // The lower of the definition's and the config's maximum wins, e.g. maxRank 5 with a
        // config limit of 3 gives 3, so a rank-3 skill fails with max_rank.
        int maximum = Math.min(definition.maxRank(), ModConfig.MAX_SKILL_RANK.get());
        if (rank >= maximum) {
            return fail(player, "message.astral_skill_tree.max_rank");
        }
        if (!definition.hasPrerequisites(data::hasSkill)) {
            return fail(player, "message.astral_skill_tree.missing_prerequisite");
        }
        // A non-null result is itself the message key sent to the client.
        String requirementFailure = definition.requirements().failureKey(player, data);
        if (requirementFailure != null) {
            return fail(player, requirementFailure);
        }

        // The cost is worked out only after all checks pass, and spendPoints is the single step
        // that can still fail after validation.
        int cost = effectiveCost(definition, data);
        if (!data.spendPoints(cost)) {
            return fail(player, "message.astral_skill_tree.not_enough_points");
        }
        // Called only after points have actually been spent.
        data.lockArchetype();
        data.setRank(skillId, rank + 1);
        // The learned record, the advancement hook and the ability slot apply only on the first
        // rank (rank was 0 before setRank), not on upgrades.
        if (rank == 0) {
            data.recordLearned(skillId);
        }
        if (rank == 0) {
            AstralAdvancements.learned(player, data, definition);
        }
        if (rank == 0 && isActivatable(definition)) {
            data.ensureAbilityAssigned(skillId);
        }
        // Modifiers are rebuilt from the new ranks, so this must come after setRank, and
        // synchronize comes after so the client gets the final state.
        reapplyAttributeModifiers(player);
        synchronize(player);
        playFeedback(player, definition, true);
        return success(player, rank == 0
                ? "message.astral_skill_tree.learned"
                : "message.astral_skill_tree.upgraded");
    }

    /**
     * Works out the full set of skills to drop (one skill, or every learned skill in its branch),
     * adds every skill that would lose a prerequisite, then refunds their cost times rank in one
     * call.
     */
    public static ActionResult refund(ServerPlayer player, ResourceLocation skillId, boolean wholeBranch) {
        if (!player.m_6084_() || player.m_5833_()) {
            return fail(player, "message.astral_skill_tree.player_unavailable");
        }
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        SkillDefinition selected = SkillRegistry.get(skillId);
        if (data == null) {
            return fail(player, "message.astral_skill_tree.data_unavailable");
        }
        if (selected == null || !data.hasSkill(skillId)) {
            return fail(player, "message.astral_skill_tree.not_learned");
        }

        // For a whole branch, every learned skill whose branch matches the selected one's branch
        // is queued, not just the selected skill.
        Set<ResourceLocation> removed = new HashSet<>();
        if (wholeBranch) {
            SkillRegistry.all().stream()
                    .filter(definition -> definition.branch() == selected.branch())
                    .map(SkillDefinition::id)
                    .filter(data::hasSkill)
                    .forEach(removed::add);
        } else {
            removed.add(skillId);
        }
        // Repeats until a full pass adds nothing, because dropping one skill can strip the
        // prerequisite of another; e.g. removing A drops B (needs A) in one pass and C (needs B)
        // in the same or the next pass.
        boolean changed;
        do {
            changed = false;
            for (SkillDefinition definition : SkillRegistry.all()) {
                if (!data.hasSkill(definition.id()) || removed.contains(definition.id())) {
                    continue;
                }
                // A remaining skill is kept only if each prerequisite is both still held and not
                // queued for removal; changed is set only when add actually inserts something new.
                if (!definition.hasPrerequisites(required -> data.hasSkill(required) && !removed.contains(required))) {
                    changed |= removed.add(definition.id());
                }
            }
        } while (changed);

        int refund = 0;
        for (ResourceLocation id : removed) {
            SkillDefinition definition = SkillRegistry.get(id);
            if (definition != null) {
                // Each removed skill is worth its effective cost times its current rank,
                // recomputed with the player's current archetype.
                refund += effectiveCost(definition, data) * data.rank(id);
            }
        }
        // The refund never exceeds the points recorded as spent.
        refund = Math.min(refund, data.spentPoints());
        data.removeSkillsAndRefund(removed, refund);
        // The loadout is reconciled after removal so refunded abilities leave the ability bar.
        reconcileAbilityLoadout(data);
        reapplyAttributeModifiers(player);
        synchronize(player);
        return success(player, wholeBranch
                ? "message.astral_skill_tree.branch_refunded"
                : "message.astral_skill_tree.skill_refunded");
    }

    /**
     * Has no alive check; whether the slot number is accepted is decided by saveBuild in the data.
     */
    public static ActionResult saveBuild(ServerPlayer player, int slot) {
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) {
            return fail(player, "message.astral_skill_tree.data_unavailable");
        }
        if (!data.saveBuild(slot)) {
            return fail(player, "message.astral_skill_tree.invalid_build_slot");
        }
        synchronize(player);
        return success(player, "message.astral_skill_tree.build_saved");
    }

    /**
     * Validates a saved build in two passes: the first checks each entry's rank range and branch
     * and sums its cost, the second checks requirements against the build itself, since
     * prerequisites and conflicts must be satisfied by what the build will contain, not by the
     * current ranks.
     */
    public static ActionResult loadBuild(ServerPlayer player, int slot) {
        if (!player.m_6084_() || player.m_5833_()) {
            return fail(player, "message.astral_skill_tree.player_unavailable");
        }
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) {
            return fail(player, "message.astral_skill_tree.data_unavailable");
        }
        Map<ResourceLocation, Integer> build = data.savedBuild(slot);
        if (build.isEmpty()) {
            return fail(player, "message.astral_skill_tree.empty_build_slot");
        }
        Map<ResourceLocation, Integer> validated = new HashMap<>();
        // Summed as a long so large costs are caught by the overflow check before the cast; e.g.
        // cost 3 at rank 5 adds 15.
        long spent = 0L;
        for (Map.Entry<ResourceLocation, Integer> entry : build.entrySet()) {
            SkillDefinition definition = SkillRegistry.get(entry.getKey());
            // An unknown skill id or a rank outside 1..maximum rejects the whole build.
            if (definition == null
                    || entry.getValue() < 1
                    || entry.getValue() > Math.min(definition.maxRank(), ModConfig.MAX_SKILL_RANK.get())) {
                return fail(player, "message.astral_skill_tree.build_invalid");
            }
            if (!ModConfig.ALLOW_ALL_BRANCHES.get()
                    && data.archetype() != Archetype.HYBRID
                    && !data.archetype().prefers(definition.branch())) {
                return fail(player, "message.astral_skill_tree.branch_restricted");
            }
            validated.put(entry.getKey(), entry.getValue());
            spent += (long) effectiveCost(definition, data) * entry.getValue();
        }
        for (ResourceLocation id : validated.keySet()) {
            SkillDefinition definition = SkillRegistry.get(id);
            SkillRequirements requirements = definition.requirements();
            // Counts as missing only when the definition names an advancement and the config
            // demands advancements; then either the server lacks that advancement or the player
            // has not completed it.
            boolean advancementMissing = requirements.advancement() != null
                    && ModConfig.REQUIRE_ADVANCEMENTS.get()
                    && (player.m_284548_().m_7654_().m_129889_().m_136041_(requirements.advancement()) == null
                    || !player.m_8960_().m_135996_(
                    player.m_284548_().m_7654_().m_129889_().m_136041_(requirements.advancement())).m_8193_());
            // Prerequisites and conflicts are judged against the validated build map, while level,
            // dimensions and bosses are judged against the player's current progress.
            if (!definition.hasPrerequisites(required -> validated.getOrDefault(required, 0) > 0)
                    || player.f_36078_ < requirements.minPlayerLevel()
                    || advancementMissing
                    || !data.visitedDimensions().containsAll(requirements.visitedDimensions())
                    || !data.defeatedBosses().containsAll(requirements.defeatedBosses())
                    || requirements.conflictingSkills().stream().anyMatch(conflict -> validated.getOrDefault(conflict, 0) > 0)) {
                return fail(player, "message.astral_skill_tree.build_requirements_changed");
            }
        }
        // A total above Integer.MAX_VALUE fails before the cast; otherwise applySkillBuild decides
        // whether the points cover the build.
        if (spent > Integer.MAX_VALUE || !data.applySkillBuild(validated, (int) spent)) {
            return fail(player, "message.astral_skill_tree.build_too_expensive");
        }
        data.lockArchetype();
        reconcileAbilityLoadout(data);
        reapplyAttributeModifiers(player);
        synchronize(player);
        return success(player, "message.astral_skill_tree.build_loaded");
    }

    /**
     * Bypasses every check and spends no points; the rank becomes at least 1, so a higher existing
     * rank is kept. It sends no result packet, and returns SUCCESS even when the player has no
     * skill data.
     */
    public static ActionResult unlockAdministrative(ServerPlayer player, ResourceLocation skillId) {
        SkillDefinition definition = SkillRegistry.get(skillId);
        if (definition == null) {
            return ActionResult.UNKNOWN_SKILL;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            data.setRank(skillId, Math.max(1, data.rank(skillId)));
            if (isActivatable(definition)) {
                data.ensureAbilityAssigned(skillId);
            }
        });
        reapplyAttributeModifiers(player);
        synchronize(player);
        return ActionResult.SUCCESS;
    }

    /**
     * Sets every registered skill to its capped maximum and returns how many were raised; a rank
     * already above the cap is lowered to it and not counted, e.g. cap 3 and rank 4 becomes 3 with
     * no count.
     */
    public static int unlockAllAdministrative(ServerPlayer player) {
        // A one-element array so the lambda can change the count.
        int[] changed = {0};
        PlayerSkillProvider.get(player).ifPresent(data -> {
            for (SkillDefinition definition : SkillRegistry.all()) {
                int maximum = Math.min(definition.maxRank(), ModConfig.MAX_SKILL_RANK.get());
                if (data.rank(definition.id()) < maximum) {
                    changed[0]++;
                }
                data.setRank(definition.id(), maximum);
                data.recordLearned(definition.id());
            }
            reconcileAbilityLoadout(data);
        });
        reapplyAttributeModifiers(player);
        synchronize(player);
        return changed[0];
    }

    /**
     * Only the first player check is made here, unlike learn and refund.
     */
    public static ActionResult reset(ServerPlayer player) {
        if (!player.m_6084_()) {
            return fail(player, "message.astral_skill_tree.player_unavailable");
        }
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) {
            return fail(player, "message.astral_skill_tree.data_unavailable");
        }
        int cost = ModConfig.RESET_COST.get();
        // Affordable when unspent plus spent points reach the cost; summed as a long so two large
        // ints cannot overflow.
        if ((long) data.skillPoints() + data.spentPoints() < cost) {
            return fail(player, "message.astral_skill_tree.reset_cost_unavailable");
        }
        data.refundAll(cost);
        reapplyAttributeModifiers(player);
        synchronize(player);
        return success(player, "message.astral_skill_tree.reset_complete");
    }

    /**
     * Validates, charges, runs the effect, and on success records statistics, quests, advancements
     * and the cooldown before syncing. A failed effect returns both mana and souls.
     */
    public static ActionResult activate(ServerPlayer player, ResourceLocation skillId) {
        if (!player.m_6084_() || player.m_5833_()) {
            return fail(player, "message.astral_skill_tree.player_unavailable");
        }
        SkillDefinition definition = SkillRegistry.get(skillId);
        if (definition == null) {
            return fail(player, "message.astral_skill_tree.unknown_skill");
        }
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) {
            return fail(player, "message.astral_skill_tree.data_unavailable");
        }
        // A rejected request returns FAILURE without sending any message packet.
        if (!data.allowAbilityRequest(player.m_9236_().m_46467_())) {
            return ActionResult.FAILURE;
        }
        if (!data.hasSkill(skillId)) {
            return fail(player, "message.astral_skill_tree.not_learned");
        }
        if (!isActivatable(definition)) {
            return fail(player, "message.astral_skill_tree.not_active");
        }
        // The cooldown check and the cooldown set below use this same tick value.
        long now = player.m_284548_().m_46467_();
        if (data.isOnCooldown(skillId, now)) {
            return fail(player, "message.astral_skill_tree.cooldown");
        }

        int manaCost = manaCost(definition);
        if (manaCost > 0 && !data.spendMana(manaCost)) {
            return fail(player, "message.astral_skill_tree.not_enough_mana");
        }
        // If souls cannot be paid the mana already taken is given back, so neither cost is lost on
        // failure.
        int soulCost = soulCost(definition);
        if (soulCost > 0 && !data.spendSouls(soulCost)) {
            if (manaCost > 0) {
                data.refundMana(manaCost);
            }
            return fail(player, "message.astral_skill_tree.not_enough_souls");
        }

        // The begin/end pair sits in try/finally so endAbilityExecution runs even if an effect
        // throws.
        data.beginAbilityExecution();
        boolean applied;
        try {
            applied = applyActiveEffect(player, data, definition);
            // Forms count as applied even when their effect case returns false, so they are still
            // charged and start below.
            if (!applied && TransformationEffects.isForm(definition)) {
                applied = true;
            }
            int echoRank = data.rank(id("spell_echo"));
            // Spell echo repeats the effect for free only on mana-costing abilities; the chance is
            // 0.15 per rank up to 0.60, e.g. rank 2 gives 0.30 and rank 4 or more gives 0.60. The
            // repeat's result is ignored.
            if (applied && echoRank > 0 && manaCost > 0 && player.m_217043_().m_188501_() < Math.min(0.60F, 0.15F * echoRank)) {
                applyActiveEffect(player, data, definition);
                sendTrail(player.m_284548_(), player.m_20182_().m_82520_(0, 1, 0), 34, 0.75F, 0.25F, 1.0F);
            }
        } finally {
            data.endAbilityExecution();
        }
        // Costs are returned only when nothing applied, which is also when the no_valid_target
        // failure is sent.
        if (!applied && manaCost > 0) {
            data.refundMana(manaCost);
        }
        if (!applied && soulCost > 0) {
            data.addSouls(soulCost);
        }
        if (!applied) {
            return fail(player, "message.astral_skill_tree.no_valid_target");
        }

        if (TransformationEffects.isForm(definition)) {
            TransformationEffects.begin(player, data, definition, now);
        }
        // Example: mana 130 against a maximum of 100 calls addMana(-30).
        if (data.mana() > maximumMana(data)) {
            // Clamp mana down to the current capacity.
            data.addMana(maximumMana(data) - data.mana());
        }
        data.recordAbilityActivation(now);
        String family = abilityFamily(definition);
        data.recordAbilityFamily(family);
        // A skill can add to several statistics; one that is both in the summoning family and the
        // SUMMONING branch still adds summoning_casts once.
        if (family.equals("mobility")) {
            data.addStatistic("mobility_casts", 1L);
        }
        if (definition.branch() == SkillBranch.MAGIC) {
            data.addStatistic("magic_casts", 1L);
        }
        if (family.equals("summoning") || definition.branch() == SkillBranch.SUMMONING) {
            data.addStatistic("summoning_casts", 1L);
        }
        if (definition.branch() == SkillBranch.TECHNOLOGY) {
            data.addStatistic("technology_casts", 1L);
        }
        AstralAdvancements.abilityActivated(player, data);
        ArchetypeQuestManager.refresh(player, data);
        long cooldown = AbilityScaling.cooldown(definition);
        // The cooldown is stored as the absolute tick when it ends.
        data.setCooldown(skillId, now + cooldown);
        synchronize(player);
        playFeedback(player, definition, false);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AbilityFeedbackPacket(definition.major() ? 1.35F : 0.65F));
        return success(player, "message.astral_skill_tree.ability_activated");
    }

    /**
     * Runs the effect named by the definition's type string and returns whether it did anything;
     * false makes activate refund the costs. Types not listed go to BranchSkillMechanics, and
     * expression cases fall through to the final return true.
     */
    private static boolean applyActiveEffect(ServerPlayer player, PlayerSkillData data, SkillDefinition definition) {
        ServerLevel level = player.m_284548_();
        int rank = data.rank(definition.id());
        double power = AbilityScaling.power(rank);
        String effect = definition.effect().type();
        Vec3 look = player.m_20154_();
        switch (effect) {
            // Velocity is 1.35 times the horizontal look components, with the vertical part at
            // least 0.12 even when looking down.
            case "dash", "afterimage" -> {
                double scale = 1.35D;
                player.m_20334_(look.f_82479_ * scale, Math.max(0.12D, look.f_82480_ * 0.45D), look.f_82481_ * scale);
                player.f_19864_ = true;
                sendTrail(level, player.m_20182_(), 24, 0.45F, 0.78F, 1.0F);
                BranchSkillMechanics.frostwake(player, data);
                return true;
            }
            case "phase_step" -> {
                Vec3 origin = player.m_20182_();
                // Tries the farthest landing first and steps back by 0.5, e.g. rank 2 tries 6.5,
                // 6.0 ... 2.0; the landing box must pass the level check and the path may be
                // blocked for at most 1.5 blocks in a row.
                for (double distance = 4.5D + rank; distance >= 2.0D; distance -= 0.5D) {
                    Vec3 target = origin.m_82549_(look.m_82490_(distance));
                    AABB landing = player.m_20191_().m_82383_(target.m_82546_(origin));
                    if (level.m_45756_(player, landing)
                            && canPhaseThrough(player, level, look, distance, 1.5D)) {
                        player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
                        sendTrail(level, origin.m_82520_(0, 1, 0), 26, 0.35F, 0.75F, 1.0F);
                        sendTrail(level, target.m_82520_(0, 1, 0), 26, 0.70F, 0.30F, 1.0F);
                        return true;
                    }
                }
                return false;
            }
            case "blink", "rift_travel" -> {
                Vec3 origin = player.m_20182_();
                // The ternary gives rift_travel a fixed 12 and blink 7 plus rank, e.g. rank 3
                // tries 10.0 down to 1.5.
                double distance = effect.equals("rift_travel") ? 12.0D : 7.0D + rank;
                for (double d = distance; d >= 1.5D; d -= 0.5D) {
                    Vec3 target = player.m_20182_().m_82549_(look.m_82490_(d));
                    AABB box = player.m_20191_().m_82383_(target.m_82546_(player.m_20182_()));
                    if (level.m_45756_(player, box)) {
                        player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
                        sendTrail(level, target, 32, 0.70F, 0.25F, 1.0F);
                        if (effect.equals("blink")
                                && SkillSynergyRegistry.active(data, SkillSynergyRegistry.BLINK_AFTERIMAGE)) {
                            // The afterimage hits the nearest hostile around the starting point,
                            // not the arrival point.
                            LivingEntity echoTarget = nearestHostile(level, player, origin, 4.5D, null);
                            if (echoTarget != null) {
                                echoTarget.m_6469_(player.m_269291_().m_269075_(player), (float) (3.0 * power));
                                SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.BLINK_AFTERIMAGE);
                                sendTrail(level, origin.m_82520_(0, 1, 0), 30, 0.65F, 0.35F, 1.0F);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
            case "portal_memory" -> {
                // Fails unless both a dimension and a position were stored and the server still
                // has that level.
                if (data.lastPortalDimension() == null || data.lastPortalPosition() == null) {
                    return false;
                }
                ServerLevel destination = player.m_284548_().m_7654_().m_129880_(data.lastPortalDimension());
                if (destination == null) {
                    return false;
                }
                BlockPos pos = data.lastPortalPosition();
                // Look for a spot near the portal where the whole player bounding box fits.
                Vec3 safeTarget = findSafeTeleportTarget(player, destination, pos);
                if (safeTarget == null) {
                    return false;
                }
                boolean moved = player.m_264318_(destination, safeTarget.f_82479_, safeTarget.f_82480_, safeTarget.f_82481_,
                        Set.of(), player.m_146908_(), player.m_146909_());
                if (moved) {
                    sendTrail(destination, player.m_20182_(), 42, 0.55F, 0.20F, 1.0F);
                }
                return moved;
            }
            case "shockwave", "reality_fracture", "world_root" -> {
                // Radius defaults to 4 plus rank and damage to 6 times power; the shockwave
                // synergy scales them, e.g. radius 6 becomes 9.3 and damage rises by a quarter.
                double radius = definition.effect().value("radius", 4.0) + rank;
                float damage = (float) (definition.effect().value("damage", 6.0) * power);
                if (effect.equals("shockwave")
                        && SkillSynergyRegistry.active(data, SkillSynergyRegistry.COLOSSAL_SHOCKWAVE)) {
                    radius *= 1.55D;
                    damage *= 1.25F;
                    SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.COLOSSAL_SHOCKWAVE);
                }
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(radius), entity -> canAffectHostile(player, entity))) {
                    target.m_6469_(player.m_269291_().m_269075_(player), damage);
                    // Knockback points from the player to the target with strength 0.7 plus 0.1
                    // per rank, and a fixed upward 0.25.
                    Vec3 push = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(0.7D + rank * 0.1D);
                    target.m_5997_(push.f_82479_, 0.25D, push.f_82481_);
                }
                sendTrail(level, player.m_20182_(), 48, 1.0F, 0.43F, 0.12F);
                if (effect.equals("world_root")) {
                    player.m_5634_((float) (4.0 * power));
                    if (SkillSynergyRegistry.active(data, SkillSynergyRegistry.SANCTUARY_ROOT)) {
                        SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.SANCTUARY_ROOT);
                        // Copied into a final local so the lambda below can use it.
                        double sanctuaryRadius = radius;
                        // Includes the caster and players the caster counts as allied, within the
                        // same radius.
                        for (ServerPlayer ally : level.m_8795_(
                                nearby -> nearby.m_20280_(player) <= sanctuaryRadius * sanctuaryRadius
                                        && (nearby == player || player.m_7307_(nearby)))) {
                            ally.m_5634_((float) (2.0 * power));
                            ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 0, false, true, true));
                        }
                    }
                }
                if (effect.equals("reality_fracture")) {
                    // A second query after the damage pass, so only targets that still pass
                    // canAffectHostile get these effects.
                    for (LivingEntity target : level.m_6443_(LivingEntity.class,
                            player.m_20191_().m_82400_(radius), entity -> canAffectHostile(player, entity))) {
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, true, true));
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 2, false, true, true));
                    }
                }
                return true;
            }
            case "arcane_bolt" -> {
                // Picks the nearest hostile close to the look ray within 20 blocks; no target
                // means the mana is refunded.
                LivingEntity target = findLookTarget(player, 20.0D);
                if (target == null) {
                    return false;
                }
                target.m_6469_(player.m_269291_().m_269075_(player),
                        (float) (definition.effect().value("damage", 7.0) * power));
                sendTrail(level, target.m_146892_(), 30, 0.58F, 0.23F, 1.0F);
                if (SkillSynergyRegistry.active(data, SkillSynergyRegistry.FORKED_ECHO)) {
                    // The fork skips the first target and deals 65% of the bolt damage to the
                    // nearest other hostile within 7 blocks.
                    LivingEntity second = nearestHostile(level, player, target.m_20182_(), 7.0D, target);
                    if (second != null) {
                        second.m_6469_(player.m_269291_().m_269075_(player),
                                (float) (definition.effect().value("damage", 7.0) * power * 0.65D));
                        SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.FORKED_ECHO);
                        sendTrail(level, second.m_146892_(), 22, 0.35F, 0.70F, 1.0F);
                    }
                }
                return true;
            }
            case "vein_sense", "ore_echo" -> {
                int emitted = 0;
                BlockPos origin = player.m_20183_();
                // Scans a 17 by 11 by 17 box around the player and stops at 80 ores; the count
                // message is sent even when it is zero.
                for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-8, -5, -8), origin.m_7918_(8, 5, 8))) {
                    if (!isOre(level.m_8055_(pos))) {
                        continue;
                    }
                    // emitted rises whether or not particles are on, so the result and message do
                    // not depend on the particle setting.
                    if (ModConfig.ENABLE_PARTICLES.get()) {
                        visibleOreMarker(level, player, pos, emitted);
                    }
                    emitted++;
                    if (emitted >= 80) {
                        break;
                    }
                }
                player.m_5661_(Component.m_237110_("message.astral_skill_tree.ore_detected", emitted), true);
                return emitted > 0;
            }
            case "mining_speed" -> {
                int emitted = 0;
                BlockPos origin = player.m_20183_();
                // Example: rank 2 scans a 15 by 9 by 15 box and stops after 50 ores.
                int radius = 5 + rank;
                for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -4, -radius),
                        origin.m_7918_(radius, 4, radius))) {
                    if (!isOre(level.m_8055_(pos))) {
                        continue;
                    }
                    if (ModConfig.ENABLE_PARTICLES.get()) {
                        level.m_8767_(ParticleTypes.f_175830_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                                pos.m_123343_() + 0.5, 1, 0.05, 0.05, 0.05, 0.0);
                    }
                    emitted++;
                    if (emitted >= 30 + rank * 10) {
                        break;
                    }
                }
                return emitted > 0;
            }
            case "time_fracture" -> {
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(9.0), entity -> canAffectHostile(player, entity))) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 4, false, true, true));
                }
                sendTrail(level, player.m_20182_(), 64, 0.38F, 0.10F, 0.55F);
                return true;
            }
            case "ascension" -> {
                int duration = (int) definition.effect().value("duration", 200.0);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, duration, 3, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, 2, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, duration, 0, false, true, true));
                sendTrail(level, player.m_20182_(), 80, 1.0F, 0.75F, 0.16F);
                return true;
            }
            case "world_shaper" -> {
                // The centre is four blocks in the facing direction and one lower; the region is 5
                // by 2 by 5 around it.
                BlockPos center = player.m_20183_().m_5484_(player.m_6350_(), 4).m_7495_();
                int changed = 0;
                for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-2, 0, -2), center.m_7918_(2, 1, 2))) {
                    // Each block must pass the player and level permission checks and match one of
                    // two block types before it is replaced.
                    if (player.m_36326_() && level.m_7966_(player, pos)
                            && (level.m_8055_(pos).m_60713_(Blocks.f_50493_) || level.m_8055_(pos).m_60713_(Blocks.f_50546_))) {
                        level.m_46597_(pos, Blocks.f_50440_.m_49966_());
                        changed++;
                    }
                }
                return changed > 0;
            }
            case "melee_damage" -> {
                // Radius grows 0.5 per rank from 2.5; succeeds only if at least one target was
                // hit.
                double radius = 2.5D + rank * 0.5D;
                int hit = 0;
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(radius), entity -> canAffectHostile(player, entity))) {
                    target.m_6469_(player.m_269291_().m_269075_(player), (float) (3.0D * power));
                    target.m_147240_(0.65D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
                    hit++;
                }
                sendTrail(level, player.m_20182_(), 28, 1F, 0.20F, 0.08F);
                return hit > 0;
            }
            case "max_health" -> {
                // Math.max keeps the larger of the current value and 3 plus 2 per rank; the effect
                // amplifier is rank minus 1, capped at 2.
                player.m_7911_(Math.max(player.m_6103_(), 3F + rank * 2F));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100 + rank * 30, Math.min(2, rank - 1), false, true, true));
                return true;
            }
            case "movement_speed" -> {
                player.m_20334_(look.f_82479_ * (1.2D + rank * 0.18D), Math.max(0.16D, look.f_82480_ * 0.35D), look.f_82481_ * (1.2D + rank * 0.18D));
                player.f_19864_ = true;
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 50 + rank * 10, 0, false, true, true));
                sendTrail(level, player.m_20182_(), 24, 0.25F, 0.85F, 1.0F);
                return true;
            }
            case "regeneration" -> {
                // The NATURE version ages each crop by 1 plus rank up to its maximum and stops
                // after 8 plus 5 per rank crops.
                if (definition.branch() == SkillBranch.NATURE) {
                    int grown = 0;
                    for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-5, -2, -5), player.m_20183_().m_7918_(5, 2, 5))) {
                        BlockState state = level.m_8055_(pos);
                        if (!player.m_36326_() || !level.m_7966_(player, pos)
                                || !(state.m_60734_() instanceof CropBlock crop) || crop.m_52307_(state)) {
                            continue;
                        }
                        level.m_46597_(pos, crop.m_52289_(Math.min(crop.m_7419_(),
                                crop.m_52305_(state) + 1 + rank)));
                        if (++grown >= 8 + rank * 5) {
                            break;
                        }
                    }
                    // Read before healing, so being injured counts as success even if no crop
                    // grew.
                    boolean injured = player.m_21223_() < player.m_21233_();
                    player.m_5634_(1.0F + rank);
                    return grown > 0 || injured;
                }
                // Other branches heal and add food and always succeed.
                player.m_5634_(2.0F + rank * 1.5F);
                player.m_36324_().m_38707_(1 + rank, 0.5F);
                return true;
            }
            case "potion_mastery" -> {
                // Removes at most one effect: the first one found for which m_19486_ is false.
                Optional<MobEffectInstance> harmful = new ArrayList<>(player.m_21220_())
                        .stream().filter(instance -> !instance.m_19544_().m_19486_()).findFirst();
                harmful.ifPresent(instance -> player.m_21195_(instance.m_19544_()));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100 + rank * 30, Math.min(1, rank - 1), false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 200, Math.min(2, rank - 1), false, true, true));
                return true;
            }
            case "mana_capacity" -> {
                player.m_7911_(Math.max(player.m_6103_(), 2F + rank * 2F));
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(3.0D + rank), entity -> canAffectHostile(player, entity))) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, false, true, true));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, Math.min(2, rank), false, true, true));
                }
                sendTrail(level, player.m_20182_().m_82520_(0, 1, 0), 34, 0.45F, 0.15F, 1.0F);
                return true;
            }
            case "summon_mastery" -> {
                // Spawns at the block in front of the player and stores an expiry tick of now plus
                // 700 plus 250 per rank in persistent data.
                Wolf wolf = EntityType.f_20499_.m_262496_(level, player.m_20183_().m_121945_(player.m_6350_()), MobSpawnType.MOB_SUMMONED);
                if (wolf == null) {
                    return false;
                }
                wolf.m_21828_(player);
                wolf.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 900, Math.min(2, rank - 1), false, true, true));
                wolf.getPersistentData().m_128356_("AstralExpires", level.m_46467_() + 700L + rank * 250L);
                return true;
            }
            case "dimensional_resistance" -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 240 + rank * 60, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 240 + rank * 60, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120 + rank * 30, Math.min(2, rank - 1), false, true, true));
                return true;
            }
            case "astral_power" -> {
                int hit = 0;
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(5.0D + rank), entity -> canAffectHostile(player, entity))) {
                    target.m_6469_(player.m_269291_().m_269075_(player), (float) (4.0 * power));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 160, 0, false, true, true));
                    hit++;
                }
                boolean injured = player.m_21223_() < player.m_21233_();
                player.m_5634_(2.0F * rank);
                sendTrail(level, player.m_20182_().m_82520_(0, 1, 0), 60, 1.0F, 0.75F, 0.20F);
                return hit > 0 || injured;
            }
            case "last_stand" -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 160 + rank * 40, Math.min(3, rank), false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 160, Math.min(3, rank), false, true, true));
                return true;
            }
            case "harvest_chain" -> {
                int harvested = 0;
                BlockPos origin = player.m_20183_();
                int radius = 3 + rank;
                for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-radius, -2, -radius),
                        origin.m_7918_(radius, 2, radius))) {
                    BlockState state = level.m_8055_(pos);
                    // Only crops for which m_52307_ holds are taken, the opposite of the
                    // regeneration case; each is broken and reset to age 0, up to 12 plus 8 per
                    // rank.
                    if (!player.m_36326_() || !level.m_7966_(player, pos)
                            || !(state.m_60734_() instanceof CropBlock crop) || !crop.m_52307_(state)) {
                        continue;
                    }
                    level.m_46953_(pos, true, player);
                    level.m_46597_(pos, crop.m_52289_(0));
                    if (++harvested >= 12 + rank * 8) {
                        break;
                    }
                }
                return harvested > 0;
            }
            case "emergency_crafting", "portable_workshop" -> {
                BlockPos accessPosition = player.m_20183_();
                // The menu stays valid only for the player who opened it while both player checks
                // pass; success means a menu id came back.
                return player.m_5893_(new SimpleMenuProvider(
                        (containerId, inventory, owner) -> new CraftingMenu(
                                containerId, inventory, ContainerLevelAccess.m_39289_(level, accessPosition)) {
                            @Override
                            public boolean m_6875_(Player menuPlayer) {
                                return menuPlayer == owner && menuPlayer.m_6084_() && !menuPlayer.m_5833_();
                            }
                        },
                        Component.m_237115_("container.astral_skill_tree.portable_workshop"))).isPresent();
            }
            case "item_compression" -> {
                return compressInventory(player, rank);
            }
            case "transmutation" -> {
                return transmuteHeldItem(player, rank);
            }
            case "emergency_potion" -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 180 + rank * 40, Math.min(2, rank - 1), false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 180, Math.min(3, rank), false, true, true));
                player.m_21195_(MobEffects.f_19614_);
                player.m_21195_(MobEffects.f_19615_);
                return true;
            }
            case "bone_servant" -> {
                SnowGolem servant = EntityType.f_20528_.m_262496_(level, player.m_20183_().m_121945_(player.m_6350_()), MobSpawnType.MOB_SUMMONED);
                if (servant == null) {
                    return false;
                }
                servant.m_6593_(Component.m_237115_("entity.astral_skill_tree.bone_servant"));
                servant.m_20340_(true);
                // Expiry is now plus 1200 plus 400 per rank.
                servant.getPersistentData().m_128356_("AstralExpires", level.m_46467_() + 1_200L + rank * 400L);
                return true;
            }
            case "army_of_one" -> {
                int spawned = 0;
                // Spawns 2 plus 2 per rank wolves in rows of three; e.g. rank 2 gives 6 at x
                // offsets -1, 0, 1 and z offsets -1 and 0, and higher ranks add rows further along
                // z.
                for (int i = 0; i < 2 + rank * 2; i++) {
                    BlockPos pos = player.m_20183_().m_7918_(i % 3 - 1, 0, i / 3 - 1);
                    Wolf wolf = EntityType.f_20499_.m_262496_(level, pos, MobSpawnType.MOB_SUMMONED);
                    if (wolf != null) {
                        wolf.m_21828_(player);
                        wolf.m_6593_(Component.m_237115_("entity.astral_skill_tree.astral_guardian"));
                        wolf.getPersistentData().m_128356_("AstralExpires", level.m_46467_() + 900L + rank * 300L);
                        spawned++;
                    }
                }
                return spawned > 0;
            }
            // An expression case, so it falls out of the switch to the return true below.
            case "inventory_magnet" -> magnetItems(player, 8.0);
            default -> {
                return BranchSkillMechanics.activate(player, data, definition);
            }
        }
        return true;
    }

    /**
     * Only effects with a positive cooldown can be activated.
     */
    public static boolean isActivatable(SkillDefinition definition) {
        if (definition.effect().cooldownTicks() <= 0) {
            return false;
        }
        // These two effect types are never activated from the ability bar.
        return !definition.effect().type().equals("cheat_death")
                && !definition.effect().type().equals("void_survivor");
    }

    /**
     * The first matching test wins, so order matters: forms come first, then summoning, mobility,
     * projectile and area; e.g. rift_travel is mobility, reality_fracture and world_root are area,
     * and anything else is utility.
     */
    public static String abilityFamily(SkillDefinition definition) {
        String type = definition.effect().type();
        if (TransformationEffects.isForm(definition)) {
            return "transformation";
        }
        if (type.contains("summon") || type.equals("bone_servant") || type.equals("army_of_one")) {
            return "summoning";
        }
        if (type.contains("blink") || type.contains("dash") || type.contains("step") || type.contains("travel")) {
            return "mobility";
        }
        if (type.contains("bolt") || type.contains("projectile") || type.contains("lightning")) {
            return "projectile";
        }
        if (type.contains("shockwave") || type.contains("fracture") || type.contains("root") || type.contains("nova")) {
            return "area";
        }
        return "utility";
    }

    public static int manaCost(SkillDefinition definition) {
        return manaCost(definition.effect().type());
    }

    /**
     * Only the three summoning types cost souls.
     */
    public static int soulCost(SkillDefinition definition) {
        return switch (definition.effect().type()) {
            case "bone_servant" -> 2;
            case "summon_mastery" -> 3;
            case "army_of_one" -> 5;
            default -> 0;
        };
    }

    /**
     * Effect types not listed cost no mana.
     */
    private static int manaCost(String effect) {
        return switch (effect) {
            case "blink" -> 12;
            case "arcane_bolt" -> 15;
            case "rift_travel" -> 24;
            case "time_fracture" -> 30;
            case "reality_fracture" -> 35;
            case "mana_capacity" -> 8;
            case "astral_power" -> 20;
            default -> 0;
        };
    }

    /**
     * Example: arcane_reservoir at rank 2 and mana_capacity ranks totalling 3 give 100 + 50 + (3 -
     * 2) * 10 = 160.
     */
    public static int maximumMana(PlayerSkillData data) {
        int manaRanks = 0;
        for (var entry : data.ranks().entrySet()) {
            SkillDefinition definition = SkillRegistry.get(entry.getKey());
            if (definition != null && definition.effect().type().equals("mana_capacity")) {
                manaRanks += entry.getValue();
            }
        }
        int reservoirRanks = data.rank(id("arcane_reservoir"));
        return 100 + reservoirRanks * 25 + Math.max(0, manaRanks - reservoirRanks) * 10;
    }

    public static void normalizeLoadedData(PlayerSkillData data) {
        // Bring every loaded allocation back inside the currently configured rules.
        Map<ResourceLocation, Integer> validated = new HashMap<>();
        data.ranks().forEach((id, rank) -> {
            SkillDefinition definition = SkillRegistry.get(id);
            if (definition != null) {
                // Unknown ids are dropped and each rank is clamped into 1..the capped maximum.
                validated.put(id, Math.min(Math.max(1, rank), Math.min(definition.maxRank(), ModConfig.MAX_SKILL_RANK.get())));
            }
        });
        boolean changed;
        do {
            // Drops skills missing a prerequisite or holding a present conflict, and repeats while
            // anything was removed since one removal can break another skill; entries removed
            // earlier in a pass no longer count as present.
            changed = validated.entrySet().removeIf(entry -> {
                SkillDefinition definition = SkillRegistry.get(entry.getKey());
                return !definition.hasPrerequisites(id -> validated.getOrDefault(id, 0) > 0)
                        || definition.requirements().conflictingSkills().stream()
                        .anyMatch(id -> validated.getOrDefault(id, 0) > 0);
            });
        } while (changed);

        // Charge the repaired build, but never more than the player's total point pool.
        long pool = (long) data.skillPoints() + data.spentPoints();
        long calculated = validated.entrySet().stream()
                .mapToLong(entry -> (long) effectiveCost(SkillRegistry.get(entry.getKey()), data) * entry.getValue())
                .sum();
        // The charge is the lower of the pool and the build cost, then capped to fit an int.
        data.applySkillBuild(validated, (int) Math.min(Integer.MAX_VALUE, Math.min(pool, calculated)));
        // The archetype is locked only when at least one skill survived.
        if (!validated.isEmpty()) {
            data.lockArchetype();
        }
        reconcileAbilityLoadout(data);
    }

    /**
     * First removes loadout entries that are no longer valid, then assigns each held activatable
     * skill. MAGIC sorts as -1, so it comes before every other branch; then branch ordinal, level
     * and id string give a stable order.
     */
    public static void reconcileAbilityLoadout(PlayerSkillData data) {
        data.pruneAbilityLoadout(id -> {
            SkillDefinition definition = SkillRegistry.get(id);
            return definition != null && data.hasSkill(id) && isActivatable(definition);
        });
        SkillRegistry.all().stream()
                .filter(definition -> data.hasSkill(definition.id()) && isActivatable(definition))
                .sorted(Comparator
                        .comparingInt((SkillDefinition definition) ->
                                definition.branch() == SkillBranch.MAGIC ? -1 : definition.branch().ordinal())
                        .thenComparingInt(SkillDefinition::level)
                        .thenComparing(definition -> definition.id().toString()))
                .forEach(definition -> data.ensureAbilityAssigned(definition.id()));
    }

    /**
     * Records every advancement that any definition names; when the config does not require
     * advancements each one is recorded without checking progress.
     */
    public static void refreshAdvancementRequirements(ServerPlayer player, PlayerSkillData data) {
        SkillRegistry.all().stream()
                .map(definition -> definition.requirements().advancement())
                .filter(Objects::nonNull)
                .distinct()
                .forEach(advancementId -> {
                    Advancement advancement = player.m_284548_().m_7654_().m_129889_().m_136041_(advancementId);
                    if (!ModConfig.REQUIRE_ADVANCEMENTS.get()
                            || (advancement != null && player.m_8960_().m_135996_(advancement).m_8193_())) {
                        data.recordAdvancement(advancementId);
                    }
                });
        // The dragon boss is recorded separately whenever the player has completed this
        // advancement.
        ResourceLocation dragonAdvancementId = new ResourceLocation("minecraft", "end/kill_dragon");
        Advancement dragonAdvancement = player.m_9236_().m_7654_().m_129889_().m_136041_(dragonAdvancementId);
        if (dragonAdvancement != null && player.m_8960_().m_135996_(dragonAdvancement).m_8193_()) {
            data.recordBoss("minecraft:ender_dragon");
        }
    }

    /**
     * Each slot holding at least 9 of a listed item converts whole groups of 9, capped at 4 plus 4
     * per rank per slot; e.g. 64 items at rank 1 makes 7 blocks and leaves 1.
     */
    private static boolean compressInventory(ServerPlayer player, int rank) {
        Map<Item, Item> recipes = Map.of(
                Items.f_42416_, Items.f_41913_,
                Items.f_42417_, Items.f_41912_,
                Items.f_151052_, Items.f_151000_,
                Items.f_42413_, Items.f_42200_,
                Items.f_42451_, Items.f_42153_,
                Items.f_42534_, Items.f_41854_,
                Items.f_42415_, Items.f_41959_,
                Items.f_42616_, Items.f_42110_);
        int conversions = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            Item result = recipes.get(stack.m_41720_());
            if (result == null || stack.m_41613_() < 9) {
                continue;
            }
            // The number of blocks made per slot is capped by rank.
            int blocks = Math.min(stack.m_41613_() / 9, 4 + rank * 4);
            stack.m_41774_(blocks * 9);
            giveOrDrop(player, new ItemStack(result, blocks));
            conversions += blocks;
        }
        return conversions > 0;
    }

    /**
     * Each accepted input has a fixed cost; the output count is rank, but at least 1.
     */
    private static boolean transmuteHeldItem(ServerPlayer player, int rank) {
        ItemStack held = player.m_21205_();
        Item input = held.m_41720_();
        Item result;
        int cost;
        if (input == Items.f_42594_) { result = Items.f_42749_; cost = 8; }
        else if (input == Items.f_42583_) { result = Items.f_42454_; cost = 4; }
        else if (input == Items.f_42692_) { result = Items.f_151049_; cost = 6; }
        else if (input == Items.f_42413_) { result = Items.f_42451_; cost = 4; }
        else return false;
        if (held.m_41613_() < cost) {
            return false;
        }
        held.m_41774_(cost);
        giveOrDrop(player, new ItemStack(result, Math.max(1, rank)));
        return true;
    }

    /**
     * Searches a box swept along the look vector and widened by 2, keeping hostile candidates that
     * pass m_142582_.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestDistance = range;
        for (LivingEntity candidate : player.m_284548_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.0),
                target -> canAffectHostile(player, target) && player.m_142582_(target))) {
            // The look vector is used as a direction, so this is the distance along the ray;
            // targets behind the eye or past range are skipped.
            double along = candidate.m_146892_().m_82546_(start).m_82526_(look);
            if (along < 0 || along > range) {
                continue;
            }
            double offAxis = candidate.m_146892_().m_82557_(start.m_82549_(look.m_82490_(along)));
            // 2.25 is a squared distance, so the target's eye must be within 1.5 blocks of the
            // ray; the closest along the ray wins.
            if (offAxis < 2.25 && along < bestDistance) {
                best = candidate;
                bestDistance = along;
            }
        }
        return best;
    }

    /**
     * Returns the hostile closest to center within a cube of the given half-size, skipping
     * excluded, or null if none.
     */
    private static LivingEntity nearestHostile(ServerLevel level, ServerPlayer player, Vec3 center, double radius, LivingEntity excluded) {
        AABB area = new AABB(center, center).m_82400_(radius);
        return level.m_6443_(LivingEntity.class, area,
                        target -> target != excluded && canAffectHostile(player, target)).stream()
                .min(Comparator.comparingDouble(target -> target.m_20238_(center)))
                .orElse(null);
    }

    /**
     * Tries the portal column first, then the ring of eight blocks around it; heights are tried in
     * the order +1, 0, +2, -1, +3, so the first candidate is one block above the stored position.
     * Up to 45 positions are checked before returning null.
     */
    private static Vec3 findSafeTeleportTarget(ServerPlayer player, ServerLevel destination, BlockPos origin) {
        int[] verticalOffsets = {1, 0, 2, -1, 3};
        for (int radius = 0; radius <= 1; radius++) {
            for (int yOffset : verticalOffsets) {
                for (int xOffset = -radius; xOffset <= radius; xOffset++) {
                    for (int zOffset = -radius; zOffset <= radius; zOffset++) {
                        // At radius one only the outer ring is tried; the centre was tried at radius zero.
                        if (radius > 0 && Math.abs(xOffset) != radius && Math.abs(zOffset) != radius) {
                            continue;
                        }
                        BlockPos candidate = origin.m_7918_(xOffset, yOffset, zOffset);
                        Vec3 target = Vec3.m_82539_(candidate);
                        AABB landing = player.m_20191_().m_82383_(target.m_82546_(player.m_20182_()));
                        if (destination.m_45756_(player, landing)) {
                            return target;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Samples the player's box every 0.25 along the path; each clear sample resets the blocked
     * run, so only a continuous obstruction counts.
     */
    private static boolean canPhaseThrough(ServerPlayer player, ServerLevel level,
            Vec3 direction, double distance, double maximumBlockedDistance) {
        double blocked = 0.0D;
        for (double traveled = 0.25D; traveled < distance; traveled += 0.25D) {
            AABB sample = player.m_20191_().m_82383_(direction.m_82490_(traveled));
            if (level.m_45756_(player, sample)) {
                blocked = 0.0D;
            } else if ((blocked += 0.25D) > maximumBlockedDistance) {
                return false;
            }
        }
        return true;
    }

    /**
     * Items already within sqrt(0.4), about 0.63 blocks, of the eyes are left alone; others keep
     * 55% of their velocity plus 0.22 toward the player.
     */
    public static void magnetItems(ServerPlayer player, double radius) {
        for (ItemEntity item : player.m_284548_().m_6443_(ItemEntity.class,
                player.m_20191_().m_82400_(radius), candidate -> candidate.m_6084_() && !candidate.m_32063_())) {
            Vec3 delta = player.m_146892_().m_82546_(item.m_20182_());
            if (delta.m_82556_() > 0.4D) {
                item.m_20256_(item.m_20184_().m_82490_(0.55D).m_82549_(delta.m_82541_().m_82490_(0.22D)));
            }
        }
    }

    /**
     * The emptiness test is repeated after the insert attempt, so nothing is dropped if the stack
     * was emptied.
     */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        if (!player.m_36356_(stack) && !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Removes all four modifiers first, then sums amount times rank by effect type and adds one
     * modifier per attribute. MULTIPLY_BASE means e.g. amount 0.05 at rank 3 adds 15% of the base
     * value.
     */
    public static void reapplyAttributeModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.f_22276_, HEALTH_MODIFIER);
        removeModifier(player, Attributes.f_22281_, DAMAGE_MODIFIER);
        removeModifier(player, Attributes.f_22279_, SPEED_MODIFIER);
        removeModifier(player, Attributes.f_22283_, ATTACK_SPEED_MODIFIER);
        PlayerSkillProvider.get(player).ifPresent(data -> {
            double health = 0.0;
            double damage = 0.0;
            double speed = 0.0;
            double attackSpeed = 0.0;
            for (var entry : data.ranks().entrySet()) {
                SkillDefinition definition = SkillRegistry.get(entry.getKey());
                if (definition == null) {
                    continue;
                }
                double value = definition.effect().value("amount", 0.0) * entry.getValue();
                switch (definition.effect().type()) {
                    case "max_health", "dragon_heart" -> health += value;
                    case "melee_damage", "colossus", "astral_power" -> {
                        damage += value;
                        if (definition.effect().type().equals("colossus")) {
                            // Colossus also subtracts 45% of its damage bonus from speed.
                            speed -= value * 0.45D;
                        }
                    }
                    case "movement_speed", "sprint_momentum" -> speed += value;
                    case "kill_haste" -> attackSpeed += value;
                    default -> {
                    }
                }
            }
            addModifier(player, Attributes.f_22276_, HEALTH_MODIFIER, health);
            addModifier(player, Attributes.f_22281_, DAMAGE_MODIFIER, damage);
            addModifier(player, Attributes.f_22279_, SPEED_MODIFIER, speed);
            addModifier(player, Attributes.f_22283_, ATTACK_SPEED_MODIFIER, attackSpeed);
            // Health is clamped after a lower maximum, e.g. when a health skill was refunded.
            if (player.m_21223_() > player.m_21233_()) {
                player.m_21153_(player.m_21233_());
            }
        });
    }

    private static void removeModifier(ServerPlayer player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(id);
        }
    }

    private static void addModifier(ServerPlayer player, Attribute attribute, UUID id, double amount) {
        // Near-zero totals add nothing, so a skill-less player keeps no modifier after the
        // removals above.
        if (Math.abs(amount) < 1.0E-7D) {
            return;
        }
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) {
            instance.m_22118_(new AttributeModifier(id, "Astral Skill Tree", amount, AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }

    /**
     * A preferred branch takes one point off, but the cost never drops below 1; e.g. cost 3
     * becomes 2 and cost 1 stays 1.
     */
    public static int effectiveCost(SkillDefinition definition, PlayerSkillData data) {
        return Math.max(1, definition.cost() - (data.archetype().prefers(definition.branch()) ? 1 : 0));
    }

    /**
     * Backs up the data, then sends the saved tag plus the server's config limits to that player;
     * markProgressClean runs only after the send.
     */
    public static void synchronize(ServerPlayer player) {
        PlayerSkillProvider.get(player).ifPresent(data -> {
            PlayerSkillProvider.backup(player);
            CompoundTag synchronizedData = data.save();
            // Send the server's limits along with the player data.
            synchronizedData.m_128405_("ServerMaximumSkillRank", ModConfig.MAX_SKILL_RANK.get());
            synchronizedData.m_128379_("ServerAllowAllBranches", ModConfig.ALLOW_ALL_BRANCHES.get());
            synchronizedData.m_128405_("ServerResetCost", ModConfig.RESET_COST.get());
            synchronizedData.m_128347_("ServerCooldownMultiplier", ModConfig.COOLDOWN_MULTIPLIER.get());
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncSkillDataPacket(synchronizedData));
            data.markProgressClean();
        });
    }

    /**
     * Sends the whole registry as one packet to this player.
     */
    public static void synchronizeCatalog(ServerPlayer player) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncSkillCatalogPacket(List.copyOf(SkillRegistry.all())));
    }

    /**
     * Places the marker 1.45 to 2.11 blocks from the eye toward the ore; index % 4 staggers nearby
     * markers, e.g. index 5 sits at 1.67. An ore at the eye is skipped.
     */
    private static void visibleOreMarker(ServerLevel level, ServerPlayer player,
            BlockPos ore, int index) {
        Vec3 eye = player.m_146892_();
        Vec3 direction = Vec3.m_82512_(ore).m_82546_(eye);
        if (direction.m_82556_() < 0.001D) {
            return;
        }
        Vec3 marker = eye.m_82549_(direction.m_82541_().m_82490_(1.45D + (index % 4) * 0.22D));
        level.m_8767_(ParticleTypes.f_123810_, marker.f_82479_, marker.f_82480_, marker.f_82481_,
                1, 0.015D, 0.015D, 0.015D, 0.0D);
    }

    private static boolean isOre(BlockState state) {
        return state.m_204336_(BlockTags.f_144262_)
                || state.m_204336_(BlockTags.f_144264_)
                || state.m_204336_(BlockTags.f_144258_)
                || state.m_204336_(BlockTags.f_13043_)
                || state.m_204336_(BlockTags.f_144260_)
                || state.m_204336_(BlockTags.f_144261_)
                || state.m_204336_(BlockTags.f_144259_)
                || state.m_204336_(BlockTags.f_144263_)
                || state.m_60713_(Blocks.f_50331_)
                || state.m_60713_(Blocks.f_50722_);
    }

    /**
     * Every validated failure and success path ends by sending its message key in a result packet.
     */
    private static ActionResult fail(ServerPlayer player, String key) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SkillActionResultPacket(false, key));
        return ActionResult.FAILURE;
    }

    private static ActionResult success(ServerPlayer player, String key) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SkillActionResultPacket(true, key));
        return ActionResult.SUCCESS;
    }

    /**
     * Learning always plays its sound when sounds are on; activations skip the sound for forms.
     */
    private static void playFeedback(ServerPlayer player, SkillDefinition definition, boolean learned) {
        if (ModConfig.ENABLE_SOUNDS.get() && (learned || !TransformationEffects.isForm(definition))) {
            player.m_284548_().m_5594_(null, player.m_20183_(),
                    learned ? SoundEvents.f_12275_ : SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 0.7F, learned ? 1.5F : 1.15F);
        }
        if (ModConfig.ENABLE_PARTICLES.get()) {
            if (learned) {
                sendTrail(player.m_284548_(), player.m_20182_().m_82520_(0, 1, 0),
                        definition.major() ? 42 : 18, 0.75F, 0.48F, 1.0F);
            } else {
                playAbilityVisual(player, definition);
            }
        }
    }

    private static void playAbilityVisual(ServerPlayer player, SkillDefinition definition) {
        ServerLevel level = player.m_284548_();
        Vec3 feet = player.m_20182_().m_82520_(0, 0.12, 0);
        // The mask drops any bits above the 24 colour bits.
        int rgb = definition.branch().color() & 0x00FFFFFF;
        sendRing(level, feet, definition.major() ? 2.4 : 1.55,
                definition.major() ? 32 : 24, rgb, 1.05F);
        switch (definition.branch()) {
            case STRENGTH -> {
                sendRing(level, feet.m_82520_(0, 0.10, 0), 2.8, 28, 0xFF5A19, 1.25F);
                level.m_8767_(ParticleTypes.f_123759_,
                        feet.f_82479_, feet.f_82480_ + 0.15, feet.f_82481_, 14, 1.0, 0.12, 1.0, 0.04);
            }
            case DEFENSE -> sendShield(level, player.m_20182_().m_82520_(0, 0.20, 0), 0x62A8FF);
            case SPEED -> {
                Vec3 backward = player.m_20154_().m_82490_(-0.55D);
                // Lays 24 dust points rising from 0.25 to 1.6 blocks while trailing up to 1.43
                // blocks behind the look direction.
                for (int i = 0; i < 24; i++) {
                    double t = i / 23.0;
                    Vec3 point = player.m_20182_().m_82520_(0, 0.25 + t * 1.35, 0)
                            .m_82549_(backward.m_82490_(t * 2.6D));
                    sendDust(level, point, 0x5DE7FF, 0.85F);
                }
            }
            case SURVIVAL -> {
                sendSpiral(level, player.m_20182_(), 0xF0B85A, 26, 1.25, 1.8);
                level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 5, 0.7, 0.6, 0.7, 0.02);
            }
            case MINING -> {
                sendRing(level, feet, 2.15, 28, 0x69C8FF, 1.05F);
                level.m_8767_(ParticleTypes.f_175830_, feet.f_82479_, feet.f_82480_ + 0.25, feet.f_82481_,
                        18, 1.25, 0.25, 1.25, 0.05);
            }
            case NATURE -> {
                sendSpiral(level, player.m_20182_(), 0x63D86A, 28, 1.45, 2.0);
                level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 0.6,
                        player.m_20189_(), 14, 1.2, 0.7, 1.2, 0.02);
            }
            case ALCHEMY -> {
                sendSpiral(level, player.m_20182_(), 0xC85CFF, 30, 1.15, 2.2);
                level.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 16, 0.8, 0.9, 0.8, 0.02);
            }
            case MAGIC -> {
                sendSpiral(level, player.m_20182_(), 0x8D55FF, 36, 1.35, 2.5);
                sendRing(level, player.m_20182_().m_82520_(0, 1.05, 0), 1.1, 22, 0x62E7FF, 0.85F);
            }
            case SUMMONING -> {
                sendSpiral(level, player.m_20182_(), 0x3DE9E3, 34, 1.6, 2.1);
                level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 0.7,
                        player.m_20189_(), 12, 1.0, 0.7, 1.0, 0.015);
            }
            case DIMENSIONS -> {
                sendSpiral(level, player.m_20182_(), 0xAE4CFF, 40, 1.8, 2.6);
                level.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 20, 1.25, 0.9, 1.25, 0.30);
            }
            case TECHNOLOGY -> {
                sendRing(level, feet.m_82520_(0, 0.35, 0), 1.85, 32, 0x4FE7FF, 0.90F);
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(),
                        player.m_20186_() + 1.0, player.m_20189_(), 22, 0.9, 0.8, 0.9, 0.08);
            }
            case LEGENDARY -> {
                sendSpiral(level, player.m_20182_(), 0xFFD45A, 28, 2.0, 3.0);
                sendRing(level, player.m_20182_().m_82520_(0, 1.1, 0), 2.5, 20, 0xE35BFF, 1.3F);
                level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 8, 1.2, 1.0, 1.2, 0.025);
            }
            default -> {
            }
        }
    }

    /**
     * Three rings 0.7 apart with radii 1.15, 1.07 and 0.99.
     */
    private static void sendShield(ServerLevel level, Vec3 center, int rgb) {
        for (int layer = 0; layer < 3; layer++) {
            sendRing(level, center.m_82520_(0, layer * 0.70, 0), 1.15 - layer * 0.08, 16, rgb, 0.90F);
        }
    }

    private static void sendSpiral(ServerLevel level, Vec3 origin, int rgb, int count,
            double radius, double height) {
        // Counts are clamped into 8..48, so capped - 1 below is never zero.
        int capped = Math.min(48, Math.max(8, count));
        for (int i = 0; i < capped; i++) {
            double t = i / (double) (capped - 1);
            // Five times pi is two and a half turns; the radius shrinks from full to 35% as it
            // rises.
            double angle = t * Math.PI * 5.0;
            double currentRadius = radius * (0.35 + 0.65 * (1.0 - t));
            sendDust(level, origin.m_82520_(Math.cos(angle) * currentRadius,
                    0.15 + t * height, Math.sin(angle) * currentRadius), rgb, 0.90F);
        }
    }

    /**
     * Points are spaced evenly around a full circle; the same 8..48 clamp applies.
     */
    private static void sendRing(ServerLevel level, Vec3 center, double radius,
            int count, int rgb, float size) {
        int capped = Math.min(48, Math.max(8, count));
        for (int i = 0; i < capped; i++) {
            double angle = Math.PI * 2.0 * i / capped;
            sendDust(level, center.m_82520_(Math.cos(angle) * radius, 0,
                    Math.sin(angle) * radius), rgb, size);
        }
    }

    private static void sendDust(ServerLevel level, Vec3 point, int rgb, float size) {
        level.m_8767_(new DustParticleOptions(colorVector(rgb), size),
                point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void sendTrail(ServerLevel level, Vec3 center, int count, float r, float g, float b) {
        // Unlike rings and spirals, trails check the particle setting themselves because effect
        // cases call them directly.
        if (!ModConfig.ENABLE_PARTICLES.get()) {
            return;
        }
        int capped = AbilityScaling.particleCount(count);
        // Each float channel is scaled to 0..255 and truncated, e.g. 0.45 becomes 114, then packed
        // into one RGB int.
        int rgb = ((int) (r * 255.0F) << 16) | ((int) (g * 255.0F) << 8) | (int) (b * 255.0F);
        level.m_8767_(new DustParticleOptions(colorVector(rgb), 1.15F), center.f_82479_, center.f_82480_, center.f_82481_,
                capped, 0.7, 0.7, 0.7, 0.02);
    }

    /**
     * Unpacks the RGB int back into 0..1 channel floats.
     */
    private static Vector3f colorVector(int rgb) {
        return new Vector3f(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F,
                (rgb & 255) / 255.0F);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("astral_skill_tree", path);
    }

    /**
     * Skips the caster, targets failing m_6084_, targets allied with the player, and other players
     * when the PvP mode is DISABLED.
     */
    public static boolean canAffectHostile(ServerPlayer player, LivingEntity target) {
        return target != player
                && target.m_6084_()
                && !target.m_7307_(player)
                && (!(target instanceof Player) || ModConfig.PVP_MODE.get() != ModConfig.PvpMode.DISABLED);
    }

    private SkillManager() {
    }

    /**
     * Only unlockAdministrative returns UNKNOWN_SKILL; everything else uses SUCCESS or FAILURE.
     */
    public enum ActionResult {
        SUCCESS,
        FAILURE,
        UNKNOWN_SKILL
    }
}
