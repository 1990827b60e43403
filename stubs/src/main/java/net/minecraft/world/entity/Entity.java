// Stand-in for Minecraft's Entity: only what Astral Skill Tree calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static int nextId = 1;

    private final int id = nextId++;
    private final EntityType<?> type;
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    /**
     * Starts true here; Minecraft entities start off the ground until a move lands them.
     */
    private boolean onGround = true;
    private boolean sprinting;
    private int remainingFireTicks;
    private int airSupply = 300;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;

    /** Ticks this entity has lived (the same counter under its two names). */
    public int f_19797_;
    public int tickCount;
    /** Set when the entity's motion was changed by the server and must be sent to clients. */
    public boolean f_19864_;

    protected Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
    }

    // ---- identity ----

    public int getId() { return id; }

    public UUID m_20148_() { return uuid; }

    public UUID getUUID() { return m_20148_(); }

    public EntityType<?> getType() { return type; }

    /** The entity's name: its custom name, or the name of its type. */
    public Component getName() { return customName != null ? customName : type.getDescription(); }

    /** The name shown for the entity in chat and on screen. */
    public Component m_5446_() { return getName(); }

    public Component getDisplayName() { return m_5446_(); }

    public void m_6593_(Component name) { customName = name; }

    public void m_20340_(boolean visible) { customNameVisible = visible; }

    // ---- level and position ----

    public Level m_9236_() { return level; }

    public Level level() { return m_9236_(); }

    public void setLevel(Level value) { level = value; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public Vec3 position() { return m_20182_(); }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }

    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }

    public BlockPos blockPosition() { return m_20183_(); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** Moves the entity to the position (same level). */
    public void m_6021_(double x, double y, double z) { setPos(x, y, z); }

    public void teleportTo(double x, double y, double z) { m_6021_(x, y, z); }

    /** Yaw in degrees: 0 looks south (+z), 90 west (-x), 180 north, 270 east. */
    public float m_146908_() { return yRot; }

    /** Pitch in degrees: positive looks down. */
    public float m_146909_() { return xRot; }

    public float getYRot() { return m_146908_(); }
    public float getXRot() { return m_146909_(); }

    public void setYRot(float value) { yRot = value; }

    /**
     * Clamped to [-90, 90] here; Minecraft's setXRot stores the value as given.
     */
    public void setXRot(float value) { xRot = Math.max(-90F, Math.min(90F, value)); }

    /** The unit vector the entity looks along. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw), cosPitch = Math.cos(pitch), sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** The horizontal direction the entity faces. */
    public Direction m_6350_() { return Direction.fromYRot(yRot); }

    public float getEyeHeight() { return type.height() * 0.85F; }

    /** The position of the entity's eyes. */
    public Vec3 m_146892_() { return new Vec3(x, y + getEyeHeight(), z); }

    /** The entity's box: its type's width and height around its feet. */
    public AABB m_20191_() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public double m_20238_(Vec3 point) {
        double dx = x - point.f_82479_, dy = y - point.f_82480_, dz = z - point.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // ---- motion ----

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** Adds to the entity's motion. */
    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
        f_19864_ = true;
    }

    public void push(double x, double y, double z) { m_5997_(x, y, z); }

    public boolean m_20096_() { return onGround; }

    public boolean m_20142_() { return sprinting; }

    // ---- surroundings ----

    /** Sets the entity on fire for the seconds (never shortening a longer fire). */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }

    public boolean m_6060_() { return remainingFireTicks > 0; }

    /** In water, or in rain under the open sky. */
    public boolean m_20070_() {
        return level.getBlockState(m_20183_()).m_60713_(Blocks.f_49990_) || level.m_46758_(m_20183_()) || level.m_46758_(BlockPos.containing(x, y + type.height(), z));
    }

    /** Whether the eyes are in water. */
    public boolean m_5842_() { return level.getBlockState(BlockPos.containing(x, y + getEyeHeight(), z)).m_60713_(Blocks.f_49990_); }

    /**
     * Always false here; Minecraft reports whether the entity touches lava.
     */
    public boolean m_20077_() { return false; }

    public int m_20146_() { return airSupply; }

    public void m_20301_(int value) { airSupply = value; }

    public int m_6062_() { return 300; }

    public boolean m_5833_() { return false; }

    /** Whether the entity is on the same team as the other. */
    public boolean m_7307_(Entity other) { return false; }

    public DamageSources m_269291_() { return level.damageSources(); }

    public DamageSources damageSources() { return m_269291_(); }

    /** Deals damage; only living entities take it, others ignore it. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }

    public boolean m_6084_() { return !isRemoved(); }

    // ---- ticking and removal ----

    /** One game tick of the entity. */
    public void tick() {
        f_19797_++;
        tickCount = f_19797_;
        // Water never puts the fire out here, and fire-immune entities lose one tick of fire
        // rather than Minecraft's four.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && !fireImmune()) hurt(level.damageSources().byName("on_fire", null), 1.0F);
            remainingFireTicks--;
        }
        // Minecraft runs air loss only for living entities and lets Respiration and Water
        // Breathing slow or stop it; this stub does neither.
        if (m_5842_()) {
            airSupply--;
            if (airSupply <= -20) {
                airSupply = 0;
                hurt(level.damageSources().byName("drown", null), 2.0F);
            }
        } else if (airSupply < m_6062_()) {
            airSupply = Math.min(m_6062_(), airSupply + 4);
        }
    }

    protected boolean fireImmune() { return false; }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.removeEntity(this);
        if (reason != RemovalReason.CHANGED_DIMENSION) invalidateCaps();
    }

    /** Removes the entity from the world. */
    public void discard() { remove(RemovalReason.DISCARDED); }

    // ---- persistent data and capabilities ----

    /** Data the mods keep with the entity; saved and loaded with it. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Host: asks the mods for this entity's capabilities (AttachCapabilitiesEvent); done once when the entity is made. */
    public void attachCapabilities() { gatherCapabilities(); }

    /** Host: writes persistent data ("ForgeData") and serializable capabilities ("ForgeCaps") into the tag. */
    public CompoundTag saveForgeData(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.copy());
        tag.m_128365_("ForgeCaps", serializeCaps());
        return tag;
    }

    /** Host: reads what saveForgeData wrote. */
    public void loadForgeData(CompoundTag tag) {
        if (tag.m_128441_("ForgeData")) persistentData = tag.getCompound("ForgeData").copy();
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.getCompound("ForgeCaps"));
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[#" + id + " '" + getName().getString() + "' " + level.dimension().m_135782_() + " "
                + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
