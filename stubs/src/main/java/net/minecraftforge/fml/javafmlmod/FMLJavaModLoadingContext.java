// Stand-in for Forge's FMLJavaModLoadingContext: only what Astral Skill Tree calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoader;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The bus of the mod being constructed (the mod bus). */
    public IEventBus getModEventBus() { return ModLoader.modBus(); }
}
