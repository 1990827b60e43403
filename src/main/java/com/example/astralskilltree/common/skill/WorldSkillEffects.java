/*
 * Applies skill effects on the server for players, reading each player's ranks from
 * PlayerSkillData. The public entry points take a ServerPlayer and its data. Most of them first
 * forward to BranchSkillMechanics and then apply their own modifiers, either to the event they
 * receive or to the player. totalRanks adds up the ranks of every owned skill that shares an
 * effect type, so a whole tree can scale one bonus. The static COMBAT map holds per-player combo
 * state: recordAttackStrength writes it before the damage event, modifyDamage reads it, and
 * clearRuntime removes it.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Holds static members only; the private constructor keeps it from being instantiated.
 */
public final class WorldSkillEffects {
    /**
     * Skill ids that are checked directly with hasSkill or rank; all are built in the
     * astral_skill_tree namespace by skill().
     */
    private static final ResourceLocation GREEN_HAND = skill("green_hand");
    private static final ResourceLocation BEAST_FRIEND = skill("beast_friend");
    private static final ResourceLocation NOMAD = skill("nomad");
    private static final ResourceLocation END_WALKER = skill("end_walker");
    private static final ResourceLocation EMERGENCY_POTION = skill("emergency_potion");
    private static final ResourceLocation SHARED_PAIN = skill("shared_pain");
    private static final ResourceLocation VOID_SURVIVOR = skill("void_survivor");
    private static final ResourceLocation BLOOD_MOMENTUM = skill("blood_momentum");
    private static final ResourceLocation SOUL_COLLECTOR = skill("soul_collector");
    private static final ResourceLocation EFFICIENT_BREWING = skill("efficient_brewing");
    private static final ResourceLocation TOXICOLOGIST = skill("toxicologist");
    private static final ResourceLocation PHILOSOPHERS_PULSE = skill("philosophers_pulse");
    private static final ResourceLocation AUTO_SMELT = skill("auto_smelt");
    private static final ResourceLocation WISP_COMPANION = skill("wisp_companion");
    private static final ResourceLocation BONE_SERVANT = skill("bone_servant");
    private static final ResourceLocation ARMY_OF_ONE = skill("army_of_one");
    private static final ResourceLocation AFTERIMAGE = skill("afterimage");
    private static final ResourceLocation INVENTORY_MAGNET = skill("inventory_magnet");
    /**
     * Keyed by player UUID and shared by every player. Entries are created lazily and stay until
     * clearRuntime removes them.
     */
    private static final Map<UUID, CombatState> COMBAT = new HashMap<>();
    /**
     * A single static flag, not a per-player one, so while it is set every nested modifyDamage
     * call skips cleave.
     */
    private static boolean cleaveGuard;

    private WorldSkillEffects() {
    }

	/**
	 * The order of the steps matters. Mana is clamped and regenerated first, so the astral top-up
	 * later sees the clamped value. rescueFromVoid runs last, after every other effect. Each
	 * periodic effect fires only when f_19797_ is a multiple of its interval on the call that
	 * checks it.
	 */
	public static void tickSecond(ServerPlayer player, PlayerSkillData data) {
		BranchSkillMechanics.tickSecond(player, data);
        int manaRanks = totalRanks(data, "mana_capacity");
        int maxMana = SkillManager.maximumMana(data);
        // Brings mana back down to the maximum if it is above it, for example after the maximum
        // has dropped, by adding a negative amount.
        if (data.mana() > maxMana) data.addMana(maxMana - data.mana());
        // Regeneration grows by 1 for every 5 mana_capacity ranks and is capped at 6. For example,
        // 12 ranks give 1 + 2 = 3, limited to the room left below the maximum.
        int regen = 1 + Math.min(5, manaRanks / 5);
        if (data.mana() < maxMana) data.addMana(Math.min(regen, maxMana - data.mana()));

        int technology = totalRanks(data, "inventory_magnet");
        int core = data.rank(INVENTORY_MAGNET);
        // The radius is 3.5 plus the core skill's rank plus 0.35 for each other technology rank,
        // capped at 12. For example, core 2 with 10 total gives 3.5 + 2 + 8 × 0.35 = 8.3.
        if (technology > 0) SkillManager.magnetItems(player, Math.min(12.0, 3.5 + core + Math.max(0, technology - core) * 0.35));
        // The same regeneration effect type is split by branch, so survival and nature ranks feed
        // different routines.
        int survival = totalRanks(data, "regeneration", SkillBranch.SURVIVAL);
        int nature = totalRanks(data, "regeneration", SkillBranch.NATURE);
        if (survival > 0) applySurvivalRhythm(player, survival);
        if (nature > 0) applyNatureNetwork(player, nature);
        if (data.hasSkill(GREEN_HAND) && player.f_19797_ % 100 == 0) growNearbyPlants(player, 2 + data.rank(GREEN_HAND) * 2);
        if (data.hasSkill(BEAST_FRIEND)) calmAnimals(player, data.rank(BEAST_FRIEND));

        // Both 60-tick effects are applied only when no block entity lies within the 11×5×11 box
        // around the player.
        if (data.hasSkill(NOMAD) && player.f_19797_ % 40 == 0 && isNomadicCamp(player)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 60, 0, false, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false, true));
        }
        int alchemy = totalRanks(data, "potion_mastery");
        // The interval shrinks by 8 ticks per rank and stops at 100. For example, 20 ranks give
        // 500 − 160 = 340, and 50 or more ranks give 100.
        if (alchemy > 0 && player.f_19797_ % Math.max(100, 500 - alchemy * 8) == 0) cleanseOneHarmfulEffect(player);
        int summoning = totalRanks(data, "summon_mastery");
        if (summoning > 0) empowerCompanions(player, summoning);
        if (data.hasSkill(WISP_COMPANION)) wispPulse(player, data.rank(WISP_COMPANION));

        int dimensional = totalRanks(data, "dimensional_resistance");
        if (dimensional > 0) applyDimensionalAttunement(player, dimensional);
        if (data.hasSkill(END_WALKER) && player.m_284548_().m_46472_().equals(Level.f_46430_)) {
            // The amplifier is 0 at rank 1 and 1 from rank 2 on.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, Math.min(1, data.rank(END_WALKER) - 1), false, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 40, 0, false, false, true));
        }
        // This is the same sum as technology above. It unlocks repair at 6 ranks. For example, 10
        // ranks give an interval of max(80, 260 − 40) = 220 and a repair amount of 1 + 10 / 15 =
        // 1.
        int technologyTier = totalRanks(data, "inventory_magnet");
        if (technologyTier >= 6 && player.f_19797_ % Math.max(80, 260 - technologyTier * 4) == 0)
            repairHeldTool(player, 1 + technologyTier / 15);
        int astral = totalRanks(data, "astral_power");
        if (astral > 0 && player.f_19797_ % Math.max(100, 300 - astral * 3) == 0) {
            // Healing is 0.25 plus 0.025 per rank, capped at 3. For example, 10 ranks heal 0.5 and
            // add up to 10 mana, never past the maximum.
            player.m_5634_(Math.min(3.0F, 0.25F + astral * 0.025F));
            data.addMana(Math.min(astral, Math.max(0, maxMana - data.mana())));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, false, false, true));
        }
        if (ModConfig.ENABLE_PARTICLES.get() && data.hasSkill(AFTERIMAGE) && player.m_20142_()) {
            // The particle count is rank + 1, capped at 4.
            player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                    Math.min(4, data.rank(AFTERIMAGE) + 1), 0.2, 0.05, 0.2, 0.01);
        }
        rescueFromVoid(player, data);
    }

    /**
     * Multipliers are applied one after another, so they compound. Cleave splashes 30% of the
     * amount as it stands after the combo and giant-slayer steps, before the End and toxicologist
     * bonuses.
     */
    public static void modifyDamage(LivingDamageEvent event, ServerPlayer attacker, PlayerSkillData data, LivingEntity target, float pvpScale) {
		BranchSkillMechanics.modifyDamage(event, attacker, data, target, pvpScale);
		CombatState state = COMBAT.computeIfAbsent(attacker.m_20148_(), ignored -> new CombatState());
        long now = attacker.m_284548_().m_46467_();
        // A hit within 45 ticks of the last one raises the combo, up to 10; a longer gap resets it
        // to 1. lastAttackTick starts at 0, so a new state almost always starts at combo 1.
        state.combo = now - state.lastAttackTick <= 45 ? Math.min(10, state.combo + 1) : 1;
        state.lastAttackTick = now;
        int melee = totalRanks(data, "melee_damage");
        if (melee > 0) {
            // The bonus is combo × melee ranks × 0.25%, capped at 30%. For example, combo 4 with
            // 10 ranks gives 0.10, so ×1.10 at pvpScale 1. The cap is reached at combo × ranks =
            // 120.
            float comboBonus = Math.min(0.30F, state.combo * melee * 0.0025F);
            event.setAmount(event.getAmount() * (1.0F + comboBonus * pvpScale));
            int giantSlayer = data.rank(skill("strength_node_11"));
            if (giantSlayer > 0 && target.m_21233_() >= 40.0F)
                event.setAmount(event.getAmount() * (1.0F + 0.08F * giantSlayer * pvpScale));
            int rupture = data.rank(skill("strength_node_7"));
            if (rupture > 0 && state.combo >= 4) target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45 + rupture * 15, 0, false, true, true));
            int cleave = data.rank(skill("strength_node_6"));
            // attackStrength was stored by recordAttackStrength when the swing began, so only
            // near-full swings splash.
            if (cleave > 0 && !cleaveGuard && state.attackStrength > 0.9F) {
                // Guards against the splash hits re-entering this handler
                cleaveGuard = true;
                try {
                    // The search box is the target's box grown by 2.2 plus 0.3 per cleave rank.
                    // The struck target is excluded, and SkillManager.canAffectHostile filters the
                    // rest.
                    List<LivingEntity> nearby = attacker.m_284548_().m_6443_(LivingEntity.class, target.m_20191_().m_82400_(2.2 + cleave * 0.3),
                            entity -> entity != target && SkillManager.canAffectHostile(attacker, entity));
                    for (LivingEntity entity : nearby) entity.m_6469_(attacker.m_269291_().m_269075_(attacker), event.getAmount() * 0.30F);
                } finally {
                    // Resetting in finally keeps cleave from staying disabled for everyone if a
                    // splash hit throws.
                    cleaveGuard = false;
                }
            }
        }
        if (data.hasSkill(END_WALKER) && (target instanceof EnderMan || target instanceof EnderDragon))
            event.setAmount(event.getAmount() * (1.0F + 0.12F * data.rank(END_WALKER) * pvpScale));
        // Applies when any active effect on the target has m_19486_ false, the same test
        // cleanseOneHarmfulEffect uses to pick effects.
        if (data.hasSkill(TOXICOLOGIST) && target.m_21220_().stream().anyMatch(effect -> !effect.m_19544_().m_19486_()))
            event.setAmount(event.getAmount() * (1.0F + 0.08F * data.rank(TOXICOLOGIST) * pvpScale));
    }

    /**
     * The steps run in order on the running amount. A dodge that zeroes the hit makes the later
     * shared-pain check fail. Emergency reduction judges the amount left after the earlier cuts.
     */
    public static void protectPlayer(LivingDamageEvent event, ServerPlayer player, PlayerSkillData data, float pvpScale) {
		BranchSkillMechanics.protectPlayer(event, player, data, pvpScale);
		int vitality = totalRanks(data, "max_health");
        if (vitality > 0) {
            float reduction = 0.0F;
            // Each matching tag adds its node's rank times a fixed rate. A source that carries
            // several of the tags collects several terms.
            if (event.getSource().m_269533_(DamageTypeTags.f_268524_)) reduction += data.rank(skill("defense_node_6")) * 0.035F;
            if (event.getSource().m_269533_(DamageTypeTags.f_268731_)) reduction += data.rank(skill("defense_node_8")) * 0.035F;
            if (event.getSource().m_269533_(DamageTypeTags.f_268581_)) reduction += data.rank(skill("defense_node_7")) * 0.06F;
            // The multiplier never drops below 0.35, so at most 65% is removed. For example,
            // defense_node_6 at rank 3 gives 0.105 and a multiplier of 0.895.
            event.setAmount(event.getAmount() * Math.max(0.35F, 1.0F - reduction * pvpScale));
        }

        int speed = totalRanks(data, "movement_speed");
        if (speed > 0 && event.getSource().m_269533_(DamageTypeTags.f_268524_)) {
            // The chance is 7% per speed_node_9 rank plus 0.2% per speed rank, capped at 35%. The
            // roll succeeds only while m_20142_ is true, and the chance is scaled by pvpScale.
            float dodgeChance = Math.min(0.35F, data.rank(skill("speed_node_9")) * 0.07F + speed * 0.002F);
            if (player.m_20142_() && player.m_217043_().m_188501_() < dodgeChance * pvpScale) {
                event.setAmount(0.0F);
                if (ModConfig.ENABLE_PARTICLES.get()) player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 12, 0.4, 0.6, 0.4, 0.04);
            }
        }

        int shared = data.rank(SHARED_PAIN);
        if (shared > 0 && event.getAmount() > 1.0F) {
            TamableAnimal companion = nearestOwnedCompanion(player, 12.0);
            // The companion must have more than 4 of m_21223_ left to absorb anything.
            if (companion != null && companion.m_21223_() > 4.0F) {
                // Each rank redirects 12%, capped at 45%. For example, rank 2 on a 10-damage hit
                // moves 2.4 to the companion and leaves 7.6. The companion is hurt with the same
                // source, so that damage goes through the game's own damage handling.
                float redirected = event.getAmount() * Math.min(0.45F, 0.12F * shared) * pvpScale;
                event.setAmount(event.getAmount() - redirected);
                companion.m_6469_(event.getSource(), redirected);
            }
        }

        long now = player.m_284548_().m_46467_();
        int emergency = data.rank(EMERGENCY_POTION);
        // Triggers when the hit would leave m_21223_ at or below 28% of m_21233_ and the cooldown
        // has expired.
        if (emergency > 0 && player.m_21223_() - event.getAmount() <= player.m_21233_() * 0.28F
                && !data.isOnCooldown(EMERGENCY_POTION, now)) {
            // The multiplier is 0.80 minus 0.10 per rank, stopping at 0.45. For example, rank 1
            // gives 0.70 and rank 4 gives 0.45.
            event.setAmount(event.getAmount() * Math.max(0.45F, 0.80F - emergency * 0.10F));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160 + emergency * 40, Math.min(2, emergency - 1), false, true, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 160, emergency, false, true, true));
            // The base cooldown is 2400 ticks, scaled by the config multiplier; a multiplier of
            // 0.5 gives 1200. The data is synchronized after the cooldown is written.
            data.setCooldown(EMERGENCY_POTION, now + Math.round(2400.0 * ModConfig.COOLDOWN_MULTIPLIER.get()));
            SkillManager.synchronize(player);
        }
    }

    /**
     * Every bonus here applies only when isOre matches the broken state.
     */
    public static void blockBroken(BlockEvent.BreakEvent event, ServerPlayer player, PlayerSkillData data) {
		BranchSkillMechanics.blockBroken(event, player, data);
		BlockState state = event.getState();
        int mining = totalRanks(data, "mining_speed");
        if (mining > 0) {
            int resonance = data.rank(skill("mining_node_6"));
            if (resonance > 0 && isOre(state)) event.setExpToDrop(event.getExpToDrop() + resonance);
            int feast = data.rank(skill("mining_node_14"));
            // The chance is 10% per rank, so rank 10 or higher always succeeds.
            if (feast > 0 && isOre(state) && player.m_217043_().m_188501_() < 0.10F * feast) player.m_36324_().m_38707_(1, 0.3F);
            int tremorsense = data.rank(skill("mining_node_8"));
            if (tremorsense > 0 && isOre(state)) revealNearbyOre(player, event.getPos(), 2 + tremorsense);
        }
        // Ranks from two separate skills are added together. The chance is 20% per combined rank,
        // capped at 85%.
        int smeltingRank = data.rank(AUTO_SMELT) + data.rank(skill("technology_node_9"));
        if (smeltingRank > 0 && isOre(state) && player.m_217043_().m_188501_() < Math.min(0.85F, 0.20F * smeltingRank)) {
            ItemStack ingot = smeltedOre(state);
            // smeltedOre returns an empty stack for ore tags it does not map, and nothing is given
            // in that case.
            if (!ingot.m_41619_()) SkillManager.giveOrDrop(player, ingot);
        }
        int techTree = totalRanks(data, "inventory_magnet");
        if (techTree > 0 && isOre(state)) {
            int chargeRank = data.rank(skill("technology_node_6"));
            // The mana gain equals the node's rank and never goes above the maximum.
            if (chargeRank > 0) data.addMana(Math.min(chargeRank, Math.max(0, SkillManager.maximumMana(data) - data.mana())));
        }
    }

    public static void finishedUsingItem(LivingEntityUseItemEvent.Finish event, ServerPlayer player, PlayerSkillData data) {
		BranchSkillMechanics.finishedUsingItem(event, player, data);
		if (event.getItem().m_150930_(Items.f_42589_)) {
            // Every 5 potion_mastery ranks count as one extra rank.
            int rank = data.rank(EFFICIENT_BREWING) + totalRanks(data, "potion_mastery") / 5;
            if (rank > 0) {
                // Iterates over a copy, because re-adding effects through m_7292_ changes the
                // player's active effect collection during the loop.
                for (MobEffectInstance current : new ArrayList<>(player.m_21220_())) {
                    // Every active effect is stretched, not only the one from the consumed item.
                    // The duration is multiplied by 1 + 8% per rank and capped at 36000; for
                    // example, rank 3 turns 600 into 744. The amplifier and flags are kept as they
                    // were.
                    MobEffectInstance extended = new MobEffectInstance(current.m_19544_(),
                            Math.min(36000, Math.round(current.m_19557_() * (1.0F + 0.08F * rank))),
                            current.m_19564_(), current.m_19571_(), current.m_19572_(), current.m_19575_());
                    player.m_7292_(extended);
                }
            }
        }
    }

    public static void startedUsingItem(LivingEntityUseItemEvent.Start event, ServerPlayer player, PlayerSkillData data) {
		BranchSkillMechanics.startedUsingItem(event, player, data);
		int rank = data.rank(skill("speed_node_11"));
        // Use time drops 10% per rank but never below 6. For example, 32 ticks at rank 2 round to
        // 26. Items with a duration of 8 or less are left alone.
        if (rank > 0 && event.getDuration() > 8 && event.getItem().m_41614_())
            event.setDuration(Math.max(6, Math.round(event.getDuration() * (1.0F - 0.10F * rank))));
    }

    public static void brewedPotion(PlayerBrewedPotionEvent event, ServerPlayer player, PlayerSkillData data) {
		BranchSkillMechanics.brewedPotion(event, player, data);
		// Every 8 potion_mastery ranks add one rank. The chance is 12% per rank, capped at 60%,
		// and a coin flip picks which of two items is given.
		int rank = data.rank(PHILOSOPHERS_PULSE) + totalRanks(data, "potion_mastery") / 8;
        if (rank > 0 && player.m_217043_().m_188501_() < Math.min(0.60F, 0.12F * rank))
            SkillManager.giveOrDrop(player, new ItemStack(player.m_217043_().m_188499_() ? Items.f_42588_ : Items.f_42525_));
    }

    /**
     * Unlike most handlers here, it does not forward to BranchSkillMechanics.
     */
    public static void wokeUp(PlayerWakeUpEvent event, ServerPlayer player, PlayerSkillData data) {
        int rank = data.rank(skill("survival_node_7"));
        if (rank <= 0) return;
        // Heals 2 per rank, then lowers the damage of every damageable stack in the main inventory
        // list and in the four armor slots by twice the rank.
        player.m_5634_(2.0F * rank);
        repairEquipment(player, rank * 2);
    }

    public static void fished(ItemFishedEvent event, ServerPlayer player, PlayerSkillData data) {
        int rank = data.rank(skill("survival_node_8"));
        // Skips when the rank is zero, when there are no drops, or when the roll misses the
        // 15%-per-rank chance. Rank 7 or more always passes the roll.
        if (rank <= 0 || event.getDrops().isEmpty() || player.m_217043_().m_188501_() >= 0.15F * rank) return;
        // The bonus is a one-item stack built from the first drop, whatever the catch's size.
        ItemStack drop = event.getDrops().get(0).m_41777_();
        drop.m_41764_(1);
        SkillManager.giveOrDrop(player, drop);
    }

    public static void mobKilled(ServerPlayer player, PlayerSkillData data, LivingEntity dead) {
		BranchSkillMechanics.mobKilled(player, data, dead);
		int momentum = data.rank(BLOOD_MOMENTUM);
        if (momentum > 0) {
            // Both effects last 80 ticks plus 30 per rank; the amplifier is 0 at rank 1 and 1
            // above it.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 80 + momentum * 30, Math.min(1, momentum - 1), false, true, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80 + momentum * 30, Math.min(1, momentum - 1), false, true, true));
        }
        int soulRank = data.rank(SOUL_COLLECTOR);
        // The chance is 18% per rank, capped at 75%, and it yields one soul.
        if (soulRank > 0 && player.m_217043_().m_188501_() < Math.min(0.75F, 0.18F * soulRank)) data.addSouls(1);
        int feast = data.rank(skill("strength_node_9"));
        if (feast > 0) player.m_36324_().m_38707_(Math.min(2, feast), 0.35F);
        int bulwark = data.rank(skill("defense_node_15"));
        // Only passes a value through m_7911_ when it is above m_6103_, so an existing higher
        // value is kept. The value is 2 per rank, capped at 8.
        if (bulwark > 0 && dead.m_21233_() >= 20.0F) player.m_7911_(Math.max(player.m_6103_(), Math.min(8.0F, bulwark * 2.0F)));
    }

    /**
     * Passing null as the branch makes every branch count.
     */
    public static int totalRanks(PlayerSkillData data, String effectType) {
        return totalRanks(data, effectType, null);
    }

    /**
     * Owned skill ids that SkillRegistry does not know are skipped. Empty rank data yields 0.
     */
    public static int totalRanks(PlayerSkillData data, String effectType, SkillBranch branch) {
        int total = 0;
        for (Map.Entry<ResourceLocation, Integer> entry : data.ranks().entrySet()) {
            SkillDefinition definition = SkillRegistry.get(entry.getKey());
            if (definition != null && definition.effect().type().equals(effectType) && (branch == null || definition.branch() == branch)) {
                total += entry.getValue();
            }
        }
        return total;
    }

    private static void applySurvivalRhythm(ServerPlayer player, int ranks) {
        // Healing runs only when m_38702_ is at least 16. It is 0.30 plus 0.04 per rank, capped at
        // 2.5; for example, 10 ranks heal 0.7 every 220 ticks.
        if (player.m_36324_().m_38702_() >= 16 && player.f_19797_ % Math.max(100, 260 - ranks * 4) == 0)
            player.m_5634_(Math.min(2.5F, 0.30F + ranks * 0.04F));
        // From 6 ranks, while m_5842_ is true, adds 8 plus the rank count to m_20146_, capped at
        // m_6062_.
        if (player.m_5842_() && ranks >= 6) player.m_20301_(Math.min(player.m_6062_(), player.m_20146_() + 8 + ranks));
    }

    private static void applyNatureNetwork(ServerPlayer player, int ranks) {
        // Attempts are 1 plus one per 5 ranks. The interval stops at 80 ticks.
        if (player.f_19797_ % Math.max(80, 260 - ranks * 4) == 0) growNearbyPlants(player, 1 + ranks / 5);
        if (player.m_284548_().m_46758_(player.m_20183_()) && player.f_19797_ % 100 == 0)
            player.m_5634_(Math.min(2.0F, ranks * 0.05F));
    }

    private static void growNearbyPlants(ServerPlayer player, int attempts) {
        BlockPos origin = player.m_20183_();
        // At most 16 random positions are tried. Each is offset −5..5 on x and z and −2..2 on y,
        // and a miss is not retried.
        for (int i = 0; i < Math.min(16, attempts); i++) {
            BlockPos pos = origin.m_7918_(player.m_217043_().m_188503_(11) - 5, player.m_217043_().m_188503_(5) - 2, player.m_217043_().m_188503_(11) - 5);
            BlockState state = player.m_284548_().m_8055_(pos);
            // Each hit moves the crop up exactly one age stage. The m_36326_ and m_7966_ checks on
            // the player and position must both pass.
            if (player.m_36326_() && player.m_284548_().m_7966_(player, pos) && state.m_60734_() instanceof CropBlock crop && !crop.m_52307_(state)) {
				int nextAge = crop.m_52305_(state) + 1;
				player.m_284548_().m_46597_(pos, crop.m_52289_(nextAge));
				if (ModConfig.ENABLE_PARTICLES.get()) {
					player.m_284548_().m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.7, pos.m_123343_() + 0.5, 3, 0.2, 0.2, 0.2, 0.0);
                }
            }
        }
    }

    private static void calmAnimals(ServerPlayer player, int rank) {
        // The radius is 5 plus 2 per rank. Clearing the target only affects animals currently
        // aimed at this player.
        List<Animal> animals = player.m_284548_().m_45976_(Animal.class, player.m_20191_().m_82400_(5.0 + rank * 2.0));
        for (Animal animal : animals) {
            if (animal.m_5448_() == player) animal.m_6710_(null);
            // Uses the animal's own tick counter, so each animal heals on its own schedule, 0.25
            // per rank, while below m_21233_.
            if (animal.f_19797_ % 100 == 0 && animal.m_21223_() < animal.m_21233_()) animal.m_5634_(0.25F * rank);
        }
    }

    private static void cleanseOneHarmfulEffect(ServerPlayer player) {
        // Removes only the effect with the smallest remaining duration among those whose m_19486_
        // is false. Nothing happens when there are none.
        player.m_21220_().stream().filter(effect -> !effect.m_19544_().m_19486_())
                .min(Comparator.comparingInt(MobEffectInstance::m_19557_))
                .ifPresent(effect -> player.m_21195_(effect.m_19544_()));
    }

    private static void empowerCompanions(ServerPlayer player, int ranks) {
        // Only tamed animals within 16 blocks that pass m_21830_ for this player are affected.
        List<TamableAnimal> animals = player.m_284548_().m_6443_(TamableAnimal.class, player.m_20191_().m_82400_(16.0), pet -> pet.m_21830_(player));
        for (TamableAnimal animal : animals) {
            // The amplifiers grow every 12 and every 18 ranks, capped at 2 and 1. For example, 24
            // ranks give 2 and 1.
            animal.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 45, Math.min(2, ranks / 12), false, false, true));
            animal.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, Math.min(1, ranks / 18), false, false, true));
        }
    }

    private static void wispPulse(ServerPlayer player, int rank) {
        // The angle comes from level time, so the particle circles the player at a radius of 1.4,
        // moving on from call to call.
        double angle = player.m_284548_().m_46467_() * 0.12;
        double x = player.m_20185_() + Math.cos(angle) * 1.4;
        double z = player.m_20189_() + Math.sin(angle) * 1.4;
        if (ModConfig.ENABLE_PARTICLES.get()) {
            player.m_284548_().m_8767_(ParticleTypes.f_123745_, x, player.m_20186_() + 1.5, z, 1, 0.04, 0.04, 0.04, 0.0);
        }
        // Heals 0.5 per rank whenever f_19797_ is a multiple of 200 and health is below the
        // maximum.
        if (player.f_19797_ % 200 == 0 && player.m_21223_() < player.m_21233_()) player.m_5634_(0.5F * rank);
    }

    private static void applyDimensionalAttunement(ServerPlayer player, int ranks) {
        // The two dimension checks come first. The generic effect from 8 ranks applies only
        // outside both dimensions, at amplifier 1 from 20 ranks.
        if (player.m_284548_().m_46472_().equals(Level.f_46429_)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 45, 0, false, false, true));
        } else if (player.m_284548_().m_46472_().equals(Level.f_46430_)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 45, 0, false, false, true));
        } else if (ranks >= 8) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 45, Math.min(1, ranks / 20), false, false, true));
        }
    }

    private static boolean isNomadicCamp(ServerPlayer player) {
        BlockPos origin = player.m_20183_();
        // Scans 11×5×11 = 605 positions and returns false at the first one with a block entity.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-5, -2, -5), origin.m_7918_(5, 2, 5))) {
            if (player.m_284548_().m_7702_(pos) != null) return false;
        }
        return true;
    }

    private static void repairHeldTool(ServerPlayer player, int amount) {
        ItemStack held = player.m_21205_();
        // Lowers the held stack's m_41773_ by amount, never below zero. Stacks that are not
        // damageable or are undamaged are left alone.
        if (held.m_41763_() && held.m_41773_() > 0) held.m_41721_(Math.max(0, held.m_41773_() - amount));
    }

    private static void repairEquipment(ServerPlayer player, int amount) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41763_() && stack.m_41773_() > 0) stack.m_41721_(Math.max(0, stack.m_41773_() - amount));
        }
        // The four armor slots are read separately from the main inventory list.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41763_() && stack.m_41773_() > 0) stack.m_41721_(Math.max(0, stack.m_41773_() - amount));
        }
    }

    private static void rescueFromVoid(ServerPlayer player, PlayerSkillData data) {
        // Triggers only when the player is more than 12 blocks below m_141937_ of the current
        // level and the cooldown has expired.
        if (!data.hasSkill(VOID_SURVIVOR) || player.m_20186_() >= player.m_284548_().m_141937_() - 12) return;
        long now = player.m_284548_().m_46467_();
        if (data.isOnCooldown(VOID_SURVIVOR, now)) return;

		// The default destination is the m_129783_ level and its m_220360_ position. The anchor
		// replaces it only if the saved portal dimension still resolves to a loaded level.
		ServerLevel targetLevel = player.m_284548_().m_7654_().m_129783_();
		BlockPos spawn = targetLevel.m_220360_();
		boolean anchored = false;
        if (SkillSynergyRegistry.active(data, SkillSynergyRegistry.VOID_ANCHOR)
				&& data.lastPortalDimension() != null && data.lastPortalPosition() != null) {
			ServerLevel anchoredLevel = player.m_284548_().m_7654_().m_129880_(data.lastPortalDimension());
            if (anchoredLevel != null) {
				targetLevel = anchoredLevel;
				spawn = data.lastPortalPosition();
				anchored = true;
            }
        }
		// Adds 0.5 to x and z and 1.5 to y, so the player lands over the middle of the target
		// block.
		player.m_264318_(targetLevel, spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.5, spawn.m_123343_() + 0.5, Set.of(), player.m_146908_(), player.m_146909_());
        // Velocity is zeroed so the speed built up while falling is not kept after the teleport.
        player.m_20334_(0.0, 0.0, 0.0);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 4, false, true, true));
        // The synergy is triggered only when the portal anchor was actually used.
        if (anchored) SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.VOID_ANCHOR);
        // The base cooldown is 7200 ticks, scaled by the config multiplier.
        data.setCooldown(VOID_SURVIVOR, now + Math.round(7200.0 * ModConfig.COOLDOWN_MULTIPLIER.get()));
        SkillManager.synchronize(player);
    }

    private static TamableAnimal nearestOwnedCompanion(ServerPlayer player, double radius) {
        // Picks the owned companion with the smallest m_20280_ to the player, or null when none is
        // in range.
        return player.m_284548_().m_6443_(TamableAnimal.class, player.m_20191_().m_82400_(radius), pet -> pet.m_21830_(player))
                .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

	private static void revealNearbyOre(ServerPlayer player, BlockPos center, int radius) {
        int revealed = 0;
		// Scans a cube with sides of 2 × radius + 1; radius 3 covers 343 positions.
		for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
            if (!isOre(player.m_284548_().m_8055_(pos))) continue;
            if (ModConfig.ENABLE_PARTICLES.get()) {
                player.m_284548_().m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        1, 0.05, 0.05, 0.05, 0.0);
            }
            // Stops after 24 ores, whether or not particles are enabled.
            if (++revealed >= 24) break;
        }
    }

    private static boolean isOre(BlockState state) {
        // Matches any of eight ore tags.
        return state.m_204336_(BlockTags.f_144262_) || state.m_204336_(BlockTags.f_144264_) || state.m_204336_(BlockTags.f_144258_)
                || state.m_204336_(BlockTags.f_13043_) || state.m_204336_(BlockTags.f_144260_)
                || state.m_204336_(BlockTags.f_144261_) || state.m_204336_(BlockTags.f_144259_)
                || state.m_204336_(BlockTags.f_144263_);
    }

    /**
     * Maps only four of the tags checked by isOre. The checks run in order, so the first matching
     * tag decides. Other ores get the empty stack.
     */
    private static ItemStack smeltedOre(BlockState state) {
        if (state.m_204336_(BlockTags.f_144258_)) return new ItemStack(Items.f_42416_);
        if (state.m_204336_(BlockTags.f_13043_)) return new ItemStack(Items.f_42417_);
        if (state.m_204336_(BlockTags.f_144264_)) return new ItemStack(Items.f_151052_);
        if (state.m_204336_(BlockTags.f_144262_)) return new ItemStack(Items.f_42413_);
        return ItemStack.f_41583_;
    }

    private static ResourceLocation skill(String path) {
        // Every skill id this class looks up uses this namespace.
        return new ResourceLocation("astral_skill_tree", path);
    }

    // The game resets the attack cooldown before the hit's damage event, so it is read as the attack starts.
    public static void recordAttackStrength(ServerPlayer player) {
        // Creates the state if needed, so modifyDamage finds this value for the hit that follows.
        COMBAT.computeIfAbsent(player.m_20148_(), ignored -> new CombatState()).attackStrength = player.m_36403_(0.5F);
    }

    /**
     * Without this call the player's combo state stays in the static map.
     */
    public static void clearRuntime(UUID playerId) {
        COMBAT.remove(playerId);
    }

    /**
     * lastAttackTick holds level time from m_46467_. combo ranges from 1 to 10 once set.
     * attackStrength is the value read at the start of the latest swing.
     */
    private static final class CombatState {
        private long lastAttackTick;
        private int combo;
        private float attackStrength;
    }
}
