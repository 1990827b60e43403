// Stand-in for Minecraft's StructureManager: the structures placed in a level, by area.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureManager {
    private record Placement(Structure structure, Level.Box box) {}

    private final List<Placement> placements = new ArrayList<>();

    /** Places the structure in the box between the two corners. */
    public void place(Structure structure, BlockPos a, BlockPos b) {
        placements.add(new Placement(structure, Level.Box.between(a, b)));
    }

    /** Every structure whose box holds the position, with the packed chunk positions of its pieces there. */
    public Map<Structure, Set<Long>> getAllStructuresAt(BlockPos pos) {
        Map<Structure, Set<Long>> found = new LinkedHashMap<>();
        for (Placement placement : placements) {
            // Tests the box; Minecraft reads the references stored in the position's chunk.
            if (placement.box().contains(pos)) {
                long chunk = ((long) (pos.m_123341_() >> 4) & 0xFFFFFFFFL) | (((long) (pos.m_123343_() >> 4) & 0xFFFFFFFFL) << 32);
                found.computeIfAbsent(placement.structure(), s -> new LinkedHashSet<>()).add(chunk);
            }
        }
        return found;
    }
}
