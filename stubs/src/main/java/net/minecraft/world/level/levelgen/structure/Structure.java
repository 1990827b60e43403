// Stand-in for Minecraft's Structure: a kind of generated structure, known by its registry id.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class Structure {
    /** The structure registry (server.registryAccess().registryOrThrow(Registries.STRUCTURE)). */
    public static final Registry<Structure> REGISTRY = new Registry<>(Registries.STRUCTURE);

    private Structure() {}

    /** The structure registered under the id, registered on first use ("village_plains" means minecraft:village_plains). */
    public static Structure byId(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id.indexOf(':') >= 0 ? id : "minecraft:" + id);
        if (location == null) throw new IllegalArgumentException("Invalid structure id: " + id);
        Structure structure = REGISTRY.get(location);
        return structure != null ? structure : REGISTRY.register(location, new Structure());
    }

    @Override public String toString() { return String.valueOf(REGISTRY.getKey(this)); }
}
