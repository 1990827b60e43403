// Stand-in for Minecraft's ItemEntity: only what Astral Skill Tree calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<ItemEntity> type, Level level) { super(type, level); }

    /** An item lying (or thrown) at the position. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { item = stack; }

    /** Whether nobody may pick the item up yet. */
    public boolean m_32063_() { return pickupDelay > 0; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override public void tick() {
        super.tick();
        // Any delay counts down here; the game leaves 32767, meaning no pickup ever, untouched.
        if (pickupDelay > 0) pickupDelay--;
        if (item.m_41619_() || ++age >= 6000) discard();
    }

    @Override public String toString() { return super.toString() + " " + item; }
}
