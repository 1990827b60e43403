/*
 * Connects each player's skill data to Forge server and client events: ticks, experience,
 * advancements, dimension changes, damage, mining, item use, brewing, sleep, fishing, logout and
 * deaths. Most handlers fetch PlayerSkillData through PlayerSkillProvider, change that data or the
 * event, and call SkillManager.synchronize when the client needs the new state. Progress from
 * experience, first advancements, first dimension visits, new structures and strong kills all goes
 * through grantProgress, which scales it by config. A dimension change starts a countdown stored
 * in the player's persistent NBT, and playerTick later uses it to run a second full resync. In
 * PvP, skill-based damage changes are scaled by the configured PvP mode.
 */
package com.example.astralskilltree.common.event;

import com.example.astralskilltree.client.ClientSkillState;
import com.example.astralskilltree.common.advancement.AstralAdvancements;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.skill.BranchSkillMechanics;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.common.skill.WorldSkillEffects;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "astral_skill_tree")
public final class CommonEventHandler {
    /**
     * Skill ids are built once through skill(). Handlers check them against the player's owned
     * skills and ranks.
     */
    private static final ResourceLocation IRON_SKIN = skill("iron_skin");
    private static final ResourceLocation EXECUTIONER = skill("executioner");
    private static final ResourceLocation WINDSTEP = skill("windstep");
    private static final ResourceLocation NETHER_ADAPTATION = skill("nether_adaptation");
    private static final ResourceLocation IMMORTAL_CORE = skill("immortal_core");
    private static final ResourceLocation INVENTORY_MAGNET = skill("inventory_magnet");
    private static final ResourceLocation CAMPFIRE_KNOWLEDGE = skill("campfire_knowledge");
    private static final ResourceLocation REACTIVE_ARMOR = skill("reactive_armor");
    private static final ResourceLocation LAST_STAND = skill("last_stand");
    private static final ResourceLocation THORNS_MASTERY = skill("thorns_mastery");
    private static final ResourceLocation CONTROLLED_EXPLOSION = skill("controlled_explosion");
    private static final ResourceLocation NATURE_SHIELD = skill("nature_shield");
    private static final ResourceLocation DEEP_MINER = skill("deep_miner");
    private static final ResourceLocation MASTER_OF_DEPTHS = skill("master_of_depths");
    private static final ResourceLocation FORAGER = skill("forager");
    private static final ResourceLocation DIMENSIONAL_ANCHOR = skill("dimensional_anchor");
    /**
     * Persistent NBT key holding the number of ticks left before the delayed resync.
     * changedDimension sets it to 10 and playerTick counts it down.
     */
    private static final String DIMENSION_RESYNC_TICKS = "astral_skill_tree.dimension_resync_ticks";

    @SubscribeEvent
    public static void addReloadListener(AddReloadListenerEvent event) {
        // Adds the skill data reload listener to the server's resource reload, so skill
        // definitions are loaded with datapacks.
        event.addListener(new com.example.astralskilltree.common.skill.SkillDataReloadListener());
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick per player, in the END phase only, and only on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Players without the skill capability are skipped.
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) return;
        // Counts down the delayed full resync scheduled after a dimension change
        int pendingDimensionSync = player.getPersistentData().getInt(DIMENSION_RESYNC_TICKS);
        // getInt returns 0 when the key is absent, so nothing happens unless a dimension change
        // set the countdown. Starting from 10, the value is read as 10, 9 and so on down to 1, so
        // the resync runs on the tenth tick.
        if (pendingDimensionSync > 0) {
            if (pendingDimensionSync == 1) {
                // The key is removed before resyncing so the full resync runs only once per
                // dimension change.
                player.getPersistentData().remove(DIMENSION_RESYNC_TICKS);
                // Fixes the ability loadout first, then reapplies attribute modifiers, and only
                // then sends the catalog and skill state, so the client receives the final values.
                SkillManager.reconcileAbilityLoadout(data);
                SkillManager.reapplyAttributeModifiers(player);
                SkillManager.synchronizeCatalog(player);
                SkillManager.synchronize(player);
            } else {
                player.getPersistentData().putInt(DIMENSION_RESYNC_TICKS, pendingDimensionSync - 1);
            }
        }
        // The position is recorded every tick, so on a dimension change trackedPosition still
        // holds the last block in the old dimension, which is used as the portal location.
        data.trackPosition(player.level().dimension(), player.blockPosition());
        boolean transformationChanged = com.example.astralskilltree.common.ability.TransformationEffects.tick(player, data);
        // TransformationEffects.tick reports whether the transformation state changed, and only
        // then is the client resynced.
        if (transformationChanged) SkillManager.synchronize(player);
        // The rest of this method runs once per second. Its checks for multiples of 100 and 200
        // also fall on these ticks, so they fire every 5 and 10 seconds.
        if (player.tickCount % 20 != 0) return;
        com.example.astralskilltree.common.quest.ArchetypeQuestManager.tickSecond(player, data);
        data.setLastRecordedLevel(player.experienceLevel);
        if (data.hasSkill(CAMPFIRE_KNOWLEDGE) && player.tickCount % 100 == 0 && isNearCampfire(player)) {
            // Heals 0.5 per rank every 5 seconds near a campfire. For example, rank 2 restores 1
            // health every 100 ticks.
            player.heal(0.5F * data.rank(CAMPFIRE_KNOWLEDGE));
        }
        // Saves the mana value first so a change made by the per-second world effects can be
        // detected and synced.
        int manaBefore = data.mana();
        WorldSkillEffects.tickSecond(player, data);
        boolean questCompleted = com.example.astralskilltree.common.quest.ArchetypeQuestManager.refresh(player, data);
        // Syncs when mana changed or a quest was completed. Progress that is only dirty is synced
        // at most every 5 seconds to limit traffic.
        if (manaBefore != data.mana()
                || questCompleted
                || (data.progressDirty() && player.tickCount % 100 == 0)) {
            SkillManager.synchronize(player);
        }
        // Structure discovery scans every 10 seconds.
        if (player.tickCount % 200 == 0) discoverStructures(player, data);
    }

    @SubscribeEvent
    public static void experienceChanged(net.minecraftforge.event.entity.player.PlayerXpEvent.XpChange event) {
        // Only experience gains count. Changes of zero or less, such as experience being spent,
        // are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0) return;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // grantProgress returns true only when a whole point was earned, so smaller gains add
            // to progress without a sync.
            if (grantProgress(player, data, event.getAmount())) {
                SkillManager.synchronize(player);
            }
        });
    }

    @SubscribeEvent
    public static void advancement(net.minecraftforge.event.entity.player.AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            ResourceLocation advancement = event.getAdvancement().getId();
            // recordAdvancement reports whether this advancement is new for the player, so earning
            // it again grants nothing.
            boolean firstCompletion = data.recordAdvancement(advancement);
            // The dragon-kill advancement also records the dragon as a defeated boss, using the
            // same namespaced id format that livingDeath builds for bosses.
            if (advancement.equals(new ResourceLocation("minecraft", "end/kill_dragon")))
                data.recordBoss("minecraft:ender_dragon");
            if (firstCompletion) {
                // A new advancement is worth a base of 25 progress before the gain rate is
                // applied.
                grantProgress(player, data, 25);
                SkillManager.synchronize(player);
            }
        });
    }

    @SubscribeEvent
    public static void changedDimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // If the source level can't be found, both clocks use the current time, so the rebase
            // offset is zero.
            ServerLevel previousLevel = player.server.getLevel(event.getFrom());
            long currentGameTime = player.level().getGameTime();
            long previousGameTime = previousLevel == null ? currentGameTime : previousLevel.getGameTime();
            // Cooldowns are stored as absolute game times (see the setCooldown calls), so they are
            // rebased from the old level's clock to the new one.
            data.rebaseDimensionTimers(previousGameTime, currentGameTime);
            if (!com.example.astralskilltree.common.config.ModConfig.KEEP_ON_DIMENSION_CHANGE.get())
                data.clearTransformation();
            // A portal is recorded only when the last tracked position belongs to the dimension
            // the player left.
            if (data.trackedDimension() != null && data.trackedDimension().equals(event.getFrom()) && data.trackedPosition() != null) {
                data.recordPortal(event.getFrom(), data.trackedPosition());
            }
            // The first visit to a dimension grants a base of 50 progress.
            boolean firstVisit = data.visitDimension(event.getTo());
            if (firstVisit) grantProgress(player, data, 50);
            if (data.hasSkill(DIMENSIONAL_ANCHOR)) {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, Math.min(2, data.rank(DIMENSIONAL_ANCHOR) - 1), false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 160, 0, false, true, true));
            }
            // Tracks the arrival position right away, so the next tick doesn't pair the new
            // dimension with the old position.
            data.trackPosition(event.getTo(), player.blockPosition());
            BranchSkillMechanics.changedDimension(player, data);
            com.example.astralskilltree.common.quest.ArchetypeQuestManager.refresh(player, data);
            SkillManager.reconcileAbilityLoadout(data);
            SkillManager.reapplyAttributeModifiers(player);
            SkillManager.synchronize(player);
            // Runs an immediate sync above and schedules a second, full resync 10 ticks later,
            // including the catalog, through playerTick.
            player.getPersistentData().putInt(DIMENSION_RESYNC_TICKS, 10);
        });
    }

    @SubscribeEvent
    public static void incomingDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Counts as PvP only when the victim is a player and the source entity is also a player.
        boolean pvp = victim instanceof Player && event.getSource().getEntity() instanceof Player;
        // Scale for skill effects. It is 1 outside PvP, and in PvP it is 1 for FULL, 0.5 for
        // REDUCED and 0 for DISABLED.
        float pvpScale = !pvp ? 1F : switch (com.example.astralskilltree.common.config.ModConfig.PVP_MODE.get()) {
            case FULL -> 1F;
            case REDUCED -> 0.5F;
            case DISABLED -> 0F;
        };
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            PlayerSkillProvider.get(attacker).ifPresent(data -> {
                // In PvP, damage dealt while an ability is running is scaled directly by the PvP
                // mode.
                if (pvp && data.isExecutingAbility()) {
                    event.setAmount(event.getAmount() * pvpScale);
                }
                // Executioner applies when the victim is at 30% health or less. For example, rank
                // 2 in REDUCED PvP multiplies damage by 1 + 0.12 × 2 × 0.5 = 1.12.
                if (data.hasSkill(EXECUTIONER) && victim.getHealth() / victim.getMaxHealth() <= 0.30F) {
                    event.setAmount(event.getAmount() * (1F + 0.12F * data.rank(EXECUTIONER) * pvpScale));
                }
                WorldSkillEffects.modifyDamage(event, attacker, data, victim, pvpScale);
            });
        }
        if (victim instanceof ServerPlayer player) {
            PlayerSkillProvider.get(player).ifPresent(data -> {
                // The amount before this player's reductions is saved so the mitigated damage can
                // be recorded afterwards.
                float incomingAmount = event.getAmount();
                // Each reduction is subtracted from 1, so the reductions add together, and the
                // total can fall below zero.
                float multiplier = 1F;
                if (data.hasSkill(IRON_SKIN) && !event.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR))
                    multiplier -= 0.05F * data.rank(IRON_SKIN);
                if (data.hasSkill(WINDSTEP) && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FALL))
                    multiplier -= 0.18F * data.rank(WINDSTEP);
                if (data.hasSkill(NETHER_ADAPTATION) && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FIRE))
                    multiplier -= 0.15F * data.rank(NETHER_ADAPTATION);
                if (data.hasSkill(CONTROLLED_EXPLOSION) && event.getSource().is(DamageTypeTags.IS_EXPLOSION))
                    multiplier -= 0.12F * data.rank(CONTROLLED_EXPLOSION);
                if (data.hasSkill(NATURE_SHIELD) && player.level().getBiome(player.blockPosition()).is(BiomeTags.IS_FOREST))
                    multiplier -= 0.05F * data.rank(NATURE_SHIELD);
                // The total reduction is scaled by pvpScale and the result has a floor of 0.2. For
                // example, Iron Skin rank 3 (0.15) plus Windstep rank 2 on a fall (0.36) gives a
                // factor of 0.49, so 10 damage becomes 4.9. Any total reduction above 0.8 is
                // capped at the floor.
                event.setAmount(event.getAmount() * Math.max(0.2F, 1F - ((1F - multiplier) * pvpScale)));
                long now = player.level().getGameTime();
                // Reactive Armor is checked against the amount after reductions, needs at least 6
                // damage and does nothing when PvP is disabled. The absorption it sets never
                // lowers existing absorption. Its cooldown is 600 ticks times the config
                // multiplier.
                if (pvpScale > 0F && data.hasSkill(REACTIVE_ARMOR) && event.getAmount() >= 6F && !data.isOnCooldown(REACTIVE_ARMOR, now)) {
                    player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), (3F + 2F * data.rank(REACTIVE_ARMOR)) * pvpScale));
                    data.setCooldown(REACTIVE_ARMOR, now + Math.round(600.0 * com.example.astralskilltree.common.config.ModConfig.COOLDOWN_MULTIPLIER.get()));
                    SkillManager.synchronize(player);
                }
                // Last Stand triggers when this hit would leave 25% of max health or less. The
                // amplifier is min(2, rank), so rank 1 gives Resistance II. The duration shrinks
                // with pvpScale, for example 80 ticks in REDUCED mode.
                if (pvpScale > 0F && data.hasSkill(LAST_STAND) && player.getHealth() - event.getAmount() <= player.getMaxHealth() * 0.25F && !data.isOnCooldown(LAST_STAND, now)) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Math.round(160 * pvpScale), Math.min(2, data.rank(LAST_STAND)), false, true, true));
                    data.setCooldown(LAST_STAND, now + Math.round(2400.0 * com.example.astralskilltree.common.config.ModConfig.COOLDOWN_MULTIPLIER.get()));
                    SkillManager.synchronize(player);
                }
                // The reflection skips sources in the AVOIDS_GUARDIAN_THORNS tag and never targets
                // the player itself. It deals 8% of the reduced amount per rank, with a minimum of
                // 1, and slows the attacker for 50 ticks.
                if (pvpScale > 0F && data.hasSkill(THORNS_MASTERY) && !event.getSource().is(DamageTypeTags.AVOIDS_GUARDIAN_THORNS) && event.getSource().getEntity() instanceof LivingEntity attacker && attacker != player) {
                    attacker.hurt(player.damageSources().thorns(player), Math.max(1F, event.getAmount() * 0.08F * data.rank(THORNS_MASTERY) * pvpScale));
                    attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0, false, true, true));
                }
                WorldSkillEffects.protectPlayer(event, player, data, pvpScale);
                // Mitigated damage is stored in thousandths as an integer statistic. For example,
                // 2.5 mitigated becomes 2500.
                float mitigated = Math.max(0F, incomingAmount - event.getAmount());
                if (mitigated > 0F) data.addStatistic("damage_mitigated_milli", Math.round(mitigated * 1000F));
                // The time of damage taken is recorded only when some damage remains after all
                // reductions.
                if (event.getAmount() > 0F) data.recordDamageTaken(player.level().getGameTime());
            });
        }
        // Runs after every change above, so the ability damage recorded is the final amount. It is
        // capped at the victim's health plus absorption, so overkill isn't counted. For example,
        // 12 damage against 5 health and 2 absorption records 7.
        if (event.getSource().getEntity() instanceof ServerPlayer abilityAttacker && event.getAmount() > 0F) {
            PlayerSkillProvider.get(abilityAttacker).ifPresent(data -> {
                if (data.isExecutingAbility()) {
                    float actual = Math.min(event.getAmount(), victim.getHealth() + victim.getAbsorptionAmount());
                    data.recordAbilityDamage(actual);
                }
            });
        }
    }

    @SubscribeEvent
    public static void attackEntity(AttackEntityEvent event) {
        // Records the player's attack strength when the swing hits, for later use by
        // WorldSkillEffects.
        if (event.getEntity() instanceof ServerPlayer player) WorldSkillEffects.recordAttackStrength(player);
    }

    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // The client times the digging, so its side reads the skills the server sent it.
        (player.level().isClientSide ? LazyOptional.of(ClientSkillState::data) : PlayerSkillProvider.get(player)).ifPresent(data -> {
            float multiplier = 1F;
            // Uses the Y level of the block being mined. When the event has no position, it falls
            // back to the player's own Y level.
            int y = event.getPosition().map(pos -> pos.getY()).orElse(player.blockPosition().getY());
            // The depth bonuses add together. At Y -40, Deep Miner rank 2 and Master of Depths
            // rank 1 give 1 + 0.30 + 0.20 = 1.5.
            if (y < 0 && data.hasSkill(DEEP_MINER)) multiplier += 0.15F * data.rank(DEEP_MINER);
            if (y < -32 && data.hasSkill(MASTER_OF_DEPTHS)) multiplier += 0.20F * data.rank(MASTER_OF_DEPTHS);
            // Data-driven skills with effect type mining_speed add their "amount" per rank, which
            // defaults to 0.05.
            for (Map.Entry<ResourceLocation, Integer> entry : data.ranks().entrySet()) {
                SkillDefinition definition = SkillRegistry.get(entry.getKey());
                if (definition != null && definition.effect().type().equals("mining_speed")) {
                    multiplier += (float) (definition.effect().value("amount", 0.05) * entry.getValue());
                }
            }
            // The new speed is calculated from the original speed, so it replaces, rather than
            // multiplies, any new speed set by earlier listeners.
            event.setNewSpeed(event.getOriginalSpeed() * multiplier);
        });
    }

    @SubscribeEvent
    public static void forage(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // Every block broken counts toward blocks_mined, not just crops.
            data.addStatistic("blocks_mined", 1);
            int manaBefore = data.mana();
            if (event.getState().getBlock() instanceof CropBlock) {
                int rank = data.rank(FORAGER);
                // Forager gives a 12% chance per rank to drop seeds from crops. For example, rank
                // 3 gives 36%, and rank 9 or more always succeeds.
                if (rank > 0 && player.getRandom().nextFloat() < 0.12F * rank) {
                    SkillManager.giveOrDrop(player, Items.WHEAT_SEEDS.getDefaultInstance());
                }
            }
            WorldSkillEffects.blockBroken(event, player, data);
            // Syncs only if breaking the block changed mana.
            if (manaBefore != data.mana()) SkillManager.synchronize(player);
        });
    }

    @SubscribeEvent
    public static void itemUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            WorldSkillEffects.startedUsingItem(event, player, data);
        });
    }

    @SubscribeEvent
    public static void itemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            WorldSkillEffects.finishedUsingItem(event, player, data);
            // Only the plain potion item counts. Splash and lingering potions are not counted.
            if (event.getItem().is(Items.POTION)) data.addStatistic("potions_consumed", 1);
        });
    }

    @SubscribeEvent
    public static void brewedPotion(PlayerBrewedPotionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            WorldSkillEffects.brewedPotion(event, player, data);
            data.addStatistic("potions_brewed", 1);
            // Each brew refreshes quests and syncs, since the brew statistic may complete a quest.
            com.example.astralskilltree.common.quest.ArchetypeQuestManager.refresh(player, data);
            SkillManager.synchronize(player);
        });
    }

    @SubscribeEvent
    public static void wokeUp(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerSkillProvider.get(player).ifPresent(data -> WorldSkillEffects.wokeUp(event, player, data));
    }

    @SubscribeEvent
    public static void fished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerSkillProvider.get(player).ifPresent(data -> WorldSkillEffects.fished(event, player, data));
    }

    @SubscribeEvent
    public static void loggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears each helper's runtime state for the leaving player's UUID so it isn't kept after
        // logout.
        WorldSkillEffects.clearRuntime(event.getEntity().getUUID());
        BranchSkillMechanics.clearRuntime(event.getEntity().getUUID());
        com.example.astralskilltree.common.quest.ArchetypeQuestManager.clearRuntime(event.getEntity().getUUID());
        com.example.astralskilltree.common.player.PlayerVisualPreferences.clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void livingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        // Only server-side mobs with an AstralExpires tag are checked, once per second, so removal
        // can lag the expiry time by up to 20 ticks.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Mob mob) || mob.level().isClientSide
                || mob.tickCount % 20 != 0 || !mob.getPersistentData().contains("AstralExpires")) return;
        long expiresAt = mob.getPersistentData().getLong("AstralExpires");
        if (expiresAt <= mob.level().getGameTime()) mob.discard();
    }

    @SubscribeEvent
    public static boolean livingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer dyingPlayer) {
            // A one-element array lets the lambda report back whether death was prevented.
            boolean[] deathPrevented = { false };
            PlayerSkillProvider.get(dyingPlayer).ifPresent(data -> {
                // When off cooldown, Immortal Core leaves the player at 1 health, starts a
                // cooldown of 7200 ticks times the config multiplier and cancels the death.
                // Otherwise the death location is recorded.
                if (data.hasSkill(IMMORTAL_CORE) && !data.isOnCooldown(IMMORTAL_CORE, dyingPlayer.level().getGameTime())) {
                    dyingPlayer.setHealth(1F);
                    data.setCooldown(IMMORTAL_CORE, dyingPlayer.level().getGameTime()
                            + Math.round(7200.0 * com.example.astralskilltree.common.config.ModConfig.COOLDOWN_MULTIPLIER.get()));
                    deathPrevented[0] = true;
                    SkillManager.synchronize(dyingPlayer);
                } else {
                    data.recordDeath(dyingPlayer.level().dimension(), dyingPlayer.blockPosition());
                }
            });
            // The death snapshot is captured only when the player actually dies.
            if (!deathPrevented[0]) com.example.astralskilltree.common.player.PlayerSkillProvider.captureDeathSnapshot(dyingPlayer);
            else event.setCanceled(true);
            return deathPrevented[0];
        }
        // Kills made by a player, or by a tamed animal whose owner is a player, are credited to
        // that player. Other deaths stop here.
        ServerPlayer player = responsiblePlayer(event);
        if (player == null) return false;
        // Kills by a tamed companion also add to the owner's summon_kills and refresh quests.
        if (event.getSource().getEntity() instanceof TamableAnimal) {
            PlayerSkillProvider.get(player).ifPresent(data -> {
                data.addStatistic("summon_kills", 1);
                com.example.astralskilltree.common.quest.ArchetypeQuestManager.refresh(player, data);
            });
        }
        LivingEntity killed = event.getEntity();
        PlayerSkillProvider.get(player).ifPresent(data -> {
            if (data.isExecutingAbility()) data.recordAbilityKill();
            WorldSkillEffects.mobKilled(player, data, killed);
            boolean killedBoss = killed instanceof EnderDragon || killed instanceof WitherBoss || killed instanceof net.minecraft.world.entity.monster.warden.Warden;
            AstralAdvancements.killed(player, data, killed, killedBoss);
            // Soul Collector owners are synced on every kill.
            if (data.hasSkill(skill("soul_collector"))) {
                SkillManager.synchronize(player);
            }
        });
        boolean boss = killed instanceof EnderDragon || killed instanceof WitherBoss || killed instanceof net.minecraft.world.entity.monster.warden.Warden;
        // A kill is strong if the target is the Ender Dragon, the Wither or the Warden, or has at
        // least 50 max health. Only strong kills grant progress and souls.
        boolean strong = boss || killed.getMaxHealth() >= 50F;
        if (!strong) return false;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // Bosses grant a base of 100 progress and 4 souls. Other strong kills grant 20
            // progress and 1 soul.
            grantProgress(player, data, boss ? 100 : 20);
            if (boss) {
                // The boss id is the namespaced entity type key in string form.
                String id = net.minecraft.world.entity.EntityType.getKey(killed.getType()).toString();
                data.recordBoss(id);
            }
            if (data.hasSkill(skill("soul_collector"))) data.addSouls(boss ? 4 : 1);
            SkillManager.synchronize(player);
        });
        return false;
    }

    private static ServerPlayer responsiblePlayer(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player) return player;
        if (event.getSource().getEntity() instanceof TamableAnimal companion
                && companion.getOwner() instanceof ServerPlayer owner) {
            return owner;
        }
        return null;
    }

    private static boolean isNearCampfire(ServerPlayer player) {
        BlockPos origin = player.blockPosition();
        // Checks a 9 × 5 × 9 box around the player, which is 405 blocks, and stops at the first
        // campfire it finds.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-4, -2, -4), origin.offset(4, 2, 4))) {
            if (player.level().getBlockState(pos).is(BlockTags.CAMPFIRES)) return true;
        }
        return false;
    }

    private static void discoverStructures(ServerPlayer player, PlayerSkillData data) {
        Registry<Structure> registry = player.server.registryAccess().registryOrThrow(Registries.STRUCTURE);
        int gained = 0;
        // Goes through the structures the structure manager reports at the player's block
        // position.
        for (Structure structure : player.serverLevel().structureManager()
                .getAllStructuresAt(player.blockPosition()).keySet()) {
            ResourceLocation id = registry.getKey(structure);
            // discoverStructure reports whether the structure is new for this player. Each new one
            // adds a base of 30 progress.
            if (id != null && data.discoverStructure(id)) gained++;
        }
        if (gained > 0) {
            grantProgress(player, data, gained * 30);
            com.example.astralskilltree.common.quest.ArchetypeQuestManager.refresh(player, data);
            SkillManager.synchronize(player);
        }
    }

    private static boolean grantProgress(ServerPlayer player, PlayerSkillData data, int baseAmount) {
        // The base amount is scaled by the gain rate, rounded and clamped at zero. For example, 25
        // at rate 0.5 gives 12.5, which rounds to 13. At rate 0.01 it gives 0.25, which rounds to
        // 0, so nothing is granted.
        int amount = Math.max(0, (int) Math.round(baseAmount * com.example.astralskilltree.common.config.ModConfig.POINT_GAIN_RATE.get()));
        if (amount <= 0) return false;
        // addSkillExperience adds the experience and returns how many whole skill points it
        // produced, using the configured experience per point.
        int earned = data.addSkillExperience(amount, com.example.astralskilltree.common.config.ModConfig.SKILL_EXPERIENCE_PER_POINT.get());
        // The first-point advancement is triggered whenever at least one point is earned.
        if (earned > 0) AstralAdvancements.firstPoint(player);
        return earned > 0;
    }

    /**
     * All skill ids in this class use the astral_skill_tree namespace.
     */
    private static ResourceLocation skill(String path) {
        return new ResourceLocation("astral_skill_tree", path);
    }
}
