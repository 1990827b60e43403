// Stand-in for Minecraft's Attributes: only what Astral Skill Tree calls.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** Maximum health. */
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20.0, 1.0, 1024.0);
    /** Movement speed. */
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7, 0.0, 1024.0);
    /** Attack damage. */
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage", 2.0, 0.0, 2048.0);
    /** Attack speed. */
    public static final Attribute f_22283_ = new Attribute("generic.attack_speed", 4.0, 0.0, 1024.0);
    /** Armor points (read through getArmorValue). */
    public static final Attribute ARMOR = new Attribute("generic.armor", 0.0, 0.0, 30.0);

    private Attributes() {}
}
