/*
 * Sets up the mod when it is loaded. The constructor registers the item register on the mod event
 * bus, registers a common and a client config spec, fills the skill registry and then registers
 * the network channel.
 */
package com.example.astralskilltree;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.item.ModItems;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.NetworkHandler;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(AstralSkillTreeMod.MOD_ID)
public final class AstralSkillTreeMod {
    public static final String MOD_ID = "astral_skill_tree";

    public AstralSkillTreeMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(modBus);

        // Each spec gets its own file name built from MOD_ID, such as
        // astral_skill_tree-common.toml. The mod's own ModConfig is written with its full package
        // name because the Forge ModConfig import already takes that simple name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                com.example.astralskilltree.common.config.ModConfig.SPEC, MOD_ID + "-common.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT,
                ClientConfig.SPEC, MOD_ID + "-client.toml");

        SkillRegistry.bootstrap();
        NetworkHandler.register();
    }
}
