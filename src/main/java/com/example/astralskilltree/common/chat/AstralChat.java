/*
 * Builds chat Components in one shared style. Info, success and error all go through tagged, which
 * puts a gold marker, the bold light-purple chat.astral_skill_tree.prefix text and a dark-gray
 * separator before the message in the chosen body colour. Banner and tip use their own layouts.
 */
package com.example.astralskilltree.common.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Shared formatting for Astral's client-visible text and chat notices. */
public final class AstralChat {
    /** Branded header line. */
    public static Component banner() {
        return Component.m_237113_("✦ ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237115_("chat.astral_skill_tree.banner")
                        .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" ✦").m_130940_(ChatFormatting.GOLD));
    }

    /** An indented diamond tip line. */
    public static Component tip(Component message) {
        // Tips carry no prefix key, only a two-space indent and a dark-purple diamond before the
        // aqua message.
        return Component.m_237113_("  ◆ ").m_130940_(ChatFormatting.DARK_PURPLE)
                .m_7220_(message.m_6881_().m_130940_(ChatFormatting.AQUA));
    }

    /** A neutral notice. */
    public static Component info(Component message) {
        return tagged(message, ChatFormatting.LIGHT_PURPLE, "◇");
    }

    /** A successful action or discovery. */
    public static Component success(Component message) {
        // Success and error share the filled ◆ marker and differ only in body colour; info uses
        // the hollow ◇.
        return tagged(message, ChatFormatting.GREEN, "◆");
    }

    /** A failed action or validation problem. */
    public static Component error(Component message) {
        return tagged(message, ChatFormatting.RED, "◆");
    }

    private static MutableComponent tagged(Component message, ChatFormatting bodyStyle, String marker) {
        return Component.m_237113_(marker + " ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237115_("chat.astral_skill_tree.prefix")
                        .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" » ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(message.m_6881_().m_130940_(bodyStyle));
    }

    private AstralChat() {}
}
