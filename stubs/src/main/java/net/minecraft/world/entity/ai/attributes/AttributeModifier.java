// Stand-in for Minecraft's AttributeModifier: only what Astral Skill Tree calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }

    @Override public String toString() { return name + " " + operation + " " + amount + " (" + id + ")"; }

    public enum Operation {
        /** Added to the base value. */
        ADDITION,
        /** Adds amount x base (after additions) to the value. */
        MULTIPLY_BASE,
        /** Multiplies the whole value by (1 + amount). */
        MULTIPLY_TOTAL
    }
}
