// Stand-in for Forge's ModLoadingContext: only what Astral Skill Tree calls.
package net.minecraftforge.fml;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The context of the mod being constructed: configs registered here are loaded by the loader. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() { return INSTANCE; }

    public String getActiveNamespace() { return ModLoader.activeModId() == null ? "minecraft" : ModLoader.activeModId(); }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModLoader.addConfig(new ModConfig(type, spec, getActiveNamespace(), fileName));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, getActiveNamespace() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }
}
