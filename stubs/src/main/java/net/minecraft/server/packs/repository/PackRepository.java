// Stand-in for Minecraft's PackRepository: the data packs on offer (the game's own, the mods', the world's).
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManager;

public class PackRepository {
    private final ResourceManager manager;

    public PackRepository(ResourceManager manager) { this.manager = manager; }

    /** The ids of the selected packs: vanilla, the mods' resources, and every pack folder in world/datapacks. */
    public Collection<String> m_10523_() {
        List<String> ids = new ArrayList<>(List.of("vanilla", "mod_resources"));
        manager.packs().forEach(pack -> ids.add("file/" + pack.getFileName()));
        return ids;
    }

}
