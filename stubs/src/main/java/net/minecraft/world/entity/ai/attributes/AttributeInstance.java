// Stand-in for Minecraft's AttributeInstance: only what Astral Skill Tree calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<UUID, Boolean> permanent = new LinkedHashMap<>();
    private final Runnable onChange;

    public AttributeInstance(Attribute attribute, double baseValue, Runnable onChange) {
        this.attribute = attribute;
        this.baseValue = baseValue;
        this.onChange = onChange;
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    /**
     * Runs onChange even when the value stays the same, whereas the game's setBaseValue notifies
     * only on a real change.
     */
    public void setBaseValue(double value) { baseValue = value; onChange.run(); }

    /** Adds a modifier that is saved with the entity; a second one with the same id is an error, as in the game. */
    public void m_22118_(AttributeModifier modifier) { add(modifier, true); }

    public void addTransientModifier(AttributeModifier modifier) { add(modifier, false); }

    private void add(AttributeModifier modifier, boolean save) {
        if (modifiers.containsKey(modifier.getId())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.getId(), modifier);
        permanent.put(modifier.getId(), save);
        onChange.run();
    }

    /** Removes the modifier with this id, if any. */
    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) {
            permanent.remove(id);
            onChange.run();
        }
    }

    public Collection<AttributeModifier> getModifiers() { return Collections.unmodifiableCollection(modifiers.values()); }

    public boolean isPermanent(UUID id) { return Boolean.TRUE.equals(permanent.get(id)); }

    /**
     * Recomputed on every call, where the game caches the value until a change marks it dirty.
     */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.ADDITION) value += m.getAmount();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.getAmount();
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0 + m.getAmount();
        return attribute.sanitizeValue(result);
    }
}
