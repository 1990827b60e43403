// Stand-in for Minecraft's Player: only what Astral Skill Tree calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private int attackStrengthTicker;

    /** Experience level (the same value under its two names). */
    public int f_36078_;
    public int experienceLevel;
    /** Progress through the current level, 0 to 1. */
    public float experienceProgress;
    public int totalExperience;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
        m_21051_(Attributes.f_22281_).setBaseValue(1.0);
        m_21051_(Attributes.f_22279_).setBaseValue(0.1);
    }

    @Override public Component getName() { return Component.m_237113_(name); }

    public String getScoreboardName() { return name; }

    public Inventory m_150109_() { return inventory; }

    public Inventory getInventory() { return m_150109_(); }

    public Abilities m_150110_() { return abilities; }

    public FoodData m_36324_() { return foodData; }

    public FoodData getFoodData() { return m_36324_(); }

    /** Whether the player may change blocks. */
    public boolean m_36326_() { return abilities.mayBuild; }

    // ---- items ----

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** Puts the stack into the inventory; true when all of it fit (the stack shrinks by what went in). */
    public boolean m_36356_(ItemStack stack) { return inventory.add(stack); }

    /** Drops (throws) the stack in front of the player; returns the item entity, or null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        // traceItem is ignored here; in the game, true records this player as the thrower, and the
        // throw gets a random spread.
        item.setPickUpDelay(40);
        item.m_20256_(m_20154_().m_82490_(0.3));
        level.addFreshEntity(item);
        return item;
    }

    // ---- experience ----

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Gains experience points (PlayerXpEvent.XpChange first; its listeners may change or cancel it). */
    public void giveExperiencePoints(int amount) {
        PlayerXpEvent.XpChange event = new PlayerXpEvent.XpChange(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + amount);
        while (experienceProgress < 0F) {
            float points = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                setLevel(experienceLevel - 1);
                experienceProgress = 1F + points / getXpNeededForNextLevel();
            } else {
                setLevel(experienceLevel - 1);
                experienceProgress = 0F;
            }
        }
        while (experienceProgress >= 1F) {
            experienceProgress = (experienceProgress - 1F) * getXpNeededForNextLevel();
            // Levels change here without PlayerXpEvent.LevelChange, which Forge posts whenever the
            // game gives levels.
            setLevel(experienceLevel + 1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    /** Host: sets the experience level directly (progress kept). */
    public void setExperienceLevels(int level) { setLevel(level); }

    private void setLevel(int level) {
        experienceLevel = Math.max(0, level);
        f_36078_ = experienceLevel;
        if (experienceLevel == 0 && level < 0) { experienceProgress = 0F; totalExperience = 0; }
    }

    // ---- combat ----

    /** How far the attack cooldown has recovered, 0 to 1. */
    public float m_36403_(float partialTicks) {
        float delay = (float) (20.0 / m_21051_(Attributes.f_22283_).getValue());
        return Math.max(0F, Math.min(1F, (attackStrengthTicker + partialTicks) / delay));
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /** Host: the player hits the entity for the amount (a player attack): AttackEntityEvent, then, as in the game, the attack cooldown is reset before the hit lands. */
    public boolean attack(Entity target, float amount) {
        // Cancelling AttackEntityEvent does not stop the hit here; in the game a cancelled event
        // ends the attack.
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target));
        resetAttackStrengthTicker();
        return target.m_6469_(m_269291_().m_269075_(this), amount);
    }

    /** Host: a normal hit with the attack damage attribute, scaled by the cooldown. */
    public boolean attack(Entity target) {
        float scale = m_36403_(0.5F);
        return attack(target, (float) m_21051_(Attributes.f_22281_).getValue() * (0.2F + scale * scale * 0.8F));
    }

    // ---- messages and menus ----

    /** Shows a message to the player: in chat, or above the hotbar (action bar). Printed. */
    public void m_5661_(Component message, boolean actionBar) {
        // The game's base Player does nothing here; only server players send the message.
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Opens a container menu; the id when it opened. */
    public OptionalInt m_5893_(MenuProvider provider) { return OptionalInt.empty(); }

    @Override public void tick() {
        super.tick();
        if (isRemoved()) return;
        attackStrengthTicker++;
        foodData.tick(this);
        if (m_6084_() && !m_5833_()) {
            for (ItemEntity item : level.m_6443_(ItemEntity.class, m_20191_().m_82400_(1.0), item -> !item.m_32063_() && !item.getItem().m_41619_())) {
                if (inventory.add(item.getItem()) || item.getItem().m_41619_()) item.discard();
            }
        }
    }
}
