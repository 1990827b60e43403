/*
 * Attaches one skill-data capability to every player and carries that data across clones, logins
 * and respawns. Each provider owns a single PlayerSkillData and hands it out through a lazy
 * optional; its serialization calls go to that data's save and load. A static map holds saved
 * compounds keyed by player UUID. Clone restores from that map when it has an entry, and otherwise
 * copies from the old player's revived capability. Login and respawn bring the data up to date
 * with config and world state, then call SkillManager to synchronize it.
 */
package com.example.astralskilltree.common.player;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.common.skill.SkillManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlayerSkillProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
    public static final Capability<PlayerSkillData> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    public static final ResourceLocation ID = new ResourceLocation("astral_skill_tree", "player_skills");

    private final PlayerSkillData data = new PlayerSkillData();
    /**
     * Returned by getCapability until invalidate runs; the provider keeps its own reference to
     * data, so the data stays reachable after that.
     */
    private final LazyOptional<PlayerSkillData> optional = LazyOptional.of(() -> data);

    /**
     * Shared by all providers. Entries are added only by backup and removed only by forgetBackup,
     * by logout, or by a death capture while KEEP_ON_DEATH is off; clone reads entries but never
     * removes them.
     */
    private static final Map<UUID, CompoundTag> PLAYER_SNAPSHOTS = new ConcurrentHashMap<>();

    /**
     * Empty when no provider is attached to the player, so callers use ifPresent or orElse instead
     * of reading it directly.
     */
    public static LazyOptional<PlayerSkillData> get(Player player) {
        return player.getCapability(CAPABILITY);
    }

    /**
     * With KEEP_ON_DEATH off, any earlier backup is removed, so clone after this death finds no
     * snapshot and the new player keeps its fresh data.
     */
    public static void captureDeathSnapshot(ServerPlayer player) {
        if (!ModConfig.KEEP_ON_DEATH.get()) {
            PLAYER_SNAPSHOTS.remove(player.m_20148_());
            return;
        }
        backup(player);
    }

    /**
     * Replaces the entry with a fresh save; when the capability is absent nothing happens and any
     * older entry stays.
     */
    public static void backup(ServerPlayer player) {
        get(player).ifPresent(data -> PLAYER_SNAPSHOTS.put(player.m_20148_(), data.save()));
    }

    public static void forgetBackup(ServerPlayer player) {
        PLAYER_SNAPSHOTS.remove(player.m_20148_());
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> capability, @Nullable Direction side) {
        // The side argument is ignored; every other capability gets an empty optional.
        return capability == CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.save();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        data.load(nbt);
    }

    public void invalidate() {
        optional.invalidate();
    }

    @Mod.EventBusSubscriber(modid = "astral_skill_tree")
    public static final class Events {
        @SubscribeEvent
        public static void attach(AttachCapabilitiesEvent<Entity> event) {
            if (event.getObject() instanceof Player) {
                PlayerSkillProvider provider = new PlayerSkillProvider();
                event.addCapability(ID, provider);
                // A removed player's capability can't be read again, so its backup takes the data as it stands then.
                if (event.getObject() instanceof ServerPlayer player) {
                    // Runs when capabilities are invalidated and only replaces a backup that
                    // already exists, never creating one; it saves provider.data directly rather
                    // than going through the capability.
                    event.addListener(() -> PLAYER_SNAPSHOTS.computeIfPresent(player.m_20148_(), (id, old) -> provider.data.save()));
                }
                event.addListener(provider::invalidate);
            }
        }

        @SubscribeEvent
        public static void clone(PlayerEvent.Clone event) {
            // Looked up by the original entity's UUID; both the death branch and the non-death
            // branch use this one lookup.
            CompoundTag snapshot = PLAYER_SNAPSHOTS.get(event.getOriginal().m_20148_());

            if (event.isWasDeath()) {
                // A death restores only when keeping is enabled and a backup exists, and a restore
                // always clears the transformation afterwards; in every other death case the new
                // player keeps its fresh data.
                if (ModConfig.KEEP_ON_DEATH.get() && snapshot != null) {
                    get(event.getEntity()).ifPresent(data -> {
                        data.load(snapshot);
                        data.clearTransformation();
                    });
                }
                return;
            }

            // For a non-death clone, a backup takes priority over the old entity's live
            // capability.
            if (snapshot != null) {
                get(event.getEntity()).ifPresent(data -> data.load(snapshot));
                return;
            }

            // The old entity's capabilities must be revived before they can be read; the finally
            // block invalidates them again even if the copy throws.
            event.getOriginal().reviveCaps();
            try {
                PlayerSkillData oldData = get(event.getOriginal()).orElse(null);
                PlayerSkillData newData = get(event.getEntity()).orElse(null);
                if (oldData != null && newData != null) {
                    newData.copyFrom(oldData);
                }
            } finally {
                event.getOriginal().invalidateCaps();
            }
        }

        @SubscribeEvent
        public static void login(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                get(player).ifPresent(data -> {
                    // All of this setup runs inside ifPresent before the two synchronize calls
                    // below, so those calls see the updated goal, cooldowns, requirements,
                    // dimension, position and quests.
                    data.setSkillExperienceGoal(ModConfig.SKILL_EXPERIENCE_PER_POINT.get());
                    data.sanitizeCooldowns(player.m_9236_().m_46467_());
                    SkillManager.normalizeLoadedData(data);
                    SkillManager.refreshAdvancementRequirements(player, data);
                    data.visitDimension(player.m_9236_().m_46472_());
                    data.trackPosition(player.m_9236_().m_46472_(), player.m_20183_());
                    ArchetypeQuestManager.refresh(player, data);
                });
                SkillManager.synchronizeCatalog(player);
                SkillManager.synchronize(player);
            }
        }

        @SubscribeEvent
        public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Removes this player's entry from the shared backup map when they leave.
                forgetBackup(player);
            }
        }

        @SubscribeEvent
        public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                get(player).ifPresent(data -> data.trackPosition(player.m_9236_().m_46472_(), player.m_20183_()));
                SkillManager.reapplyAttributeModifiers(player);
                SkillManager.synchronize(player);
            }
        }
    }
}
