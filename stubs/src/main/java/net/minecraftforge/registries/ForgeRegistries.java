// Stand-in for Forge's ForgeRegistries: only what Astral Skill Tree calls.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "item"));

    /** Every registry, in the order the loader fires RegisterEvent for them. */
    public static List<IForgeRegistry<?>> all() { return List.of(ITEMS); }

    private ForgeRegistries() {}
}
