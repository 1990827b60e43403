// Stand-in for Minecraft's Wolf: only what Astral Skill Tree calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<Wolf> type, Level level) { super(type, level); }

    @Override protected double maxHealthBase() { return 8.0; }

    /** A tamed wolf grows to 20 health. */
    @Override public void setTame(boolean value) {
        super.setTame(value);
        m_21051_(Attributes.f_22276_).setBaseValue(value ? 20.0 : 8.0);
        if (value) m_21153_(m_21233_());
    }
}
