/*
 * Declares the mod's seven key bindings in one category with default keys K, Z, X, C, V, G and B.
 * Forge registers them on the mod event bus when it fires RegisterKeyMappingsEvent. ABILITY_SLOTS
 * sets the order that slot indices 0–3 use in the other client classes.
 */
package com.example.astralskilltree.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "astral_skill_tree", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD) public final class ModKeyMappings {
    public static final String CATEGORY="key.categories.astral_skill_tree";
    public static final KeyMapping OPEN_SKILL_TREE=new AstralKeyMapping("key.astral_skill_tree.open",InputConstants.Type.KEYSYM,GLFW.GLFW_KEY_K,CATEGORY);
    public static final KeyMapping ABILITY_SLOT_1=ability("key.astral_skill_tree.ability_slot_1",GLFW.GLFW_KEY_Z);
    public static final KeyMapping ABILITY_SLOT_2=ability("key.astral_skill_tree.ability_slot_2",GLFW.GLFW_KEY_X);
    public static final KeyMapping ABILITY_SLOT_3=ability("key.astral_skill_tree.ability_slot_3",GLFW.GLFW_KEY_C);
    public static final KeyMapping ABILITY_SLOT_4=ability("key.astral_skill_tree.ability_slot_4",GLFW.GLFW_KEY_V);
    /**
     * The page and loadout keys reuse the ability helper only for its shared type and category;
     * they are not members of ABILITY_SLOTS.
     */
    public static final KeyMapping NEXT_ABILITY_PAGE=ability("key.astral_skill_tree.next_ability_page",GLFW.GLFW_KEY_G);
    public static final KeyMapping OPEN_ABILITY_LOADOUT=ability("key.astral_skill_tree.open_ability_loadout",GLFW.GLFW_KEY_B);
    /**
     * Index i is slot i on the current page. Its four entries match PAGE_SIZE, and its length also
     * bounds activation and the held-key array.
     */
    public static final KeyMapping[] ABILITY_SLOTS={ABILITY_SLOT_1,ABILITY_SLOT_2,ABILITY_SLOT_3,ABILITY_SLOT_4};
    /**
     * Each mapping is registered once; the array holds the same objects as the slot fields, so
     * iterating it does not register them twice.
     */
    @SubscribeEvent public static void register(RegisterKeyMappingsEvent event){event.register(OPEN_SKILL_TREE);for(KeyMapping key:ABILITY_SLOTS)event.register(key);event.register(NEXT_ABILITY_PAGE);event.register(OPEN_ABILITY_LOADOUT);}
    private static KeyMapping ability(String name,int key){return new AstralKeyMapping(name,InputConstants.Type.KEYSYM,key,CATEGORY);}private ModKeyMappings(){}
}
