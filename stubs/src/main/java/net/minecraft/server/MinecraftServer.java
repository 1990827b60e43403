// Stand-in for Minecraft's MinecraftServer (the integrated server): only what Astral Skill Tree calls, plus the host API.
package net.minecraft.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host API: {@code new MinecraftServer(worldDir)}, {@link #start()}, {@link #login(String)},
 * {@link #logout(ServerPlayer)}, {@link #tick()}, {@link #runCommand(ServerPlayer, String)},
 * {@link #reloadResources()}, {@link #respawn(ServerPlayer, boolean)} (death and leaving the End),
 * {@link #changeDimension(ServerPlayer, ResourceKey)} and {@link #stop()}.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ResourceManager resourceManager;
    private final PackRepository packRepository;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<BiConsumer<ServerPlayer, ServerPlayer>> playerReplacedListeners = new ArrayList<>();
    private Commands commands = new Commands();
    private List<PreparableReloadListener> reloadListeners = List.of();
    private long gameTime;
    private long dayTime = 1000L;
    private boolean keepInventory;
    private boolean running;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.resourceManager = new ResourceManager(worldDir.resolve("datapacks"));
        this.packRepository = new PackRepository(resourceManager);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.f_46429_, Level.f_46430_)) levels.put(key, new ServerLevel(this, key));
    }

    // ---- host API ----

    /**
     * Starts the server: loads the data (advancements and the listeners mods add through AddReloadListenerEvent, over
     * the class path and world/datapacks), then builds the command tree (RegisterCommandsEvent).
     */
    public void start() {
        reloadResources();
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        running = true;
        LOGGER.info("Server started in {}", worldDir.toAbsolutePath());
    }

    /** Runs every reload listener again (the game's own advancements first, then those mods add). */
    public void reloadResources() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        List<PreparableReloadListener> listeners = new ArrayList<>();
        // The game's own data is reduced to the advancement manager; the game also reloads
        // recipes, tags, loot tables and functions.
        listeners.add(advancements);
        listeners.addAll(event.getListeners());
        reloadListeners = listeners;
        for (PreparableReloadListener listener : listeners) listener.onResourceManagerReload(resourceManager);
    }

    /**
     * A player joins: the player object is made in its saved level (or at the overworld spawn), its capabilities are
     * attached (AttachCapabilitiesEvent), world/playerdata/&lt;name&gt;.dat is read when there is one, then
     * PlayerLoggedInEvent is posted.
     */
    public ServerPlayer login(String name) {
        // The game instead disconnects the player already on with that name and lets the new login
        // in; this stub throws.
        if (playerList.getPlayerByName(name) != null) throw new IllegalStateException(name + " is already logged in");
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        CompoundTag saved = readPlayerData(name);
        ServerLevel level = overworld();
        if (saved != null) {
            ResourceLocation dimension = ResourceLocation.m_135820_(saved.m_128461_("Dimension"));
            ServerLevel savedLevel = dimension == null ? null : m_129880_(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, dimension));
            if (savedLevel != null) level = savedLevel;
        }
        ServerPlayer player = new ServerPlayer(this, level, name, uuid);
        BlockPos spawn = level.m_220360_();
        player.setPos(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        player.attachCapabilities();
        if (saved != null) player.loadData(saved);
        level.addFreshEntity(player);
        playerList.add(player);
        System.out.println("[chat] " + name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: PlayerLoggedOutEvent, then its data (with capabilities and persistent data) is saved. */
    public void logout(ServerPlayer player) {
        if (!playerList.m_11314_().contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        player.closeContainer();
        playerList.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        System.out.println("[chat] " + player.getScoreboardName() + " left the game");
    }

    /** Saves the player's data file and advancement progress now. */
    public void savePlayer(ServerPlayer player) {
        // Files are named after the player name here; the game names them by the player's UUID.
        Path file = worldDir.resolve("playerdata").resolve(player.getScoreboardName() + ".dat");
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(player.saveData(), file);
        } catch (IOException e) {
            LOGGER.error("Failed to save player data for {}", player.getScoreboardName(), e);
        }
        player.m_8960_().save();
    }

    private CompoundTag readPlayerData(String name) {
        Path file = worldDir.resolve("playerdata").resolve(name + ".dat");
        if (!Files.isRegularFile(file)) return null;
        try {
            return NbtIo.readCompressed(file);
        } catch (IOException e) {
            LOGGER.error("Failed to load player data for {}", name, e);
            return null;
        }
    }

    /**
     * One game tick: the game time advances, queued serverbound packets are handled, each level ticks its blocks and
     * entities (LivingTickEvent for living ones), then each player ticks (PlayerTickEvent START and END around it),
     * then the queued tasks run.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        gameTime++;
        dayTime++;
        SimpleChannel.processServerbound();
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer player : playerList.m_11314_()) if (!player.isRemoved()) player.doTick();
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /**
     * Runs a command as the player (permission level 4, as in singleplayer with cheats; null runs it as the server).
     * Errors are printed as the game shows them. Returns the command's result, 0 on failure.
     */
    public int runCommand(ServerPlayer asPlayer, String command) {
        CommandSourceStack source = asPlayer == null ? CommandSourceStack.console(this) : CommandSourceStack.forPlayer(this, asPlayer, 4);
        try {
            return commands.performPrefixedCommand(source, command);
        } finally {
            runTasks();
        }
    }

    /**
     * The player respawns as a new player object at the world spawn: the old one leaves its level (its capabilities
     * are invalidated), the new one gets its capabilities and what survives (see ServerPlayer.restoreFrom), then
     * PlayerEvent.Clone (wasDeath = !keepEverything) and PlayerRespawnEvent are posted. keepEverything is the return
     * from the End. The replacement listeners hear of the new object (the client follows it).
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        // This is always the world spawn; the game uses the player's set respawn point, such as a
        // bed, when there is one.
        ServerLevel level = overworld();
        old.closeContainer();
        old.remove(Entity.RemovalReason.DISCARDED);
        ServerPlayer fresh = new ServerPlayer(this, level, old.getScoreboardName(), old.m_20148_());
        BlockPos spawn = level.m_220360_();
        fresh.setPos(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        fresh.attachCapabilities();
        fresh.restoreFrom(old, keepEverything);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        level.addFreshEntity(fresh);
        playerList.replace(old, fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        for (BiConsumer<ServerPlayer, ServerPlayer> listener : new ArrayList<>(playerReplacedListeners)) listener.accept(old, fresh);
        return fresh;
    }

    /** Host: the player travels to the dimension as through a portal; returns the player object afterwards. */
    public ServerPlayer changeDimension(ServerPlayer player, ResourceKey<Level> dimension) {
        ServerLevel target = m_129880_(dimension);
        if (target == null) throw new IllegalArgumentException("No such dimension: " + dimension.m_135782_());
        return player.changeDimension(target);
    }

    /** Host: hears (old, new) each time a player object is replaced by a new one (respawn, return from the End). */
    public void addPlayerReplacedListener(BiConsumer<ServerPlayer, ServerPlayer> listener) { playerReplacedListeners.add(listener); }

    /** Logs everyone out (saving them). */
    public void stop() {
        for (ServerPlayer player : playerList.m_11314_()) logout(player);
        running = false;
    }

    // ---- what the mod calls ----

    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }

    public ServerLevel overworld() { return m_129783_(); }

    /** The level of the dimension, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return m_129880_(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    public ServerAdvancementManager m_129889_() { return advancements; }

    public ServerAdvancementManager getAdvancements() { return m_129889_(); }

    public PlayerList m_6846_() { return playerList; }

    public PackRepository m_129891_() { return packRepository; }

    /** Reloads the data with the selected packs; the future completes once every listener has run. */
    public CompletableFuture<Void> m_129861_(Collection<String> selectedPacks) {
        // The packs are ignored and the reload runs at once, so the future is done on return; the
        // game applies the packs and reloads in the background.
        try {
            reloadResources();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public CompletableFuture<Void> reloadResources(Collection<String> selectedPacks) { return m_129861_(selectedPacks); }

    /** Runs the task on the server thread: queued, run after the current command or at the end of the tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks (and those they queue). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    // ---- time, rules, files ----

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long value) { dayTime = value; }

    /**
     * Nothing sets this, so it is always false; the game reads the keepInventory rule.
     */
    public boolean keepInventory() { return keepInventory; }

    public Path getWorldDir() { return worldDir; }

    /** The registries the server holds (structures). */
    public static final class RegistryAccess {
        @SuppressWarnings("unchecked")
        public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            if (key.equals(net.minecraft.core.registries.Registries.STRUCTURE)) return (Registry<T>) Structure.REGISTRY;
            throw new IllegalStateException("Missing registry: " + key);
        }
    }
}
