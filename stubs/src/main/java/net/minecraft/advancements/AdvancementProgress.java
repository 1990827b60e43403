// Stand-in for Minecraft's AdvancementProgress: only what Astral Skill Tree calls.
package net.minecraft.advancements;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Instant> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    /** Fits the progress to the advancement's criteria (progress on criteria it no longer has is dropped). */
    public void update(Advancement advancement) {
        criteria.keySet().retainAll(advancement.getCriteria());
        for (String name : advancement.getCriteria()) criteria.putIfAbsent(name, null);
        requirements = advancement.getRequirements();
    }

    /** Whether every requirement group has a criterion done. */
    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean met = false;
            for (String name : group) if (criteria.get(name) != null) { met = true; break; }
            if (!met) return false;
        }
        return true;
    }

    /** The names of the criteria not done yet (a new list). */
    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>();
        criteria.forEach((name, when) -> { if (when == null) remaining.add(name); });
        return remaining;
    }

    /** Marks the criterion done now; false when it is unknown or was already done. */
    public boolean grantProgress(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion) != null) return false;
        criteria.put(criterion, Instant.now());
        return true;
    }

    /** Host: done criteria with the time they were done (for saving). */
    public Map<String, Instant> doneCriteria() {
        Map<String, Instant> done = new LinkedHashMap<>();
        criteria.forEach((name, when) -> { if (when != null) done.put(name, when); });
        return done;
    }

    /** Host: restores a saved criterion. */
    public void restore(String criterion, Instant when) { criteria.put(criterion, when); }

    @Override public String toString() { return "AdvancementProgress" + doneCriteria().keySet() + (m_8193_() ? " done" : ""); }
}
