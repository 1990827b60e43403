// Stand-in for Minecraft's Items: only what Astral Skill Tree calls, plus the few the host gives out.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

/**
 * Each entry here is a plain Item. In Minecraft the blocks are block items, and air, potion, the
 * pickaxe, sword, shield and chestplate have their own item classes. So placing, mining speed,
 * attack damage, blocking, armour and potion effects do not happen in this stub.
 */
public final class Items {
    public static final Item AIR = item("air", new Item.Properties());
    public static final Item f_42416_ = item("iron_ingot", new Item.Properties());
    public static final Item f_41913_ = item("iron_block", new Item.Properties());
    public static final Item f_42417_ = item("gold_ingot", new Item.Properties());
    public static final Item f_41912_ = item("gold_block", new Item.Properties());
    public static final Item f_151052_ = item("copper_ingot", new Item.Properties());
    public static final Item f_151000_ = item("copper_block", new Item.Properties());
    public static final Item f_42413_ = item("coal", new Item.Properties());
    public static final Item f_42200_ = item("coal_block", new Item.Properties());
    public static final Item f_42451_ = item("redstone", new Item.Properties());
    public static final Item f_42153_ = item("redstone_block", new Item.Properties());
    public static final Item f_42534_ = item("lapis_lazuli", new Item.Properties());
    public static final Item f_41854_ = item("lapis_block", new Item.Properties());
    public static final Item f_42415_ = item("diamond", new Item.Properties());
    public static final Item f_41959_ = item("diamond_block", new Item.Properties());
    public static final Item f_42616_ = item("emerald", new Item.Properties());
    public static final Item f_42110_ = item("emerald_block", new Item.Properties());
    public static final Item f_42594_ = item("cobblestone", new Item.Properties());
    public static final Item f_42749_ = item("iron_nugget", new Item.Properties());
    public static final Item f_42583_ = item("rotten_flesh", new Item.Properties().food(4, 0.1F));
    public static final Item f_42454_ = item("leather", new Item.Properties());
    public static final Item f_42692_ = item("quartz", new Item.Properties());
    public static final Item f_151049_ = item("amethyst_shard", new Item.Properties());
    public static final Item f_42587_ = item("gold_nugget", new Item.Properties());
    public static final Item f_42588_ = item("nether_wart", new Item.Properties());
    public static final Item f_42589_ = item("potion", new Item.Properties().m_41487_(1));
    public static final Item POTION = f_42589_;
    public static final Item f_42525_ = item("glowstone_dust", new Item.Properties());
    public static final Item f_42526_ = item("cod", new Item.Properties().food(2, 0.1F));
    public static final Item f_42406_ = item("bread", new Item.Properties().food(5, 0.6F));
    public static final Item WHEAT_SEEDS = item("wheat_seeds", new Item.Properties());
    public static final Item WHEAT = item("wheat", new Item.Properties());
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().durability(1561));
    public static final Item SHIELD = item("shield", new Item.Properties().durability(336));
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", new Item.Properties().durability(240));

    private static Item item(String path, Item.Properties properties) {
        return Item.register(new ResourceLocation("minecraft", path), new Item(properties));
    }

    private Items() {}
}
