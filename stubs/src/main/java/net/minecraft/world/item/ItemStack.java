// Stand-in for Minecraft's ItemStack: only what Astral Skill Tree calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.AIR || count <= 0; }

    public boolean isEmpty() { return m_41619_(); }

    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    public Item getItem() { return m_41720_(); }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void m_41764_(int value) { if (this != f_41583_) count = value; }

    public void m_41774_(int amount) { m_41764_(count - amount); }

    public void grow(int amount) { m_41764_(count + amount); }

    /**
     * Copies only the item, count and damage; Minecraft's copy also carries the stack's tag data
     * and capabilities.
     */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public boolean is(Item other) { return m_150930_(other); }

    public boolean m_41763_() { return !m_41619_() && item.getMaxDamage() > 0; }

    public int m_41773_() { return damage; }

    public void m_41721_(int value) { damage = Math.max(0, value); }

    public int getMaxDamage() { return m_41619_() ? 0 : item.getMaxDamage(); }

    public boolean m_41614_() { return !m_41619_() && item.isEdible(); }

    public int getMaxStackSize() { return m_41619_() ? 64 : item.getMaxStackSize(); }

    /** True when both stacks hold the same item with the same damage (they could share a slot). */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        // Compares only the item and the damage; Minecraft compares the whole tag, so stacks with
        // different enchantments or names differ there but match here.
        return a.m_41720_() == b.m_41720_() && a.damage == b.damage;
    }

    @Override public String toString() {
        return m_41613_() + " " + m_41720_() + (m_41763_() ? " (damage " + damage + "/" + item.getMaxDamage() + ")" : "");
    }
}
