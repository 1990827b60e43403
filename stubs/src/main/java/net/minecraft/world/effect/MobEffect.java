// Stand-in for Minecraft's MobEffect: only what Astral Skill Tree calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobEffect {
    private static final Map<String, MobEffect> BY_ID = new LinkedHashMap<>();
    private final String id;
    private final MobEffectCategory category;

    protected MobEffect(String id, MobEffectCategory category) {
        this.id = id;
        this.category = category;
        // Minecraft's MobEffect constructor registers nothing; effects enter the registry
        // separately.
        BY_ID.put(id, this);
    }

    /** True for effects that help the entity that has them. */
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    public MobEffectCategory getCategory() { return category; }

    /** The effect's id path, e.g. "regeneration". */
    public String id() { return id; }

    /** Host lookup by id path ("speed") or full id ("minecraft:speed"). */
    public static MobEffect byId(String id) {
        MobEffects.f_19596_.getClass(); // make sure the vanilla effects exist
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }

    @Override public String toString() { return "minecraft:" + id; }
}
