// Stand-in for Minecraft's EntityType: only what Astral Skill Tree calls, plus the kinds the host spawns.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * Only the eleven types below are registered, so byId and registered know none of Minecraft's
     * other entity types.
     */
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F);
    /** Wolf. */
    public static final EntityType<Wolf> f_20499_ = register("wolf", Wolf::new, 0.6F, 0.85F);
    /** Snow golem. */
    public static final EntityType<SnowGolem> f_20528_ = register("snow_golem", SnowGolem::new, 0.7F, 1.9F);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<Cow> COW = register("cow", Cow::new, 0.9F, 1.4F);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", EnderMan::new, 0.6F, 2.9F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, 16.0F, 8.0F);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9F, 3.5F);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9F, 2.9F);

    private final ResourceLocation id;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;

    private EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String path, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(new ResourceLocation("minecraft", path), factory, width, height);
        BY_ID.put(type.id, type);
        return type;
    }

    /** The registry id of the type, e.g. minecraft:zombie. */
    public static ResourceLocation getKey(EntityType<?> type) { return type.id; }

    /** Host: the type with the id ("zombie" means minecraft:zombie), or null. */
    public static EntityType<?> byId(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id.indexOf(':') >= 0 ? id : "minecraft:" + id);
        return location == null ? null : BY_ID.get(location);
    }

    public static Map<ResourceLocation, EntityType<?>> registered() { return Collections.unmodifiableMap(BY_ID); }

    public float width() { return width; }

    public float height() { return height; }

    public String getDescriptionId() { return "entity." + id.m_135827_() + "." + id.m_135815_(); }

    public Component getDescription() { return Component.m_237115_(getDescriptionId()); }

    /** Host: makes a new entity of this type in the level (not yet added to it), with its capabilities attached. */
    public T create(Level level) {
        if (factory == null) return null;
        T entity = factory.apply(this, level);
        entity.attachCapabilities();
        return entity;
    }

    /** Spawns an entity of this type standing on the block position; returns it, or null when it could not be made. */
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        // Unlike Minecraft, the reason argument is ignored and no mob spawn setup such as
        // finalizeSpawn runs. The result is null when the level refuses the entity, where
        // Minecraft returns the created entity anyway.
        T entity = create(level);
        if (entity == null) return null;
        entity.setPos(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        entity.setYRot(level.random().nextFloat() * 360F);
        return level.addFreshEntity(entity) ? entity : null;
    }

    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) { return m_262496_(level, pos, reason); }

    @Override public String toString() { return id.toString(); }
}
