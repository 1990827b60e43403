/*
 * Registers the mod's single item, the skill point fragment, in a deferred item register under the
 * astral_skill_tree namespace.
 */
package com.example.astralskilltree.common.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "astral_skill_tree");

    /**
     * The supplier builds the item only when the register runs, passing properties set through
     * m_41487_(16) and Rarity.RARE.
     */
    public static final RegistryObject<Item> SKILL_POINT_FRAGMENT = ITEMS.register("skill_point_fragment",
        () -> new SkillPointFragmentItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

    private ModItems() {
    }
}
