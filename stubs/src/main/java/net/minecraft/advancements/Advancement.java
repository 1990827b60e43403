// Stand-in for Minecraft's Advancement: only what Astral Skill Tree calls (id, parent, criteria names).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Advancement parent;
    private final List<String> criteria;
    private final String[][] requirements;
    private final Component title;
    private final boolean announceChat;
    private final List<Advancement> children = new ArrayList<>();

    /**
     * @param requirements groups of criterion names; the advancement is done when every group has one criterion done
     *                     (null: each criterion is its own group, so all are needed)
     * @param title        the display title, or null for an advancement that is not shown
     */
    public Advancement(ResourceLocation id, Advancement parent, List<String> criteria, String[][] requirements, Component title, boolean announceChat) {
        this.id = id;
        this.parent = parent;
        this.criteria = List.copyOf(criteria);
        if (requirements == null) {
            requirements = new String[criteria.size()][];
            for (int i = 0; i < criteria.size(); i++) requirements[i] = new String[] {criteria.get(i)};
        }
        this.requirements = requirements;
        this.title = title;
        this.announceChat = announceChat;
        // The constructor adds the advancement to its parent's children; in Minecraft the
        // advancement list links them, not the constructor.
        if (parent != null) parent.children.add(this);
    }

    public ResourceLocation getId() { return id; }

    public Advancement getParent() { return parent; }

    public List<Advancement> getChildren() { return Collections.unmodifiableList(children); }

    /** The names of the criteria, in file order. */
    public List<String> getCriteria() { return criteria; }

    public String[][] getRequirements() { return requirements; }

    /** The display title, or null when the advancement has no display. */
    public Component getTitle() { return title; }

    public boolean announceChat() { return title != null && announceChat; }

    @Override public String toString() { return "Advancement[" + id + "]"; }
}
