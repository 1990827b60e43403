// Stand-in for Minecraft's (player) Inventory: only what Astral Skill Tree calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** The 36 main slots; 0-8 are the hotbar. */
    public final List<ItemStack> f_35974_ = Arrays.asList(filled(36));
    public final List<ItemStack> armor = Arrays.asList(filled(4));
    public final List<ItemStack> offhand = Arrays.asList(filled(1));
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private static ItemStack[] filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return stacks;
    }

    /** Main slots, then armor (36-39), then the offhand (40). */
    public int m_6643_() { return 41; }

    public ItemStack m_8020_(int slot) {
        if (slot < 36) return f_35974_.get(slot);
        if (slot < 40) return armor.get(slot - 36);
        return offhand.get(0);
    }

    public ItemStack getItem(int slot) { return m_8020_(slot); }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else offhand.set(0, stack);
    }

    public ItemStack getSelected() { return f_35974_.get(selected); }

    /**
     * Puts the stack in: first onto stacks of the same item, then into empty slots. The stack shrinks by what went in;
     * true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Unlike the game, the selected slot and the offhand get no first turn at merging; slots
        // fill strictly from 0.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                ItemStack slot = f_35974_.get(i);
                if (pass == 0 && !slot.m_41619_() && ItemStack.isSameItemSameTags(slot, stack) && slot.m_41613_() < slot.getMaxStackSize()) {
                    int moved = Math.min(stack.m_41613_(), slot.getMaxStackSize() - slot.m_41613_());
                    slot.grow(moved);
                    stack.m_41774_(moved);
                } else if (pass == 1 && slot.m_41619_()) {
                    int moved = Math.min(stack.m_41613_(), stack.getMaxStackSize());
                    ItemStack placed = stack.m_41777_();
                    placed.m_41764_(moved);
                    f_35974_.set(i, placed);
                    stack.m_41774_(moved);
                }
            }
        }
        return stack.m_41619_();
    }

}
