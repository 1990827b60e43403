// Stand-in for Minecraft's LivingEntity: only what Astral Skill Tree calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    private static final UUID HEALTH_BOOST = UUID.fromString("5d6f0ba2-1186-46ac-b896-c61c5cee99cc");
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final LegacyRandomSource random = new LegacyRandomSource();
    private float health;
    private float absorption;
    private boolean dead;
    private DamageSource lastDamageSource;
    /**
     * Nothing here sets this, so the use item stays empty and m_21254_ always false; the game sets
     * it when an item is used.
     */
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemTicks;
    /**
     * Nothing here raises this, so m_142038_ is always false; the game counts it up in powder
     * snow.
     */
    private int ticksFrozen;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        addAttribute(Attributes.f_22276_, maxHealthBase());
        addAttribute(Attributes.f_22281_, Attributes.f_22281_.getDefaultValue());
        addAttribute(Attributes.f_22279_, Attributes.f_22279_.getDefaultValue());
        addAttribute(Attributes.f_22283_, Attributes.f_22283_.getDefaultValue());
        addAttribute(Attributes.ARMOR, 0.0);
        health = m_21233_();
    }

    /** The base maximum health of this kind of entity. */
    protected double maxHealthBase() { return 20.0; }

    protected void addAttribute(Attribute attribute, double base) {
        attributes.put(attribute, new AttributeInstance(attribute, base, this::attributesChanged));
    }

    private void attributesChanged() {
        if (health > m_21233_()) health = m_21233_();
    }

    // ---- health ----

    public float m_21223_() { return health; }

    public float getHealth() { return m_21223_(); }

    public void m_21153_(float value) { health = Math.max(0F, Math.min(m_21233_(), value)); }

    public void setHealth(float value) { m_21153_(value); }

    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).getValue(); }

    public float getMaxHealth() { return m_21233_(); }

    /** Heals the entity by the amount (not a dead one). */
    public void m_5634_(float amount) {
        // Forge's LivingHealEvent is not posted here, so listeners cannot change or cancel a heal.
        if (health > 0F) m_21153_(health + amount);
    }

    public void heal(float amount) { m_5634_(amount); }

    public float m_6103_() { return absorption; }

    public float getAbsorptionAmount() { return m_6103_(); }

    public void m_7911_(float value) { absorption = Math.max(0F, value); }

    public void setAbsorptionAmount(float value) { m_7911_(value); }

    @Override public boolean m_6084_() { return !isRemoved() && !dead && health > 0F; }

    // ---- attributes ----

    /** The entity's instance of the attribute, or null when it has none. */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    public AttributeInstance getAttribute(Attribute attribute) { return m_21051_(attribute); }

    public Collection<AttributeInstance> attributeInstances() { return Collections.unmodifiableCollection(attributes.values()); }

    /** Armor points, from the armor attribute. */
    public int m_21230_() { return (int) Math.floor(m_21051_(Attributes.ARMOR).getValue()); }

    // ---- effects ----

    /** Applies an effect; the same effect already there is upgraded or extended as the game does. */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.m_19544_());
        if (current == null) {
            effects.put(instance.m_19544_(), instance);
            effectAdded(instance);
            return true;
        }
        int oldAmplifier = current.m_19564_();
        boolean changed = current.update(instance);
        if (changed && current.m_19564_() != oldAmplifier) {
            effectRemoved(new MobEffectInstance(current.m_19544_(), 0, oldAmplifier));
            effectAdded(current);
        }
        return changed;
    }

    public boolean addEffect(MobEffectInstance instance) { return m_7292_(instance); }

    public Collection<MobEffectInstance> m_21220_() { return Collections.unmodifiableCollection(effects.values()); }

    public Collection<MobEffectInstance> getActiveEffects() { return m_21220_(); }

    public boolean hasEffect(MobEffect effect) { return effects.containsKey(effect); }

    /** Removes the effect; true when it was there. */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = effects.remove(effect);
        if (removed == null) return false;
        effectRemoved(removed);
        return true;
    }

    private void effectAdded(MobEffectInstance instance) {
        int level = instance.m_19564_() + 1;
        if (instance.m_19544_() == MobEffects.f_19617_) m_7911_(Math.max(absorption, 4F * level));
        if (instance.m_19544_() == MobEffects.f_19616_)
            m_21051_(Attributes.f_22276_).addTransientModifier(new AttributeModifier(HEALTH_BOOST, "Health boost", 4.0 * level, AttributeModifier.Operation.ADDITION));
    }

    private void effectRemoved(MobEffectInstance instance) {
        int level = instance.m_19564_() + 1;
        if (instance.m_19544_() == MobEffects.f_19617_) m_7911_(absorption - 4F * level);
        if (instance.m_19544_() == MobEffects.f_19616_) m_21051_(Attributes.f_22276_).m_22120_(HEALTH_BOOST);
    }

    private void tickEffects() {
        List<MobEffect> expired = new ArrayList<>();
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            int amplifier = instance.m_19564_(), duration = instance.m_19557_();
            MobEffect effect = instance.m_19544_();
            if (effect == MobEffects.f_19605_ && duration % Math.max(1, 50 >> amplifier) == 0) m_5634_(1.0F);
            if (effect == MobEffects.f_19614_ && duration % Math.max(1, 25 >> amplifier) == 0 && health > 1.0F)
                m_6469_(level.damageSources().byName("magic", null), 1.0F);
            if (effect == MobEffects.f_19615_ && duration % Math.max(1, 40 >> amplifier) == 0)
                m_6469_(level.damageSources().byName("wither", null), 1.0F);
            if (!instance.tick()) expired.add(effect);
        }
        expired.forEach(this::m_21195_);
    }

    // ---- damage and death ----

    /**
     * Deals damage as the game does: armor (unless the type bypasses it) and Resistance reduce it, absorption takes
     * its share, then LivingDamageEvent is posted and the amount its listeners leave comes off the health. At zero
     * health LivingDeathEvent is posted; unless a listener cancels it, the entity dies.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, there is no hurt cooldown, no shield block, and no LivingAttackEvent or
        // LivingHurtEvent: each hit lands.
        if (!m_6084_() || amount <= 0F || level.isClientSide) return false;
        if (fireImmune() || hasEffect(MobEffects.f_19607_)) {
            if (source.type().inTag("minecraft:is_fire")) return false;
        }
        lastDamageSource = source;
        if (!source.type().inTag("minecraft:bypasses_armor")) {
            float armor = m_21230_();
            // Armor toughness is left out: the game divides the amount by 2 + toughness / 4, not
            // by 2.
            float reduced = Math.max(armor * 0.2F, Math.min(20F, armor - amount / 2F));
            amount *= 1F - reduced / 25F;
        }
        MobEffectInstance resistance = effects.get(MobEffects.f_19606_);
        if (resistance != null && !source.type().inTag("minecraft:bypasses_resistance"))
            amount = Math.max(0F, amount * (25F - (resistance.m_19564_() + 1) * 5F) / 25F);
        float afterAbsorption = Math.max(amount - absorption, 0F);
        m_7911_(absorption - (amount - afterAbsorption));
        LivingDamageEvent event = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        float dealt = event.getAmount();
        if (dealt > 0F) {
            health = Math.max(0F, health - dealt);
            if (source.m_7639_() instanceof LivingEntity) onHurtBy(source);
        }
        if (health <= 0F && !dead) die(source);
        return true;
    }

    @Override public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }

    protected void onHurtBy(DamageSource source) {}

    /** Posts LivingDeathEvent; a canceled one means no death, otherwise the entity dies. */
    public void die(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        if (source.m_7639_() instanceof ServerPlayer killer && killer != this) killer.killed(this);
        // Removal comes at once; the game leaves the body for its death animation first.
        onDeath(source);
    }

    /** What happens once the entity has died: a non-player is removed from its level. */
    protected void onDeath(DamageSource source) { remove(RemovalReason.KILLED); }

    public boolean isDead() { return dead; }

    /** Kills the entity outright (the /kill command). */
    public void kill() { m_6469_(level.damageSources().byName("out_of_world", null), Float.MAX_VALUE); }

    /** Pushes the entity away from the point (x, z) relative to it, by the strength. */
    public void m_147240_(double strength, double x, double z) {
        // Knockback resistance is ignored; the game scales the strength by it first.
        if (strength <= 0) return;
        f_19864_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /** Whether the entity is completely frozen (powder snow). */
    public boolean m_142038_() { return ticksFrozen >= 140; }

    // ---- items ----

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack getMainHandItem() { return m_21205_(); }

    /** The item being used, or the empty stack. */
    public ItemStack m_21211_() { return useItem; }

    /** Ticks the current item has been used for. */
    public int m_21252_() { return useItemTicks; }

    /** Blocking: raising a shield for at least 5 ticks. */
    public boolean m_21254_() { return useItem.m_150930_(Items.SHIELD) && useItemTicks >= 5; }

    // ---- senses ----

    public LegacyRandomSource m_217043_() { return random; }

    public LegacyRandomSource getRandom() { return m_217043_(); }

    /** Whether a straight line from these eyes to the other's eyes passes no solid block. */
    public boolean m_142582_(Entity other) {
        if (other.level() != level) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (from.m_82557_(to) > 128.0 * 128.0) return false;
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- ticking ----

    /** One tick: LivingTickEvent first (a canceled one skips the tick), then the entity's own updates and effects. */
    @Override public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this)) || isRemoved()) return;
        super.tick();
        if (isRemoved()) return;
        if (!useItem.m_41619_()) useItemTicks++;
        tickEffects();
    }

    @Override public String toString() {
        return super.toString() + String.format(java.util.Locale.ROOT, " health %.1f/%.1f", health, m_21233_());
    }
}
