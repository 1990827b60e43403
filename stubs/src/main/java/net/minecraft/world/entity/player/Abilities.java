// Stand-in for Minecraft's Abilities: only what Astral Skill Tree calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: blocks and items are free. */
    public boolean f_35937_;
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean mayBuild = true;
}
