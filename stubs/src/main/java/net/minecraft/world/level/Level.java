// Stand-in for Minecraft's Level: only what Astral Skill Tree calls (blocks, biomes, entities, time, weather).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    /** The Nether. */
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    /** The End. */
    public static final ResourceKey<Level> f_46430_ = key("the_end");
    public static final ResourceKey<Level> NETHER = f_46429_;
    public static final ResourceKey<Level> END = f_46430_;

    public final boolean isClientSide;
    protected final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<BiomeArea> biomeAreas = new ArrayList<>();
    private final Map<String, ClientParticles> clientParticles = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final LegacyRandomSource random = new LegacyRandomSource();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private Biome defaultBiome;
    private boolean raining;
    private boolean thundering;

    /** Host: the blocks between two corners, both included (biome areas, placed structures). */
    record Box(BlockPos min, BlockPos max) {
        static Box between(BlockPos a, BlockPos b) {
            return new Box(new BlockPos(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_())),
                    new BlockPos(Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_())));
        }

        boolean contains(BlockPos pos) {
            return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                    && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                    && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
        }
    }

    private record BiomeArea(Box box, Biome biome) {}

    /** The client particles of one type added since the last frame. */
    private static final class ClientParticles { int count; String first, last; }

    protected record ScheduledTick(long pos, Block block, long due) {}

    protected Level(MinecraftServer server, ResourceKey<Level> dimension, boolean clientSide) {
        this.server = server;
        this.dimension = dimension;
        this.isClientSide = clientSide;
        this.defaultBiome = Biome.named(dimension == f_46429_ ? "nether_wastes" : dimension == f_46430_ ? "the_end" : "plains");
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    // ---- identity, server and time ----

    public ResourceKey<Level> m_46472_() { return dimension; }

    public ResourceKey<Level> dimension() { return m_46472_(); }

    public boolean m_5776_() { return isClientSide; }

    public MinecraftServer m_7654_() { return server; }

    public MinecraftServer getServer() { return m_7654_(); }

    /** Ticks since the world began (shared by all levels). */
    public long m_46467_() { return server == null ? 0L : server.getGameTime(); }

    public long getGameTime() { return m_46467_(); }

    /** Time of day in ticks (0 sunrise, 6000 noon, 13000 dusk, 18000 midnight), growing past 24000 each day. */
    public long m_46468_() { return server == null ? 0L : server.getDayTime(); }

    public long getDayTime() { return m_46468_(); }

    public DamageSources damageSources() { return damageSources; }

    public LegacyRandomSource random() { return random; }

    /** The lowest block y of the level. */
    public int m_141937_() { return dimension == OVERWORLD ? -64 : 0; }

    // ---- blocks ----

    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos.m_121878_(), Blocks.AIR.m_49966_()); }

    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    /** Sets the block; true when it changed. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        long key = pos.m_121878_();
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.m_60795_()) blocks.remove(key);
        else blocks.put(key, state);
        if (old.m_60734_() != state.m_60734_()) blockEntities.remove(key);
        return true;
    }

    /** Sets the block and updates its neighbours. */
    public boolean m_46597_(BlockPos pos, BlockState state) { return setBlock(pos, state); }

    /** Breaks the block, dropping what it drops when asked to; false when there was only air. */
    public boolean m_46953_(BlockPos pos, boolean dropItems, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (dropItems && !isClientSide) {
            Item drop = state.m_60734_().drop(state);
            if (drop != null) addFreshEntity(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, new ItemStack(drop)));
        }
        return setBlock(pos, Blocks.AIR.m_49966_());
    }

    public boolean destroyBlock(BlockPos pos, boolean dropItems, Entity breaker) { return m_46953_(pos, dropItems, breaker); }

    /** The block entity at the position, or null when its block holds none. */
    public BlockEntity m_7702_(BlockPos pos) {
        BlockState state = m_8055_(pos);
        if (!state.m_60734_().hasBlockEntity()) return null;
        return blockEntities.computeIfAbsent(pos.m_121878_(), key -> new BlockEntity(BlockPos.m_122022_(key), state));
    }

    /** Whether the player may change the block there (always, here: no spawn protection). */
    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    /** Makes the block at the position tick after the delay (frosted ice melting). */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.m_121878_(), block, m_46467_() + Math.max(1, delay)));
    }

    /** Whether nothing but air is above the position. */
    public boolean m_45527_(BlockPos pos) {
        // Any stored block above shuts out the sky here, glass too; the game goes by sky light.
        // This scans every stored block.
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        for (long key : blocks.keySet()) {
            BlockPos other = BlockPos.m_122022_(key);
            if (other.m_123341_() == x && other.m_123343_() == z && other.m_123342_() > y) return false;
        }
        return true;
    }

    /** Light level at the position, 0-15: daylight under the open sky, and campfire light nearby. */
    public int m_46803_(BlockPos pos) {
        // Only campfires give block light, and solid blocks do not stop it. Example: a campfire 3
        // blocks away (x + y + z) gives 15 - 3 = 12.
        int light = 0;
        if (dimension == OVERWORLD && m_45527_(pos)) {
            long time = Math.floorMod(m_46468_(), 24000L);
            light = time >= 13000L && time <= 23000L ? 4 : 15;
            if (thundering) light = Math.min(light, 5);
            else if (raining) light = Math.min(light, 12);
        }
        for (Map.Entry<Long, BlockState> entry : blocks.entrySet()) {
            if (!entry.getValue().m_60713_(Blocks.CAMPFIRE)) continue;
            BlockPos other = BlockPos.m_122022_(entry.getKey());
            int distance = Math.abs(other.m_123341_() - pos.m_123341_()) + Math.abs(other.m_123342_() - pos.m_123342_()) + Math.abs(other.m_123343_() - pos.m_123343_());
            light = Math.max(light, 15 - distance);
        }
        return light;
    }

    /** True when the box holds no block an entity collides with. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Whole blocks only: partial shapes, entities and the world border are ignored, though the
        // game also checks them. A box from x 0.2 to 2.0 tests columns 0 and 1; touching a face
        // does not count.
        int minX = (int) Math.floor(box.minX), maxX = (int) Math.ceil(box.maxX) - 1;
        int minY = (int) Math.floor(box.minY), maxY = (int) Math.ceil(box.maxY) - 1;
        int minZ = (int) Math.floor(box.minZ), maxZ = (int) Math.ceil(box.maxZ) - 1;
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++)
                    if (m_8055_(new BlockPos(x, y, z)).m_60734_().hasCollision()) return false;
        return true;
    }

    /** Casts a ray between the context's points; the first block it meets (by full block shapes), or a miss at the end. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double deltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double deltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double nextX = dx > 0 ? (x + 1 - from.f_82479_) * deltaX : dx < 0 ? (from.f_82479_ - x) * deltaX : Double.POSITIVE_INFINITY;
        double nextY = dy > 0 ? (y + 1 - from.f_82480_) * deltaY : dy < 0 ? (from.f_82480_ - y) * deltaY : Double.POSITIVE_INFINITY;
        double nextZ = dz > 0 ? (z + 1 - from.f_82481_) * deltaZ : dz < 0 ? (from.f_82481_ - z) * deltaZ : Double.POSITIVE_INFINITY;
        double t = 0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (stopsRay(m_8055_(pos), context)) return new BlockHitResult(from.m_165921_(to, t), pos, false);
            if (nextX <= nextY && nextX <= nextZ) { t = nextX; x += stepX; nextX += deltaX; }
            else if (nextY <= nextZ) { t = nextY; y += stepY; nextY += deltaY; }
            else { t = nextZ; z += stepZ; nextZ += deltaZ; }
        }
        return BlockHitResult.miss(to, BlockPos.containing(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    public BlockHitResult clip(ClipContext context) { return m_45547_(context); }

    private static boolean stopsRay(BlockState state, ClipContext context) {
        if (state.m_60713_(Blocks.f_49990_)) return context.fluid() != ClipContext.Fluid.NONE;
        return state.m_60734_().hasCollision();
    }

    // ---- biomes and weather ----

    /** The biome at the position: the last area set over it, or the level's default. */
    public Holder<Biome> m_204166_(BlockPos pos) { return biomeAt(pos).holder(); }

    public Holder<Biome> getBiome(BlockPos pos) { return m_204166_(pos); }

    private Biome biomeAt(BlockPos pos) {
        for (int i = biomeAreas.size() - 1; i >= 0; i--) {
            BiomeArea area = biomeAreas.get(i);
            if (area.box().contains(pos)) return area.biome();
        }
        return defaultBiome;
    }

    /** Host: the biome everywhere in this level. */
    public void setBiome(Biome biome) {
        defaultBiome = biome;
        biomeAreas.clear();
    }

    /** Host: the biome inside the box between the corners. */
    public void setBiome(BlockPos a, BlockPos b, Biome biome) {
        biomeAreas.add(new BiomeArea(Box.between(a, b), biome));
    }

    /** Whether rain falls on the position (raining, and open sky above it). */
    public boolean m_46758_(BlockPos pos) { return raining && dimension == OVERWORLD && m_45527_(pos); }

    /** Whether there is a thunderstorm. */
    public boolean m_46470_() { return thundering; }

    // ---- entities ----

    /** Adds the entity to this level; true when it was added. */
    public boolean addFreshEntity(Entity entity) {
        // No EntityJoinLevelEvent is posted here, unlike Forge, whose listeners may cancel the
        // spawn.
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Host: takes the entity out of this level's list (it was removed or moved away). */
    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    public Entity getEntity(int id) { return entities.get(id); }

    public Entity getEntityByUUID(UUID id) {
        for (Entity entity : entities.values()) if (entity.m_20148_().equals(id)) return entity;
        return null;
    }

    /** Every entity in the level, in the order they were added. */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    /** The entities of the class whose boxes touch the area and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!type.isInstance(entity) || entity.isRemoved() || !entity.m_20191_().intersects(area)) continue;
            T typed = type.cast(entity);
            if (filter.test(typed)) found.add(typed);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) { return m_6443_(type, area, filter); }

    /** The entities of the class whose boxes touch the area, spectators left out. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) { return m_6443_(type, area, entity -> !entity.m_5833_()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return m_45976_(type, area); }

    // ---- effects ----

    /** Client-side particle (the targeting preview): counted by type, printed after the frame. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        ClientParticles added = clientParticles.computeIfAbsent(particle.getType().getId().toString(), type -> new ClientParticles());
        added.last = String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
        if (added.count++ == 0) added.first = added.last;
    }

    /** Prints the client particles added since the last frame, one line a type. */
    public void printClientParticles() {
        clientParticles.forEach((type, added) -> System.out.println("[client particles] " + type + " x" + added.count
                + " from " + added.first + " to " + added.last));
        clientParticles.clear();
    }

    /** Plays a sound at the block for everyone near (except the given player): printed. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println(String.format(java.util.Locale.ROOT, "[sound] %s at %d %d %d (%s, volume %.2f, pitch %.2f)",
                sound, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), source.name().toLowerCase(java.util.Locale.ROOT), volume, pitch));
    }

    @Override public String toString() { return "Level[" + dimension.m_135782_() + "]"; }
}
