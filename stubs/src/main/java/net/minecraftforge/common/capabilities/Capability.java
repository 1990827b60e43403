// Stand-in for Forge's Capability: only what Astral Skill Tree calls.
package net.minecraftforge.common.capabilities;

/** A capability, one per type name; compared by identity. */
public final class Capability<T> {
    private final String name;

    Capability(String name) { this.name = name; }

    public String getName() { return name; }
    @Override public String toString() { return "Capability[" + name + "]"; }
}
