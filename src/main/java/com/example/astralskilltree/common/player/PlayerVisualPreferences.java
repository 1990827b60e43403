/*
 * Keeps each player's aura, trail and density choices in memory, keyed by UUID. Players without an
 * entry get one shared default, with auras and trails on and density 1.0.
 */
package com.example.astralskilltree.common.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayerVisualPreferences {
    private static final Map<UUID, Preferences> VALUES = new ConcurrentHashMap<>();
    private static final Preferences DEFAULTS = new Preferences(true, true, 1.0D);

    public static Preferences get(UUID player) {
        return VALUES.getOrDefault(player, DEFAULTS);
    }

    public static void set(UUID player, boolean auras, boolean trails, double density) {
        // Density is clamped to between 0.1 and 1.0, so 2.5 is stored as 1.0 and 0 is stored as
        // 0.1.
        VALUES.put(player, new Preferences(auras, trails, Math.max(0.1D, Math.min(1.0D, density))));
    }

    public static void clear(UUID player) {
        VALUES.remove(player);
    }

    public record Preferences(boolean auras, boolean trails, double density) {
    }

    private PlayerVisualPreferences() {
    }
}
