// Stand-in for Minecraft's DamageType: a named kind of damage and the damage-type tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;

/**
 * Minecraft's DamageType holds no tag set; tags come from registry data.
 */
public record DamageType(String msgId, Set<String> tags) {
    /** The tag ids (e.g. "minecraft:is_fall") this type is listed in. */
    public boolean inTag(String tagId) { return tags.contains(tagId); }
}
