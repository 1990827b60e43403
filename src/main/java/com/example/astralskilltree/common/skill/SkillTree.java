/*
 * Wraps a set of skill definitions as an immutable lookup by id with a per-branch filter;
 * SkillRegistry builds a new one whenever its contents are replaced.
 */
package com.example.astralskilltree.common.skill;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

public final class SkillTree {
    private final Map<ResourceLocation, SkillDefinition> nodes;

    public SkillTree(Collection<SkillDefinition> definitions) {
        // toUnmodifiableMap throws on a repeated id, so callers must pass unique ids, and its
        // iteration order does not follow the input order.
        this.nodes = definitions.stream().collect(Collectors.toUnmodifiableMap(SkillDefinition::id, n -> n));
    }

    public SkillDefinition get(ResourceLocation id) { return nodes.get(id); }
    public Collection<SkillDefinition> nodes() { return nodes.values(); }
    /**
     * Scans every node on each call, and the result follows the map's order rather than layout
     * position.
     */
    public List<SkillDefinition> branch(SkillBranch branch) { return nodes.values().stream().filter(n -> n.branch() == branch).toList(); }
}
