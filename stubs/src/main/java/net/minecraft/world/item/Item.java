// Stand-in for Minecraft's Item: only what Astral Skill Tree calls.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean edible;
    private final int nutrition;
    private final float saturationModifier;
    private ResourceLocation id;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.edible = properties.edible;
        this.nutrition = properties.nutrition;
        this.saturationModifier = properties.saturationModifier;
    }

    /** Host: gives the item its registry id (vanilla items in Items; mod items when their registry entry is made). */
    public static <T extends Item> T register(ResourceLocation id, T item) {
        ((Item) item).id = id;
        BY_ID.put(id, item);
        return item;
    }

    /** Host: the item registered under the id ("iron_ingot" means minecraft:iron_ingot), or null. */
    public static Item byId(String id) {
        Items.f_42416_.getClass(); // make sure the vanilla items are registered
        ResourceLocation location = ResourceLocation.m_135820_(id.indexOf(':') >= 0 ? id : "minecraft:" + id);
        if (location == null) return null;
        Item item = BY_ID.get(location);
        return item != null ? item : ForgeRegistries.ITEMS.getValue(location);
    }

    public static Map<ResourceLocation, Item> registered() { return Collections.unmodifiableMap(BY_ID); }

    /** The registry id: vanilla items know theirs, mod items are looked up in Forge's item registry. */
    public ResourceLocation id() { return id != null ? id : ForgeRegistries.ITEMS.getKey(this); }

    public String getDescriptionId() {
        ResourceLocation key = id();
        return key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_();
    }

    public int getMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public boolean isEdible() { return edible; }
    public int nutrition() { return nutrition; }
    public float saturationModifier() { return saturationModifier; }

    /** Called when a player uses (right-clicks with) the item; by default nothing happens. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Edible items pass here too; the game starts eating them instead.
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    @Override public String toString() {
        ResourceLocation key = id();
        return key == null ? "unregistered_item" : key.m_135827_().equals("minecraft") ? key.m_135815_() : key.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean edible;
        int nutrition;
        float saturationModifier;

        /** How many fit in one stack. */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }

        /** The rarity (colour of the name). */
        public Properties m_41497_(Rarity value) {
            rarity = value;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        /** Food: the food points and saturation modifier eating it gives. */
        public Properties food(int nutrition, float saturationModifier) {
            edible = true;
            this.nutrition = nutrition;
            this.saturationModifier = saturationModifier;
            return this;
        }
    }
}
