// Stand-in for Minecraft's GameType: the player's game mode.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public static GameType byName(String name) {
        // Unknown names give null here; the game falls back to survival.
        for (GameType type : values()) if (type.getName().equals(name)) return type;
        return null;
    }
}
