/*
 * Defines fixed pairs of skills that form synergies, which can be found from either skill's id and
 * are active when a player owns both halves. trigger records a synergy on the player's data only
 * when every argument is present and the pair is active; it applies no effect of its own.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class SkillSynergyRegistry {
    public static final Synergy BLINK_AFTERIMAGE = synergy("blink_afterimage", "blink", "afterimage");
    public static final Synergy COLOSSAL_SHOCKWAVE = synergy("colossal_shockwave", "shockwave", "colossus");
    public static final Synergy SANCTUARY_ROOT = synergy("sanctuary_root", "world_root", "nature_shield");
    public static final Synergy FORKED_ECHO = synergy("forked_echo", "arcane_bolt", "spell_echo");
    public static final Synergy VOID_ANCHOR = synergy("void_anchor", "void_survivor", "rift_traveler");
    /**
     * related scans only this list, so a pair defined above but left out here is never found by
     * skill id.
     */
    public static final List<Synergy> ALL = List.of(BLINK_AFTERIMAGE, COLOSSAL_SHOCKWAVE, SANCTUARY_ROOT, FORKED_ECHO, VOID_ANCHOR);

    public static boolean active(PlayerSkillData data, Synergy synergy) {
        return data.hasSkill(synergy.first()) && data.hasSkill(synergy.second());
    }

    public static List<Synergy> related(ResourceLocation skillId) {
        // Matches either side, so a skill in several pairs returns each of them in the order of
        // ALL.
        return ALL.stream().filter(synergy -> synergy.first().equals(skillId) || synergy.second().equals(skillId)).toList();
    }

    public static void trigger(ServerPlayer player, PlayerSkillData data, Synergy synergy) {
        // Returns quietly on null input or an inactive pair, so callers can fire it without
        // checking first.
        if (player == null || data == null || synergy == null || !active(data, synergy)) return;
        data.recordSynergyTrigger(synergy.id());
    }

    public record Synergy(String id, ResourceLocation first, ResourceLocation second) {
        /**
         * For blink_afterimage this yields synergy.astral_skill_tree.blink_afterimage.name.
         */
        public String nameKey() { return "synergy.astral_skill_tree." + id + ".name"; }
        public String descriptionKey() { return "synergy.astral_skill_tree." + id + ".description"; }
        /**
         * Returns first whenever skillId is not first, including ids that belong to neither side.
         */
        public ResourceLocation other(ResourceLocation skillId) { return first.equals(skillId) ? second : first; }
    }

    private static Synergy synergy(String id, String first, String second) {
        // Both ids use the astral_skill_tree namespace, like SkillRegistry's default nodes, so
        // "blink" matches the generated blink node.
        return new Synergy(id, new ResourceLocation("astral_skill_tree", first), new ResourceLocation("astral_skill_tree", second));
    }

    private SkillSynergyRegistry() { }
}
