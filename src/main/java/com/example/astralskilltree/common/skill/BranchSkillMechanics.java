/*
 * Applies the passive and active effects of skill nodes, grouped by SkillBranch and node level, to
 * a server player and to nearby mobs, allies, pets, blocks and items. tickSecond runs the periodic
 * passives, while modifyDamage, protectPlayer, blockBroken, mobKilled, the item-use hooks,
 * brewedPotion and changedDimension adjust their Forge event or the player when the matching node
 * is ranked. activate dispatches an active skill first by branch and then by level (8, 12, 13, 14
 * or 15) to a private activateX method, and all of them share the same area, ally and pet helpers.
 * Every rank lookup goes through rank(), which reads PlayerSkillData under an id built from the
 * branch and level, and a rank of 0 disables that node. The only shared state is RECALL_POINTS:
 * tickSecond writes it, recall reads it, and clearRuntime removes a player's entry.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Holds only static members, so all per-player state lives either in the PlayerSkillData passed in
 * or in RECALL_POINTS, keyed by the player's UUID.
 */
public final class BranchSkillMechanics {
    // Last safe position per player, refreshed periodically for the legendary recall skill
    private static final Map<UUID, RecallPoint> RECALL_POINTS = new ConcurrentHashMap<>();

    /**
     * Prevents instances, because every entry point is static.
     */
    private BranchSkillMechanics() {}

    /**
     * Each block below checks one node on its own and then applies or refreshes its effect, so the
     * blocks do not depend on each other's order. Several blocks fire only when f_19797_ is a
     * multiple of some number at the moment of the call, so how often they fire depends on how
     * often this method is called. now is the level's m_46467_ value, the same clock that
     * lastDamageTick and the cooldown deadlines are compared against.
     */
    public static void tickSecond(ServerPlayer player, PlayerSkillData data) {
        long now = player.m_284548_().m_46467_();

        int strength = rank(data, SkillBranch.STRENGTH, 10);
        // The threshold is 35% of m_21233_. The amplifier is min(2, rank - 1), so rank 1 gives 0
        // and rank 3 or more gives 2. The 35-tick duration lapses soon after the condition stops
        // holding unless a later call renews it.
        if (strength > 0 && player.m_21223_() <= player.m_21233_() * 0.35F) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 35, Math.min(2, strength - 1), false, false, true));
        }

        int defense = rank(data, SkillBranch.DEFENSE, 10);
        // Needs m_21230_ of at least 12. Taking Math.max with m_6103_ keeps any higher existing
        // value, so this never lowers it. Defense rank 3 sets at least 4.0.
        if (defense > 0 && player.m_21230_() >= 12 && player.f_19797_ % 100 == 0) {
            player.m_7911_(Math.max(player.m_6103_(), 1.0F + defense));
        }
        int temperedShield = rank(data, SkillBranch.DEFENSE, 11);
        // Repairs the m_21211_ stack by temperedShield points while m_21254_ holds, and repair
        // itself skips stacks that cannot take damage or are undamaged.
        if (temperedShield > 0 && player.m_21254_()) repair(player.m_21211_(), temperedShield);

        int speed = rank(data, SkillBranch.SPEED, 7);
        if (speed > 0 && player.m_20142_()) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 35, Math.min(1, speed - 1), false, false, true));
            // Every 40-tick multiple, m_38703_ is called with a negative amount of min(0.35, speed
            // * 0.08): rank 2 gives -0.16, and rank 5 gives -0.35 because 0.40 is capped.
            if (player.f_19797_ % 40 == 0) player.m_36324_().m_38703_(-Math.min(0.35F, speed * 0.08F));
        }
        int reflexes = rank(data, SkillBranch.SPEED, 10);
        // Fires while fewer than 30 ticks have passed since lastDamageTick. The amplifier here is
        // min(2, reflexes) with no -1, so rank 1 already gives amplifier 1.
        if (reflexes > 0 && now - data.lastDamageTick() < 30) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 35, Math.min(2, reflexes), false, false, true));
        }
        // frostwake reads the SPEED node 8 rank again itself, because activateSpeed also calls it.
        if (rank(data, SkillBranch.SPEED, 8) > 0 && player.m_20142_()) frostwake(player, data);

        int survival = rank(data, SkillBranch.SURVIVAL, 9);
        if (survival > 0 && player.m_21223_() <= player.m_21233_() * 0.30F) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 35, 0, false, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 35, Math.min(1, survival - 1), false, false, true));
        }
        int secondWind = rank(data, SkillBranch.SURVIVAL, 10);
        ResourceLocation secondWindId = id(SkillBranch.SURVIVAL, 10);
        // Fires when m_38702_ is at most 4 and the node's cooldown has expired. It passes 4 + rank
        // with 0.8 to m_38707_ and then stores a new deadline of now + scaledCooldown(2400): with
        // a multiplier of 0.5 that is now + 1200.
        if (secondWind > 0 && player.m_36324_().m_38702_() <= 4 && !data.isOnCooldown(secondWindId, now)) {
            player.m_36324_().m_38707_(4 + secondWind, 0.8F);
            data.setCooldown(secondWindId, now + scaledCooldown(2400));
            // Sent after the cooldown changes, as the mana shield path in protectPlayer does after
            // it spends mana.
            SkillManager.synchronize(player);
        }
        int weather = rank(data, SkillBranch.SURVIVAL, 11);
        if (weather > 0 && player.m_284548_().m_46758_(player.m_20183_())) {
            // Uses the same negative m_38703_ pattern as the sprint branch, capped at 0.4, so rank
            // 3 passes -0.3 and rank 5 passes -0.4.
            player.m_36324_().m_38703_(-Math.min(0.4F, weather * 0.1F));
        }

        int mining = rank(data, SkillBranch.MINING, 7);
        // Needs both a Y below 32 and an m_46803_ value under 7 at the player's block. Its
        // 240-tick duration is longer than the 35 ticks used by the other passives.
        if (mining > 0 && player.m_20186_() < 32.0 && player.m_284548_().m_46803_(player.m_20183_()) < 7) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 240, 0, false, false, true));
        }
        int depth = rank(data, SkillBranch.MINING, 10);
        if (depth > 0 && player.m_20186_() < -32.0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 35, Math.min(1, depth - 1), false, false, true));
        }

        int nature = rank(data, SkillBranch.NATURE, 6);
        if (nature > 0 && player.m_284548_().m_46758_(player.m_20183_())) {
            // The healing interval is max(60, 140 - nature * 20) ticks: rank 1 gives 120, and rank
            // 4 or more gives 60. The crop growth attempts run on every call, one attempt per
            // rank.
            if (player.f_19797_ % Math.max(60, 140 - nature * 20) == 0) player.m_5634_(0.5F);
            growRandomCrop(player, nature);
        }
        int ancient = rank(data, SkillBranch.NATURE, 10);
        // Like the defense branch, this keeps the larger of m_6103_ and the rank, checked every
        // 100-tick multiple while the biome at the player's block has the BiomeTags.f_207611_ tag.
        if (ancient > 0 && player.m_284548_().m_204166_(player.m_20183_()).m_203656_(BiomeTags.f_207611_) && player.f_19797_ % 100 == 0) {
            player.m_7911_(Math.max(player.m_6103_(), ancient));
        }
        int bond = rank(data, SkillBranch.NATURE, 9);
        // The same helper also serves SUMMONING node 11 below. If both nodes are ranked, it runs
        // twice in one call.
        if (bond > 0) empowerFromEquipment(player, bond);

        int alchemy = rank(data, SkillBranch.ALCHEMY, 10);
        // Fires when any active effect on the player has m_19486_ true, the same flag that
        // cleanseAllies uses to decide which effects to keep. Pets within 16 blocks then get
        // f_19605_ for 45 ticks.
        if (alchemy > 0 && player.m_21220_().stream().anyMatch(effect -> effect.m_19544_().m_19486_())) {
            for (TamableAnimal pet : companions(player, 16.0)) {
                pet.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 45, 0, false, false, true));
            }
        }

        int magic = rank(data, SkillBranch.MAGIC, 6);
        // floorMod keeps day between 0 and 23999 even if m_46468_ is negative. The window from
        // 13000 to 23000 inclusive also needs m_45527_ to hold at the player's position, and mana
        // grows by the rank on each call.
        long day = Math.floorMod(player.m_284548_().m_46468_(), 24000L);
        if (magic > 0 && day >= 13000L && day <= 23000L && player.m_284548_().m_45527_(player.m_20183_())) {
            data.addMana(magic);
        }
        int tempest = rank(data, SkillBranch.MAGIC, 7);
        if (tempest > 0 && player.m_284548_().m_46758_(player.m_20183_())) {
            // The gain is tripled when m_46470_ holds: rank 2 adds 6 instead of 2.
            data.addMana(tempest * (player.m_284548_().m_46470_() ? 3 : 1));
        }

        int spirit = rank(data, SkillBranch.SUMMONING, 11);
        if (spirit > 0) empowerFromEquipment(player, spirit);
        int pack = rank(data, SkillBranch.SUMMONING, 7);
        if (pack > 0) {
            for (TamableAnimal pet : companions(player, 16.0)) {
                // The amplifier min(2, pack - 1) applies to every owned pet within 16 blocks,
                // found again by a separate companions call.
                pet.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 45, Math.min(2, pack - 1), false, false, true));
            }
        }
        int vessel = rank(data, SkillBranch.SUMMONING, 10);
        if (vessel > 0) {
            for (TamableAnimal pet : companions(player, 16.0)) {
                // Unlike the other pet effects, the amplifier here is the raw vessel rank with no
                // cap.
                pet.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 45, vessel, false, false, true));
            }
        }

        int nether = rank(data, SkillBranch.DIMENSIONS, 6);
        // Fires only while the player's dimension key equals Level.f_46429_, and adds two effects
        // at once.
        if (nether > 0 && player.m_284548_().m_46472_().equals(Level.f_46429_)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 35, Math.min(1, nether - 1), false, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 35, 0, false, false, true));
        }
        int ender = rank(data, SkillBranch.DIMENSIONS, 7);
        if (ender > 0 && player.m_284548_().m_46472_().equals(Level.f_46430_)) {
            data.addMana(ender);
        }
        int gravity = rank(data, SkillBranch.DIMENSIONS, 11);
        // Fires while the vertical velocity component f_82480_ is below -0.45.
        if (gravity > 0 && player.m_20184_().f_82480_ < -0.45) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 35, 0, false, false, true));
        }

        int nanite = rank(data, SkillBranch.TECHNOLOGY, 8);
        // The interval is max(20, 80 - nanite * 15): rank 1 gives 65 and rank 4 gives 20. Because
        // && short-circuits, spendMana(1) runs only when the held tool can take damage and is
        // damaged, so no mana is spent on an undamaged tool.
        if (nanite > 0 && data.mana() > 0 && player.f_19797_ % Math.max(20, 80 - nanite * 15) == 0) {
            ItemStack tool = player.m_21205_();
            if (tool.m_41763_() && tool.m_41773_() > 0 && data.spendMana(1)) repair(tool, nanite);
        }
        int drone = rank(data, SkillBranch.TECHNOLOGY, 7);
        // The interval is max(80, 180 - drone * 30): rank 1 gives 150, rank 3 gives 90, and rank 4
        // or more gives 80. It scans with radius 4 + drone, counts at most 12 ores and shows no
        // message.
        if (drone > 0 && player.f_19797_ % Math.max(80, 180 - drone * 30) == 0) {
            revealOre(player, 4 + drone, 12, false);
        }
        int quantum = rank(data, SkillBranch.TECHNOLOGY, 10);
        // Converts at most one inventory stack per firing. See compressOneStack.
        if (quantum > 0 && player.f_19797_ % 200 == 0) compressOneStack(player, quantum);

        int fate = rank(data, SkillBranch.LEGENDARY, 9);
        if (fate > 0) player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 35, Math.min(2, fate - 1), false, false, true));
        int legendaryAegis = rank(data, SkillBranch.LEGENDARY, 10);
        if (legendaryAegis > 0 && player.f_19797_ % 100 == 0) {
            // Scales with every rank held across the LEGENDARY branch, not only this node. The
            // amount is min(12, total * 0.35): 20 ranks give 7.0, and 35 ranks give 12.25, capped
            // to 12.
            int totalRanks = ranksInBranch(data, SkillBranch.LEGENDARY);
            player.m_7911_(Math.max(player.m_6103_(), Math.min(12.0F, totalRanks * 0.35F)));
        }
        int recallNode = rank(data, SkillBranch.LEGENDARY, 13);
        // Every 100-tick multiple, while m_20096_ holds and m_20077_ does not, this overwrites the
        // player's single stored point with the current dimension, block position and m_21223_
        // value, which recall later restores.
        if (recallNode > 0 && player.f_19797_ % 100 == 0 && player.m_20096_() && !player.m_20077_()) {
            RECALL_POINTS.put(player.m_20148_(), new RecallPoint(player.m_284548_().m_46472_(), player.m_20183_(), player.m_21223_()));
        }
    }

    /**
     * Changes the outgoing damage of this event and may also affect the target or mobs near it.
     * Snare, overload and celestial scale with pvpMultiplier, while flask, prison, grapple and
     * starfall ignore it. The two damage multipliers stack in sequence: overload's result is
     * multiplied again by celestial.
     */
    public static void modifyDamage(LivingDamageEvent event, ServerPlayer player, PlayerSkillData data,
                                    LivingEntity target, float pvpMultiplier) {
        int snare = rank(data, SkillBranch.NATURE, 7);
        // The chance is 0.08 * snare * pvpMultiplier against the random float from m_188501_: rank
        // 3 with multiplier 1 gives 0.24. The duration is 50 + snare * 20, so rank 3 gives 110
        // ticks.
        if (snare > 0 && player.m_217043_().m_188501_() < 0.08F * snare * pvpMultiplier) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50 + snare * 20, Math.min(3, snare), false, true, true));
        }

        int flask = rank(data, SkillBranch.ALCHEMY, 7);
        // Fires when the target has any effect whose m_19486_ is false. It then spreads f_19614_
        // to enemies within 3 + flask blocks of the target, with the target itself excluded.
        if (flask > 0 && target.m_21220_().stream().anyMatch(effect -> !effect.m_19544_().m_19486_())) {
            for (LivingEntity nearby : enemies(player.m_284548_(), player, target.m_20182_(), 3.0 + flask, target)) {
                nearby.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 50 + flask * 20, 0, false, true, true));
            }
        }

        int overload = rank(data, SkillBranch.MAGIC, 10);
        // Fires when mana is at or below a quarter of maximumMana. The factor is 1 + 0.08 * rank *
        // pvpMultiplier, so rank 5 at multiplier 1 gives 1.4.
        if (overload > 0 && data.mana() <= SkillManager.maximumMana(data) / 4) {
            event.setAmount(event.getAmount() * (1.0F + 0.08F * overload * pvpMultiplier));
        }

        int prison = rank(data, SkillBranch.MAGIC, 11);
        // Needs a mana value of at least 10. The roll is 0.07 per rank, and on success the target
        // gets two 80-tick effects.
        if (prison > 0 && data.mana() >= 10 && player.m_217043_().m_188501_() < 0.07F * prison) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, Math.min(3, prison), false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0, false, true, true));
        }

        int grapple = rank(data, SkillBranch.TECHNOLOGY, 11);
        // Fires only when the target is more than 3.0 from the player. The pull is the unit vector
        // from the target toward the player times 0.16 * rank, so rank 5 gives length 0.8. The
        // vertical component is raised to at least 0.05.
        if (grapple > 0 && target.m_20270_(player) > 3.0F) {
            Vec3 pull = player.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.16 * grapple);
            target.m_5997_(pull.f_82479_, Math.max(0.05, pull.f_82480_), pull.f_82481_);
        }

        int starfall = rank(data, SkillBranch.LEGENDARY, 11);
        // The chance is 0.06 * rank. It deals 2.5 * rank to each enemy within 4 blocks of the
        // target, with the target excluded because it already takes the event's damage.
        if (starfall > 0 && player.m_217043_().m_188501_() < 0.06F * starfall) {
            for (LivingEntity nearby : enemies(player.m_284548_(), player, target.m_20182_(), 4.0, target)) {
                nearby.m_6469_(player.m_269291_().m_269075_(player), 2.5F * starfall);
            }
        }

        int celestial = rank(data, SkillBranch.LEGENDARY, 6);
        // Fires when m_142038_ holds or the target is under 30% of m_21233_. The factor is 1 +
        // 0.10 * rank * pvpMultiplier, so rank 3 gives 1.3.
        if (celestial > 0 && (target.m_142038_() || target.m_21223_() < target.m_21233_() * 0.30F)) {
            event.setAmount(event.getAmount() * (1.0F + 0.10F * celestial * pvpMultiplier));
        }
    }

    /**
     * Reductions apply in this order, each working on the amount left by the ones before it:
     * archer, deep breath, slipstream, dancer, deflection, mana shield, paradox, then the guardian
     * redirect. For example, 10 damage of a type with tag f_268524_ at archer rank 5 becomes 7.0
     * before any later step. Grove retaliation runs whatever amount is left, even 0.
     */
    public static void protectPlayer(LivingDamageEvent event, ServerPlayer player, PlayerSkillData data, float pvpMultiplier) {
        int archer = rank(data, SkillBranch.DEFENSE, 6);
        if (archer > 0 && event.getSource().m_269533_(DamageTypeTags.f_268524_)) {
            // The factor is max(0.55, 1 - archer * 0.06 * pvpMultiplier): rank 5 gives 0.70, and
            // rank 8 gives 0.52, raised to the 0.55 floor.
            event.setAmount(event.getAmount() * Math.max(0.55F, 1.0F - archer * 0.06F * pvpMultiplier));
        }
        int deepBreath = rank(data, SkillBranch.DEFENSE, 7);
        if (deepBreath > 0 && event.getSource().m_269533_(DamageTypeTags.f_268581_)) {
            // The factor has a floor of 0.35: rank 2 gives 0.68. The next line also raises
            // m_20146_ by 20 per rank, no higher than m_6062_.
            event.setAmount(event.getAmount() * Math.max(0.35F, 1.0F - deepBreath * 0.16F));
            player.m_20301_(Math.min(player.m_6062_(), player.m_20146_() + 20 * deepBreath));
        }
        int slipstream = rank(data, SkillBranch.SPEED, 6);
        if (slipstream > 0 && event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
            // The factor is max(0.35, 1 - 0.12 * rank): rank 3 gives 0.64. It also grants a
            // 60-tick effect with amplifier min(2, rank - 1).
            event.setAmount(event.getAmount() * Math.max(0.35F, 1.0F - slipstream * 0.12F));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, Math.min(2, slipstream - 1), false, true, true));
        }
        int dancer = rank(data, SkillBranch.SPEED, 9);
        // Checks the same tag as archer but also needs m_20142_. On a roll under dancer * 0.08 *
        // pvpMultiplier, the hit is cancelled to 0.
        if (dancer > 0 && player.m_20142_() && event.getSource().m_269533_(DamageTypeTags.f_268524_)
                && player.m_217043_().m_188501_() < dancer * 0.08F * pvpMultiplier) {
            event.setAmount(0.0F);
        }
        int deflection = rank(data, SkillBranch.DEFENSE, 9);
        // Needs m_21254_ with m_21252_ at most 6 and a direct source entity that is a Projectile.
        // The velocity is multiplied by -(1.25 + 0.1 * rank), which reverses it and speeds it up.
        // m_5602_ is given the player, and the hit is cancelled.
        if (deflection > 0 && player.m_21254_() && player.m_21252_() <= 6 && event.getSource().m_7640_() instanceof Projectile projectile) {
            projectile.m_20256_(projectile.m_20184_().m_82490_(-1.25 - deflection * 0.1));
            projectile.m_5602_(player);
            projectile.f_19864_ = true;
            event.setAmount(0.0F);
        }
        int manaShield = rank(data, SkillBranch.MAGIC, 9);
        // Skipped when earlier steps have already brought the amount to 0, so cancelled hits cost
        // no mana.
        if (manaShield > 0 && event.getAmount() > 0.0F && data.mana() > 0) {
            // spend is round(amount * rank), at least 1 and at most the current mana. The damage
            // then drops by spend / (2 + rank). Example: 6 damage at rank 2 with 100 mana spends
            // 12 and removes 3, leaving 3. With only 4 mana it spends 4 and removes 1, leaving 5.
            int spend = Math.min(data.mana(), Math.max(1, Math.round(event.getAmount() * manaShield)));
            if (data.spendMana(spend)) {
                event.setAmount(Math.max(0.0F, event.getAmount() - spend / (2.0F + manaShield)));
                SkillManager.synchronize(player);
            }
        }
        int paradox = rank(data, SkillBranch.DIMENSIONS, 10);
        // Fires within 100 ticks of lastAbilityActivationTick. The factor is max(0.35, 1 - 0.14 *
        // rank * pvpMultiplier): rank 3 gives 0.58.
        if (paradox > 0 && player.m_284548_().m_46467_() - data.lastAbilityActivationTick() < 100L) {
            event.setAmount(event.getAmount() * Math.max(0.35F, 1.0F - paradox * 0.14F * pvpMultiplier));
        }
        int grove = rank(data, SkillBranch.NATURE, 11);
        // Fires when the m_7639_ source is a LivingEntity other than the player. It deals 1.5 *
        // grove through m_269374_ and applies f_19597_ with the uncapped grove amplifier.
        if (grove > 0 && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != player) {
            attacker.m_6469_(player.m_269291_().m_269374_(player), 1.5F * grove);
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, grove, false, true, true));
        }
        int guardian = rank(data, SkillBranch.SUMMONING, 9);
        if (guardian > 0 && event.getAmount() > 1.0F) {
            // Picks the first owned pet within 12 blocks whose m_21223_ is above 3. The share is
            // min(0.30, 0.08 * rank): at rank 2, a 10-damage hit leaves 8.4 for the player and
            // sends 1.6 to the pet, using the original damage source.
            TamableAnimal companion = companions(player, 12.0).stream().filter(pet -> pet.m_21223_() > 3.0F).findFirst().orElse(null);
            if (companion != null) {
                float redirected = event.getAmount() * Math.min(0.30F, guardian * 0.08F);
                event.setAmount(event.getAmount() - redirected);
                companion.m_6469_(event.getSource(), redirected);
            }
        }
    }

    public static void blockBroken(BlockEvent.BreakEvent event, ServerPlayer player, PlayerSkillData data) {
        BlockState state = event.getState();
        // Computed once so the three ore-based bonuses share one tag lookup.
        boolean ore = isOre(state);
        int resonance = rank(data, SkillBranch.MINING, 6);
        if (ore && resonance > 0) event.setExpToDrop(event.getExpToDrop() + resonance);
        int gems = rank(data, SkillBranch.MINING, 11);
        // The chance is 0.035 per rank, rolled separately from the rich-veins roll below, so one
        // break can grant both.
        if (ore && gems > 0 && player.m_217043_().m_188501_() < gems * 0.035F) {
            SkillManager.giveOrDrop(player, new ItemStack(Items.f_151049_));
        }
        int richVeins = rank(data, SkillBranch.MINING, 9);
        if (ore && richVeins > 0 && player.m_217043_().m_188501_() < richVeins * 0.08F) {
            // Picks the bonus from the first matching tag in this order. The first two give
            // richVeins items and the third gives one. Any other ore falls through to
            // ItemStack.f_41583_, which is still passed to giveOrDrop.
            ItemStack bonus = state.m_204336_(BlockTags.f_144258_) ? new ItemStack(Items.f_42749_, richVeins)
                    : state.m_204336_(BlockTags.f_13043_) ? new ItemStack(Items.f_42587_, richVeins)
                    : state.m_204336_(BlockTags.f_144264_) ? new ItemStack(Items.f_151052_) : ItemStack.f_41583_;
            SkillManager.giveOrDrop(player, bonus);
        }

        int harvest = rank(data, SkillBranch.SURVIVAL, 6);
        // Tests the CropBlock type on the broken state, with no ore check, and rolls 0.08 per
        // rank.
        if (event.getState().m_60734_() instanceof CropBlock && harvest > 0 && player.m_217043_().m_188501_() < harvest * 0.08F) {
            SkillManager.giveOrDrop(player, new ItemStack(Items.f_42406_));
        }
    }

    public static void mobKilled(ServerPlayer player, PlayerSkillData data, LivingEntity killed) {
        int soul = rank(data, SkillBranch.SUMMONING, 6);
        // The chance is min(0.60, soul * 0.12), so it stops rising from rank 5. Each success adds
        // one soul.
        if (soul > 0 && player.m_217043_().m_188501_() < Math.min(0.60F, soul * 0.12F)) data.addSouls(1);
        int phoenix = rank(data, SkillBranch.LEGENDARY, 7);
        // Fires only when m_6060_ holds on the killed entity. It heals 0.75 per rank and grants a
        // 80-tick effect.
        if (phoenix > 0 && killed.m_6060_()) {
            player.m_5634_(0.75F * phoenix);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 80, 0, false, true, true));
        }
    }

    public static void startedUsingItem(LivingEntityUseItemEvent.Start event, ServerPlayer player, PlayerSkillData data) {
        int rank = rank(data, SkillBranch.ALCHEMY, 11);
        // Only uses lasting more than 8 ticks are shortened. The new duration is max(5, round(d *
        // (1 - 0.12 * rank))): 32 ticks at rank 3 becomes round(20.48), which is 20. At rank 9 or
        // more the factor goes negative, so the floor of 5 applies.
        if (rank > 0 && event.getDuration() > 8) {
            event.setDuration(Math.max(5, Math.round(event.getDuration() * (1.0F - rank * 0.12F))));
        }
    }

    public static void finishedUsingItem(LivingEntityUseItemEvent.Finish event, ServerPlayer player, PlayerSkillData data) {
        int reagentRecovery = rank(data, SkillBranch.ALCHEMY, 9);
        // Needs the finished item to match Items.f_42589_ and a roll under 0.12 per rank. A
        // m_188499_ coin flip then picks which of two items to grant.
        if (reagentRecovery > 0 && event.getItem().m_150930_(Items.f_42589_) && player.m_217043_().m_188501_() < reagentRecovery * 0.12F) {
            SkillManager.giveOrDrop(player, new ItemStack(player.m_217043_().m_188499_() ? Items.f_42451_ : Items.f_42525_));
        }
    }

    public static void brewedPotion(PlayerBrewedPotionEvent event, ServerPlayer player, PlayerSkillData data) {
        int distillation = rank(data, SkillBranch.ALCHEMY, 6);
        // The chance is 0.10 per rank, so rank 10 or more always grants the item.
        if (distillation > 0 && player.m_217043_().m_188501_() < distillation * 0.10F) {
            SkillManager.giveOrDrop(player, new ItemStack(Items.f_42588_));
        }
    }

    public static void changedDimension(ServerPlayer player, PlayerSkillData data) {
        // Heals 1.5 per rank. The mana gain is capped to the headroom below maximumMana: with a
        // maximum of 100, mana at 95 and rank 2, it adds 5 instead of 20.
        int rank = rank(data, SkillBranch.DIMENSIONS, 9);
        if (rank > 0) {
            player.m_5634_(1.5F * rank);
            data.addMana(Math.min(10 * rank, SkillManager.maximumMana(data) - data.mana()));
        }
    }

    /**
     * Returns false when the effect type lacks the marker, when the level is not 8, 12, 13, 14 or
     * 15, or when the chosen effect finds nothing to act on, such as no look target, no recorded
     * portal or recall point, no ore or no materials. The current rank of the skill is passed down
     * and drives every amount.
     */
    public static boolean activate(ServerPlayer player, PlayerSkillData data, SkillDefinition skill) {
        // Only skills whose effect type is marked as a mechanic are handled here
        if (!skill.effect().type().contains("_mechanic_")) return false;
        int level = skill.level();
        int rank = data.rank(skill.id());
        return switch (skill.branch()) {
            case STRENGTH -> activateStrength(player, data, level, rank);
            case DEFENSE -> activateDefense(player, data, level, rank);
            case SPEED -> activateSpeed(player, data, level, rank);
            case SURVIVAL -> activateSurvival(player, data, level, rank);
            case MINING -> activateMining(player, data, level, rank);
            case NATURE -> activateNature(player, data, level, rank);
            case ALCHEMY -> activateAlchemy(player, data, level, rank);
            case MAGIC -> activateMagic(player, data, level, rank);
            case SUMMONING -> activateSummoning(player, data, level, rank);
            case DIMENSIONS -> activateDimensions(player, data, level, rank);
            case TECHNOLOGY -> activateTechnology(player, data, level, rank);
            case LEGENDARY -> activateLegendary(player, data, level, rank);
        };
    }

    /**
     * Scans a flat square one block below the player with side 2 * rank + 1 (rank 2 gives 25
     * positions). Each position must pass m_36326_ and m_7966_, match Blocks.f_49990_ and have a
     * block above that passes m_60795_. It is then replaced with Blocks.f_50449_, and a block tick
     * is scheduled 80 plus m_188503_(80) ticks later.
     */
    public static void frostwake(ServerPlayer player, PlayerSkillData data) {
        int rank = rank(data, SkillBranch.SPEED, 8);
        if (rank <= 0) return;
        BlockPos center = player.m_20183_().m_7495_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-rank, 0, -rank), center.m_7918_(rank, 0, rank))) {
            if (!player.m_36326_() || !player.m_284548_().m_7966_(player, pos)) continue;
            if (!player.m_284548_().m_8055_(pos).m_60713_(Blocks.f_49990_) || !player.m_284548_().m_8055_(pos.m_7494_()).m_60795_()) continue;
            player.m_284548_().m_46597_(pos, Blocks.f_50449_.m_49966_());
            player.m_284548_().m_186460_(pos, Blocks.f_50449_, 80 + player.m_217043_().m_188503_(80));
        }
    }

    /**
     * Case 13 sets the horizontal velocity to the look vector times 1.8 with 0.2 upward, then
     * applies m_20254_(2 + rank) and knockback to enemies within 4 + rank blocks. Case 14 yields
     * false when no look target is found, so no effect is applied.
     */
    private static boolean activateStrength(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        ServerLevel world = player.m_284548_();
        return switch (level) {
            case 8 -> {
                buffAllies(player, 8.0, MobEffects.f_19600_, 160, Math.min(2, rank - 1));
                weakenEnemies(player, 8.0, 120, rank);
                yield true;
            }
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 240, Math.min(3, rank), false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 240, rank + 1, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 240, 1, false, true, true));
                yield true;
            }
            case 13 -> {
                Vec3 look = player.m_20154_();
                player.m_20334_(look.f_82479_ * 1.8, 0.2, look.f_82481_ * 1.8);
                player.f_19864_ = true;
                for (LivingEntity target : enemies(world, player, player.m_20182_(), 4 + rank, null)) {
                    target.m_20254_(2 + rank);
                    target.m_147240_(0.8, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
                }
                yield true;
            }
            case 14 -> {
                LivingEntity target = lookTarget(player, 24.0);
                if (target == null) yield false;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 300, 0, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, rank, false, true, true));
                yield true;
            }
            case 15 -> {
                // Radius 8 + rank with 9 damage per rank: rank 2 deals 18 to each enemy within 10
                // blocks, with knockback.
                areaDamage(player, 8 + rank, 9.0F * rank, true);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Case 14 heals 2 per rank and buffs allies within 8 + rank blocks. Case 15 uses a fixed
     * 12-block radius for both.
     */
    private static boolean activateDefense(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            case 8 -> {
                buffAllies(player, 8.0, MobEffects.f_19606_, 180, Math.min(2, rank));
                yield true;
            }
            case 12 -> {
                // The radius grows by two per rank: rank 3 pushes back projectiles within 16
                // blocks.
                repelProjectiles(player, 10 + rank * 2);
                yield true;
            }
            case 13 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 260, 3, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 260, 4, false, true, true));
                yield true;
            }
            case 14 -> {
                healAllies(player, 8 + rank, 2.0F * rank);
                buffAllies(player, 8 + rank, MobEffects.f_19606_, 160, 0);
                yield true;
            }
            case 15 -> {
                healAllies(player, 12.0, 4.0F + rank * 2);
                buffAllies(player, 12.0, MobEffects.f_19617_, 300, rank + 1);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Case 8 keeps at least 0.15 upward speed, so a dash aimed downward still lifts slightly, and
     * frostwake only freezes blocks if SPEED node 8 is also ranked. Case 13 adds 0.75 + 0.1 * rank
     * of upward speed to 1.3 times the look vector.
     */
    private static boolean activateSpeed(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            case 8 -> {
                Vec3 look = player.m_20154_();
                player.m_20334_(look.f_82479_ * 1.65, Math.max(0.15, look.f_82480_ * 0.4), look.f_82481_ * 1.65);
                player.f_19864_ = true;
                frostwake(player, data);
                yield true;
            }
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 260, rank + 1, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 260, 0, false, true, true));
                yield true;
            }
            case 13 -> {
                player.m_20256_(player.m_20154_().m_82490_(1.30).m_82520_(0.0, 0.75 + rank * 0.10, 0.0));
                player.f_19864_ = true;
                yield true;
            }
            case 14 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 120, Math.min(4, rank + 2), false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 120, rank, false, true, true));
                yield true;
            }
            case 15 -> {
                Vec3 look = player.m_20154_();
                player.m_20256_(look.m_82490_(2.4 + rank * 0.25));
                player.f_19864_ = true;
                // Runs in the same call as the velocity change, so it is centered on where the
                // player stands when the dash starts.
                areaDamage(player, 4 + rank, 5.0F * rank, true);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateSurvival(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            case 8 -> {
                player.m_5634_(3 + rank * 2);
                player.m_36324_().m_38707_(3 + rank, 0.8F);
                yield true;
            }
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 400, rank, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, rank, false, true, true));
                yield true;
            }
            case 13 -> {
                // The item granted depends on whether the biome at the player's block has
                // BiomeTags.f_207603_, and the stack size is 2 + rank.
                boolean matchingBiome = player.m_284548_().m_204166_(player.m_20183_()).m_203656_(BiomeTags.f_207603_);
                ItemStack reward = new ItemStack(matchingBiome ? Items.f_42526_ : Items.f_42406_, 2 + rank);
                SkillManager.giveOrDrop(player, reward);
                yield true;
            }
            case 14 -> {
                player.m_36324_().m_38707_(8, 1.0F);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 240, rank + 1, false, true, true));
                yield true;
            }
            case 15 -> {
                player.m_5634_(player.m_21233_());
                player.m_36324_().m_38707_(20, 1.0F);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 2, false, true, true));
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateMining(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            // Returns revealOre's result, so it fails when no ore lies within 6 + rank blocks. At
            // most 48 ores are marked.
            case 8 -> revealOre(player, 6 + rank, 48);
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 360, rank + 1, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 360, rank, false, true, true));
                yield true;
            }
            case 13 -> {
                areaDamage(player, 6 + rank, 4.0F * rank, true);
                yield true;
            }
            case 14 -> {
                player.m_36324_().m_38707_(4 + rank, 0.7F);
                // Repairs only the main-hand stack, by 10 points per rank.
                repair(player.m_21205_(), 10 * rank);
                yield true;
            }
            case 15 -> {
                // A fixed radius of 12 with up to 120 markers. The repair on the next line is 25
                // points per rank.
                revealOre(player, 12, 120);
                repair(player.m_21205_(), 25 * rank);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 500, 3, false, true, true));
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateNature(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            case 8 -> {
                // Advances crops within 6 + rank blocks and stops after 36 have grown.
                growArea(player, 6 + rank, 36);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 160, rank, false, true, true));
                yield true;
            }
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 320, rank, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 320, rank, false, true, true));
                yield true;
            }
            case 13 -> {
                healAllies(player, 7 + rank, 3.0F * rank);
                yield true;
            }
            case 14 -> {
                healAllies(player, 10.0, 2.0F * rank);
                growArea(player, 7, 40);
                yield true;
            }
            case 15 -> {
                healAllies(player, 12.0, 6.0F * rank);
                // Applies f_19597_ with amplifier 4, the most rootEnemies allows, to enemies
                // within 12 blocks for 240 ticks.
                rootEnemies(player, 12.0, 240, 4);
                growArea(player, 10, 80);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateAlchemy(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            case 8 -> {
                cleanseAllies(player, 7 + rank);
                yield true;
            }
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 120, rank, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 120, rank, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, true, true));
                yield true;
            }
            case 13 -> {
                // Shares the player's longest-lasting effect with m_19486_ true to allies within 8
                // + rank blocks. The caster is not among them.
                copyBeneficialEffect(player, 8 + rank);
                yield true;
            }
            case 14 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 260, rank, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 260, rank, false, true, true));
                yield true;
            }
            case 15 -> {
                cleanseAllies(player, 12.0);
                healAllies(player, 12.0, 6.0F * rank);
                buffAllies(player, 12.0, MobEffects.f_19600_, 300, rank);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateMagic(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            // Yields chainLightning's result, so it fails when no target is in view.
            case 8 -> chainLightning(player, rank);
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 320, rank + 1, false, true, true));
                // Mana is capped to the headroom below maximumMana, like changedDimension.
                data.addMana(Math.min(30 * rank, SkillManager.maximumMana(data) - data.mana()));
                yield true;
            }
            case 13 -> {
                // The destination is 8 + 2 * rank blocks along the look vector from the feet
                // position. m_45756_ tests the player's box moved by that offset, and if the test
                // fails nothing moves and the skill reports failure.
                Vec3 target = player.m_20182_().m_82549_(player.m_20154_().m_82490_(8 + rank * 2));
                if (!player.m_284548_().m_45756_(player, player.m_20191_().m_82383_(target.m_82546_(player.m_20182_())))) yield false;
                player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
                data.addMana(8 * rank);
                yield true;
            }
            case 14 -> {
                areaDamage(player, 7 + rank, 5.0F * rank, false);
                data.addMana(12 * rank);
                yield true;
            }
            case 15 -> {
                // The mana gain is 6 per enemy hit, capped to the headroom: 5 hits give 30.
                int hit = areaDamage(player, 11.0, 9.0F * rank, false);
                data.addMana(Math.min(hit * 6, SkillManager.maximumMana(data) - data.mana()));
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateSummoning(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            // Rank 2 summons 3 wolves lasting 1100 ticks, and the case fails only when none spawn.
            case 8 -> spawnWolves(player, 1 + rank, 700 + rank * 200);
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 320, rank, false, true, true));
                // The spawn result is ignored here, so this case yields true even if no wolf
                // spawns.
                spawnWolves(player, rank, 500);
                yield true;
            }
            // Spawns 2 + 2 * rank wolves lasting 650 + 150 * rank ticks: rank 2 gives 6 wolves for
            // 950 ticks.
            case 13 -> spawnWolves(player, 2 + rank * 2, 650 + rank * 150);
            case 14 -> {
                empowerFromEquipment(player, rank + 2);
                recallCompanions(player, 18.0);
                yield true;
            }
            case 15 -> spawnWolves(player, 5 + rank * 3, 1200);
            default -> false;
        };
    }

    /**
     * Case 8 stores the player's current dimension and block as the portal point that cases 13 and
     * 15 later teleport to.
     */
    private static boolean activateDimensions(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            case 8 -> {
                data.recordPortal(player.m_284548_().m_46472_(), player.m_20183_());
                yield true;
            }
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 360, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 160, 0, false, true, true));
                yield true;
            }
            case 13 -> teleportToPortal(player, data);
            case 14 -> {
                // The effect depends on the current dimension. See dimensionEcho.
                dimensionEcho(player, rank);
                yield true;
            }
            case 15 -> teleportToPortal(player, data);
            default -> false;
        };
    }

    private static boolean activateTechnology(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            case 8 -> {
                // The main hand is repaired by 18 points per rank, and each of the four armor
                // slots by 10 points per rank.
                repair(player.m_21205_(), 18 * rank);
                for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
                    repair(player.m_6844_(slot), 10 * rank);
                }
                yield true;
            }
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 360, rank + 1, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 360, rank, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 360, rank, false, true, true));
                yield true;
            }
            case 13 -> {
                LivingEntity target = lookTarget(player, 28.0);
                if (target == null) yield false;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 360, 0, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 360, rank, false, true, true));
                yield true;
            }
            // Fails when the held stack matches neither recipe or has too few items.
            case 14 -> fabricate(player, rank);
            case 15 -> {
                for (LivingEntity target : enemies(player.m_284548_(), player, player.m_20182_(), 10.0, null)) {
                    // Each enemy within 10 blocks gets a horizontal push of length 0.9 toward the
                    // player plus a fixed 0.2 upward. The y part of pull is not used.
                    Vec3 pull = player.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.9);
                    target.m_5997_(pull.f_82479_, 0.2, pull.f_82481_);
                }
                SkillManager.magnetItems(player, 16.0);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateLegendary(ServerPlayer player, PlayerSkillData data, int level, int rank) {
        return switch (level) {
            case 8 -> chainLightning(player, rank + 2);
            case 12 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 420, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 420, rank + 1, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 420, rank, false, true, true));
                yield true;
            }
            // Fails until tickSecond has stored a point for this player while LEGENDARY node 13
            // was ranked.
            case 13 -> recall(player, rank);
            case 14 -> {
                // Adds a full maximumMana worth of mana, not just the headroom.
                data.addMana(SkillManager.maximumMana(data));
                buffAllies(player, 12.0, MobEffects.f_19621_, 500, rank + 1);
                yield true;
            }
            case 15 -> {
                areaDamage(player, 14.0, 12.0F * rank, true);
                healAllies(player, 14.0, 8.0F * rank);
                data.addMana(SkillManager.maximumMana(data));
                yield true;
            }
            default -> false;
        };
    }

    /**
     * A skill that was never learned reads as rank 0, which the callers treat as disabled; every
     * caller here tests for rank > 0.
     */
    private static int rank(PlayerSkillData data, SkillBranch branch, int level) { return data.rank(id(branch, level)); }
    /**
     * Builds an id like astral_skill_tree:<branch id>_node_8, so a node's level number is part of
     * its key.
     */
    private static ResourceLocation id(SkillBranch branch, int level) { return new ResourceLocation("astral_skill_tree", branch.id() + "_node_" + level); }
    /**
     * Scales a base cooldown by the configured multiplier and rounds: 2400 ticks at 1.5 gives
     * 3600.
     */
    private static long scaledCooldown(int ticks) { return Math.round(ticks * ModConfig.COOLDOWN_MULTIPLIER.get()); }

    /**
     * Sums every rank entry whose id resolves in SkillRegistry to a skill in the given branch. Ids
     * with no registered skill are skipped.
     */
    private static int ranksInBranch(PlayerSkillData data, SkillBranch branch) {
        return data.ranks().entrySet().stream().filter(entry -> {
            SkillDefinition skill = SkillRegistry.get(entry.getKey());
            return skill != null && skill.branch() == branch;
        }).mapToInt(Map.Entry::getValue).sum();
    }

    /**
     * The search area is a cube of half-size radius around center, so its corners reach radius
     * times the square root of 3. Passing null for excluded keeps every entity, and
     * SkillManager.canAffectHostile decides who counts as an enemy.
     */
    private static List<LivingEntity> enemies(ServerLevel level, ServerPlayer player, Vec3 center, double radius, LivingEntity excluded) {
        return level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                target -> target != excluded && SkillManager.canAffectHostile(player, target));
    }

    /**
     * Counts every enemy that m_6469_ was called on, whatever that call returned. Magic case 15
     * turns this count into mana.
     */
    private static int areaDamage(ServerPlayer player, double radius, float damage, boolean knockback) {
        int hit = 0;
        for (LivingEntity target : enemies(player.m_284548_(), player, player.m_20182_(), radius, null)) {
            target.m_6469_(player.m_269291_().m_269075_(player), damage);
            if (knockback) target.m_147240_(0.8, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            hit++;
        }
        return hit;
    }

    /**
     * The amplifier is min(2, rank - 1), like the strength passive.
     */
    private static void weakenEnemies(ServerPlayer player, double radius, int ticks, int rank) {
        for (LivingEntity target : enemies(player.m_284548_(), player, player.m_20182_(), radius, null)) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, Math.min(2, rank - 1), false, true, true));
        }
    }

    /**
     * The amplifier is capped at 4 whatever value is passed in.
     */
    private static void rootEnemies(ServerPlayer player, double radius, int ticks, int amplifier) {
        for (LivingEntity target : enemies(player.m_284548_(), player, player.m_20182_(), radius, null)) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, Math.min(4, amplifier), false, true, true));
        }
    }

    /**
     * Squared distances are compared with radius squared, so no square root is needed. The caster
     * always qualifies, and other players qualify only when m_7307_ holds for them.
     */
    private static void buffAllies(ServerPlayer player, double radius, MobEffect effect, int ticks, int amplifier) {
        for (ServerPlayer ally : player.m_284548_().m_8795_(
                target -> target.m_20280_(player) <= radius * radius && (target == player || player.m_7307_(target)))) {
            ally.m_7292_(new MobEffectInstance(effect, ticks, amplifier, false, true, true));
        }
    }

    /**
     * Uses the same ally filter as buffAllies, so the caster is also healed.
     */
    private static void healAllies(ServerPlayer player, double radius, float amount) {
        for (ServerPlayer ally : player.m_284548_().m_8795_(
                target -> target.m_20280_(player) <= radius * radius && (target == player || player.m_7307_(target)))) {
            ally.m_5634_(amount);
        }
    }

    private static void cleanseAllies(ServerPlayer player, double radius) {
        for (ServerPlayer ally : player.m_284548_().m_8795_(
                target -> target.m_20280_(player) <= radius * radius && (target == player || player.m_7307_(target)))) {
            // Copies the effects into a new list first, so removing effects does not change the
            // collection being streamed. Effects whose m_19486_ is true are kept.
            new ArrayList<>(ally.m_21220_()).stream().filter(effect -> !effect.m_19544_().m_19486_())
                    .forEach(effect -> ally.m_21195_(effect.m_19544_()));
        }
    }

    /**
     * Searches a cube centered halfway along the look ray (range 24 gives a center 12 ahead with
     * half-size 14), so it spans from the eyes to the full range. Among targets passing m_142582_,
     * it picks the one whose position is closest to the ray point reached by projecting its eye
     * offset onto the look vector. Offsets behind the eyes project onto the eyes, because of the
     * clamp at 0.
     */
    private static LivingEntity lookTarget(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        return enemies(player.m_284548_(), player, start.m_82549_(look.m_82490_(range / 2.0)), range / 2.0 + 2.0, null).stream()
                .filter(player::m_142582_).min(Comparator.comparingDouble(target -> target.m_20238_(start.m_82549_(look.m_82490_(
                        Math.max(0.0, target.m_146892_().m_82546_(start).m_82526_(look)))))))
                .orElse(null);
    }

    /**
     * Hits at most 2 + rank targets, always jumping to the nearest enemy not yet hit. Each hit
     * deals 4 + 2 * rank, multiplied by 1.6 when m_20070_ holds. The jump radius is 8 from such a
     * target and 5 otherwise. Rank 2 gives up to 4 hits of 8, or 12.8. The method returns true
     * whenever a first target exists.
     */
    private static boolean chainLightning(ServerPlayer player, int rank) {
        LivingEntity first = lookTarget(player, 24.0);
        if (first == null) return false;
        LivingEntity current = first;
        List<LivingEntity> hit = new ArrayList<>();
        for (int i = 0; i < 2 + rank && current != null; i++) {
            hit.add(current);
            float wetBonus = current.m_20070_() ? 1.6F : 1.0F;
            current.m_6469_(player.m_269291_().m_269075_(player), (4.0F + rank * 2.0F) * wetBonus);
            Vec3 center = current.m_20182_();
            current = enemies(player.m_284548_(), player, center, current.m_20070_() ? 8.0 : 5.0, current).stream()
                    .filter(target -> !hit.contains(target)).min(Comparator.comparingDouble(target -> target.m_20238_(center))).orElse(null);
        }
        return !hit.isEmpty();
    }

    private static void repelProjectiles(ServerPlayer player, double radius) {
        for (Projectile projectile : player.m_284548_().m_45976_(Projectile.class, player.m_20191_().m_82400_(radius))) {
            // Points each projectile from the player's eyes toward the projectile and keeps its
            // current speed, or raises it to at least 0.8.
            Vec3 away = projectile.m_20182_().m_82546_(player.m_146892_()).m_82541_().m_82490_(Math.max(0.8, projectile.m_20184_().m_82553_()));
            projectile.m_20256_(away);
            projectile.f_19864_ = true;
        }
    }

    /**
     * Same scan as the four-argument version, with the status message turned on.
     */
    private static boolean revealOre(ServerPlayer player, int radius, int limit) { return revealOre(player, radius, limit, true); }

    private static boolean revealOre(ServerPlayer player, int radius, int limit, boolean showMessage) {
        int shown = 0;
        Vec3 eye = player.m_146892_();
        // The box spans radius sideways and radius / 2 vertically, using integer division: radius
        // 7 scans 3 blocks up and down.
        for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-radius, -radius / 2, -radius),
                player.m_20183_().m_7918_(radius, radius / 2, radius))) {
            if (!isOre(player.m_284548_().m_8055_(pos))) continue;
            if (ModConfig.ENABLE_PARTICLES.get()) {
                Vec3 direction = Vec3.m_82512_(pos).m_82546_(eye);
                // Skips a near-zero direction, because that vector could not be normalized.
                if (direction.m_82556_() > 0.001) {
                    // Place the marker just in front of the eyes, pointing toward the ore
                    Vec3 marker = eye.m_82549_(direction.m_82541_().m_82490_(1.45 + (shown % 4) * 0.22));
                    player.m_284548_().m_8767_(ParticleTypes.f_123810_, marker.f_82479_, marker.f_82480_, marker.f_82481_, 1, 0.015, 0.015, 0.015, 0.0);
                }
            }
            // Ores count toward the limit even when particles are off, and the loop stops once
            // limit have been found.
            if (++shown >= limit) break;
        }
        if (showMessage) player.m_5661_(Component.m_237110_("message.astral_skill_tree.ore_detected", shown), true);
        return shown > 0;
    }

    /**
     * Counts a block as ore if it has any of eight block tags or is one of two specific blocks.
     */
    private static boolean isOre(BlockState state) {
        return state.m_204336_(BlockTags.f_144262_) || state.m_204336_(BlockTags.f_144264_) || state.m_204336_(BlockTags.f_144258_)
                || state.m_204336_(BlockTags.f_13043_) || state.m_204336_(BlockTags.f_144260_) || state.m_204336_(BlockTags.f_144261_)
                || state.m_204336_(BlockTags.f_144259_) || state.m_204336_(BlockTags.f_144263_)
                || state.m_60713_(Blocks.f_50331_) || state.m_60713_(Blocks.f_50722_);
    }

    /**
     * Lowers m_41773_ by at least 1 and never below 0: damage 5 repaired by 10 becomes 0. Stacks
     * that cannot take damage or are undamaged are left alone.
     */
    private static void repair(ItemStack stack, int amount) {
        if (stack.m_41763_() && stack.m_41773_() > 0) stack.m_41721_(Math.max(0, stack.m_41773_() - Math.max(1, amount)));
    }

    private static void growRandomCrop(ServerPlayer player, int attempts) {
        for (int i = 0; i < attempts; i++) {
            // Each attempt picks its own random offset around the player: m_188503_(9) - 4 on x
            // and z, and m_188503_(3) - 1 on y.
            BlockPos pos = player.m_20183_().m_7918_(player.m_217043_().m_188503_(9) - 4, player.m_217043_().m_188503_(3) - 1, player.m_217043_().m_188503_(9) - 4);
            BlockState state = player.m_284548_().m_8055_(pos);
            // A crop advances one age step only if m_52307_ is false and both m_36326_ and m_7966_
            // allow the player to change it.
            if (player.m_36326_() && state.m_60734_() instanceof CropBlock crop && !crop.m_52307_(state) && player.m_284548_().m_7966_(player, pos)) {
                player.m_284548_().m_46597_(pos, crop.m_52289_(crop.m_52305_(state) + 1));
            }
        }
    }

    private static void growArea(ServerPlayer player, int radius, int limit) {
        int grown = 0;
        for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-radius, -2, -radius), player.m_20183_().m_7918_(radius, 2, radius))) {
            BlockState state = player.m_284548_().m_8055_(pos);
            if (player.m_36326_() && state.m_60734_() instanceof CropBlock crop && !crop.m_52307_(state) && player.m_284548_().m_7966_(player, pos)) {
                // Adds two age steps, capped at m_7419_, and returns once limit crops have grown.
                player.m_284548_().m_46597_(pos, crop.m_52289_(Math.min(crop.m_7419_(), crop.m_52305_(state) + 2)));
                if (++grown >= limit) return;
            }
        }
    }

    private static void empowerFromEquipment(ServerPlayer player, int rank) {
        // Integer division gives one step per 7 of m_21230_, capped at 3: 20 gives 2. Pets get
        // that armor amplifier and a second amplifier of min(3, rank - 1).
        int armor = Math.min(3, player.m_21230_() / 7);
        for (TamableAnimal pet : player.m_284548_().m_6443_(TamableAnimal.class, player.m_20191_().m_82400_(18.0), pet -> pet.m_21830_(player))) {
            pet.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, Math.min(3, armor), false, false, true));
            pet.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 45, Math.min(3, rank - 1), false, false, true));
        }
    }

    private static List<TamableAnimal> companions(ServerPlayer player, double radius) {
        // Owned pets only, tested with m_21830_ on the player. The box is the player's bounding
        // box grown by radius, not a sphere.
        return player.m_284548_().m_6443_(TamableAnimal.class, player.m_20191_().m_82400_(radius), pet -> pet.m_21830_(player));
    }

    private static boolean spawnWolves(ServerPlayer player, int count, long lifetimeTicks) {
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // Fills rows three wide: i % 3 - 1 gives x and i / 3 - 1 gives z, so i from 0 to 8
            // covers the 3 by 3 area around the player (i 4 is the player's own block), and later
            // wolves continue in further +z rows.
            BlockPos pos = player.m_20183_().m_7918_(i % 3 - 1, 0, i / 3 - 1);
            Wolf wolf = EntityType.f_20499_.m_262496_(player.m_284548_(), pos, MobSpawnType.MOB_SUMMONED);
            if (wolf != null) {
                wolf.m_21828_(player);
                // Game time after which the summoned wolf should be removed
                wolf.getPersistentData().m_128356_("AstralExpires", player.m_284548_().m_46467_() + lifetimeTicks);
                spawned++;
            }
        }
        // Wolves that fail to spawn are skipped, so this reports success if at least one appears.
        return spawned > 0;
    }

    private static void recallCompanions(ServerPlayer player, double radius) {
        int i = 0;
        for (TamableAnimal pet : player.m_284548_().m_6443_(TamableAnimal.class, player.m_20191_().m_82400_(radius), pet -> pet.m_21830_(player))) {
            // Uses the same 3 by 3 row layout as spawnWolves, placing each pet at the center of
            // its block and at the player's block height.
            BlockPos pos = player.m_20183_().m_7918_(i % 3 - 1, 0, i / 3 - 1);
            pet.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            i++;
        }
    }

    private static void copyBeneficialEffect(ServerPlayer player, double radius) {
        // Picks the longest-lasting effect with m_19486_ true. When the player has none, nothing
        // is shared.
        MobEffectInstance effect = player.m_21220_().stream().filter(instance -> instance.m_19544_().m_19486_())
                .max(Comparator.comparingInt(MobEffectInstance::m_19557_)).orElse(null);
        if (effect == null) return;
        for (ServerPlayer ally : player.m_284548_().m_8795_(
                target -> target != player && target.m_20280_(player) <= radius * radius && player.m_7307_(target))) {
            // The copy keeps the amplifier but lasts at most 600 ticks.
            ally.m_7292_(new MobEffectInstance(effect.m_19544_(), Math.min(600, effect.m_19557_()), effect.m_19564_(), false, true, true));
        }
    }

    private static boolean teleportToPortal(ServerPlayer player, PlayerSkillData data) {
        // Both the dimension and the position must have been recorded, normally by DIMENSIONS
        // level 8.
        if (data.lastPortalPosition() == null || data.lastPortalDimension() == null) return false;
        ServerLevel target = player.m_284548_().m_7654_().m_129880_(data.lastPortalDimension());
        if (target == null) return false;
        BlockPos pos = data.lastPortalPosition();
        // Lands one block above the recorded block and centered on it, keeping the player's
        // current rotation. The result of m_264318_ is returned as success.
        return player.m_264318_(target, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, Set.of(), player.m_146908_(), player.m_146909_());
    }

    private static void dimensionEcho(ServerPlayer player, int rank) {
        // Enemies within 6 + rank blocks are set alight in the Level.f_46429_ dimension or get a
        // 40-tick effect in Level.f_46430_. In any other dimension, allies are healed 2 per rank
        // instead.
        if (player.m_284548_().m_46472_().equals(Level.f_46429_)) {
            for (LivingEntity target : enemies(player.m_284548_(), player, player.m_20182_(), 6 + rank, null)) {
                target.m_20254_(3 + rank);
            }
        } else if (player.m_284548_().m_46472_().equals(Level.f_46430_)) {
            for (LivingEntity target : enemies(player.m_284548_(), player, player.m_20182_(), 6 + rank, null)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 40, 0, false, true, true));
            }
        } else {
            healAllies(player, 6 + rank, 2.0F * rank);
        }
    }

    private static boolean fabricate(ServerPlayer player, int rank) {
        ItemStack held = player.m_21205_();
        // Tests the two recipes in order and uses at most one per call. Each consumes a fixed 16
        // or 8 items from the held stack and yields rank items whatever the input.
        if (held.m_150930_(Items.f_42594_) && held.m_41613_() >= 16) {
            held.m_41774_(16);
            SkillManager.giveOrDrop(player, new ItemStack(Items.f_42416_, rank));
            return true;
        }
        if (held.m_150930_(Items.f_42583_) && held.m_41613_() >= 8) {
            held.m_41774_(8);
            SkillManager.giveOrDrop(player, new ItemStack(Items.f_42454_, rank));
            return true;
        }
        return false;
    }

    private static void compressOneStack(ServerPlayer player, int rank) {
        // Maps five input items to their outputs, one output for each 9 inputs.
        Map<Item, Item> recipes = Map.of(Items.f_42416_, Items.f_41913_, Items.f_42417_, Items.f_41912_,
                Items.f_151052_, Items.f_151000_, Items.f_42413_, Items.f_42200_, Items.f_42451_, Items.f_42153_);
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            Item result = recipes.get(stack.m_41720_());
            if (result != null && stack.m_41613_() >= 9) {
                // At most rank outputs per call: 64 inputs at rank 3 give 3 outputs for 27 items,
                // and at rank 10 give 7 outputs for 63 items. The method returns after the first
                // matching slot.
                int count = Math.min(rank, stack.m_41613_() / 9);
                stack.m_41774_(count * 9);
                SkillManager.giveOrDrop(player, new ItemStack(result, count));
                return;
            }
        }
    }

    private static boolean recall(ServerPlayer player, int rank) {
        RecallPoint point = RECALL_POINTS.get(player.m_20148_());
        if (point == null) return false;
        ServerLevel level = player.m_284548_().m_7654_().m_129880_(point.dimension());
        if (level == null) return false;
        BlockPos pos = point.position();
        boolean moved = player.m_264318_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, Set.of(), player.m_146908_(), player.m_146909_());
        // Health is restored only after a successful move, to min(max, max(saved, current + 4 *
        // rank)): with 14 saved, 3 current and rank 2, it becomes 14.
        if (moved) player.m_21153_(Math.min(player.m_21233_(), Math.max(point.health(), player.m_21223_() + 4.0F * rank)));
        return moved;
    }

    /**
     * Removes the player's stored recall point. Otherwise an entry stays until the next write
     * replaces it.
     */
    public static void clearRuntime(UUID playerId) { RECALL_POINTS.remove(playerId); }

    /**
     * A snapshot of the dimension, block position and m_21223_ value taken in tickSecond.
     */
    private record RecallPoint(ResourceKey<Level> dimension, BlockPos position, float health) {}
}
