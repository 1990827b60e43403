// Stand-in for Minecraft's Structure: a kind of generated structure, known by its registry id.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Fills the registry with a fixed list of vanilla ids as the class loads; byId adds the minecraft
 * namespace to a bare id and gives null for an unknown one.
 */
public final class Structure {
    /** The structure registry (server.registryAccess().registryOrThrow(Registries.STRUCTURE)): the vanilla structures. */
    public static final Registry<Structure> REGISTRY = new Registry<>(Registries.STRUCTURE);

    static {
        for (String id : List.of("ancient_city", "bastion_remnant", "buried_treasure", "desert_pyramid", "end_city", "fortress",
                "igloo", "jungle_pyramid", "mansion", "mineshaft", "mineshaft_mesa", "monument", "nether_fossil", "ocean_ruin_cold",
                "ocean_ruin_warm", "pillager_outpost", "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle",
                "ruined_portal_mountain", "ruined_portal_nether", "ruined_portal_ocean", "ruined_portal_swamp", "shipwreck",
                "shipwreck_beached", "stronghold", "swamp_hut", "trail_ruins", "village_desert", "village_plains", "village_savanna",
                "village_snowy", "village_taiga")) {
            REGISTRY.register(new ResourceLocation("minecraft", id), new Structure());
        }
    }

    private Structure() {}

    /** The structure registered under the id ("village_plains" means minecraft:village_plains), or null. */
    public static Structure byId(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id.indexOf(':') >= 0 ? id : "minecraft:" + id);
        return location == null ? null : REGISTRY.get(location);
    }

    @Override public String toString() { return String.valueOf(REGISTRY.getKey(this)); }
}
