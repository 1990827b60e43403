// Stand-in for Minecraft's Attribute: only what Astral Skill Tree calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() { return defaultValue; }

    /**
     * Clamps as Minecraft's RangedAttribute does; its plain Attribute returns values unchanged.
     */
    public double sanitizeValue(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }

    public String id() { return id; }

    @Override public String toString() { return "minecraft:" + id; }
}
