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
    private record Placement(Structure structure, BlockPos min, BlockPos max) {
        boolean contains(BlockPos pos) {
            return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                    && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                    && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
        }
    }

    private final List<Placement> placements = new ArrayList<>();

    /** Places the structure in the box between the two corners. */
    public void place(Structure structure, BlockPos a, BlockPos b) {
        placements.add(new Placement(structure, new BlockPos(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_())), new BlockPos(Math.max(a.m_123341_(), b.m_123341_()),
                Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()))));
    }

    /** Every structure whose box holds the position, with the packed chunk positions of its pieces there. */
    public Map<Structure, Set<Long>> getAllStructuresAt(BlockPos pos) {
        Map<Structure, Set<Long>> found = new LinkedHashMap<>();
        for (Placement placement : placements) {
            if (placement.contains(pos)) {
                long chunk = ((long) (pos.m_123341_() >> 4) & 0xFFFFFFFFL) | (((long) (pos.m_123343_() >> 4) & 0xFFFFFFFFL) << 32);
                found.computeIfAbsent(placement.structure(), s -> new LinkedHashSet<>()).add(chunk);
            }
        }
        return found;
    }
}
