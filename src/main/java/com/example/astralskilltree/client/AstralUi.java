package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.skill.SkillBranch;

import net.minecraft.client.gui.GuiGraphics;

/** Shared immediate-mode drawing helpers for the in-game interface. */
public final class AstralUi {
    /**
     * Global UI opacity multiplier, 0–1. Every fill in this class
     * funnels through {@link #tint} and therefore fades with it.
     */
    private static float opacity = 1f;

    public static final int PANEL          = 0xF20A0E1B;
    public static final int CARD           = 0xD9161D31;
    public static final int CARD_HOVER     = 0xE6202945;
    public static final int BORDER         = 0xFF33415F;
    public static final int BORDER_BRIGHT  = 0xFF8A73DD;
    public static final int GOLD           = 0xFFFFD36A;

    /**
     * Rounded rectangle from two cross-shaped fills plus four inset corner fills;
     * the radius is clamped to half the shorter side.
     */
    public static void fillRounded(
            GuiGraphics graphics, int x, int y, int width, int height, int radius, int color) {
        if (width <= 0 || height <= 0) return;
        // Radius is clamped to half the shorter side; width 10, height 6, radius 12 gives r = 3.
        int r = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        color = tint(color);
        graphics.fill(x + r, y, x + width - r, y + height, color);
        graphics.fill(x, y + r, x + width, y + height - r, color);
        // With r of 0 or 1 only the two cross fills are drawn.
        if (r > 1) { // corner fills inset by one pixel to round off the edges
            graphics.fill(x + 1, y + 1, x + r, y + r, color);
            graphics.fill(x + width - r, y + 1, x + width - 1, y + r, color);
            graphics.fill(x + 1, y + height - r, x + r, y + height - 1, color);
            graphics.fill(x + width - r, y + height - r, x + width - 1, y + height - 1, color);
        }
    }

    public static void roundedBorder(
            GuiGraphics graphics, int x, int y, int width, int height,
            int radius, int border, int fill) {
        fillRounded(graphics, x, y, width, height, radius, border);
        // The fill is inset by one pixel to leave a 1px border ring, and its radius shrinks to
        // match, never below 1.
        fillRounded(graphics, x + 1, y + 1, width - 2, height - 2,
                Math.max(1, radius - 1), fill);
    }

    /** A soft octagon drawn from three fills. */
    public static void fillOctagon(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        color = tint(color);
        // The corner cut is at least 2px; radius 9 gives cut 3.
        int cut = Math.max(2, radius / 3);
        // The +1 on the right and bottom edges makes the shape span cx - radius through cx +
        // radius inclusive.
        graphics.fill(cx - radius + cut, cy - radius, cx + radius - cut + 1,
                cy + radius + 1, color);
        graphics.fill(cx - radius, cy - radius + cut, cx + radius + 1,
                cy + radius - cut + 1, color);
        graphics.fill(cx - radius + 2, cy - radius + 2, cx + radius - 1,
                cy + radius - 1, color);
    }

    /** Sets the opacity multiplier applied by all fills until {@link #endOpacity}. */
    public static void beginOpacity(float value) {
        // Clamped to 0..1 so tint can never raise alpha above the original.
        opacity = Math.max(0f, Math.min(1f, value));
    }

    /**
     * Callers must pair this with beginOpacity, or every later fill stays faded.
     */
    public static void endOpacity() { opacity = 1f; }

    /** Scales a color's alpha by the current {@link #beginOpacity opacity}. */
    public static int tint(int color) {
        // An unsigned shift keeps alpha in 0..255 despite the sign bit. Alpha 0xF2 (242) at
        // opacity 0.5 becomes 121.
        int alpha = (color >>> 24) & 0xFF;
        // The scaled alpha is at most the original, so it fits back into the top byte.
        return (Math.round(alpha * opacity) << 24) | (color & 0x00FFFFFF);
    }

    public static int branchColor(SkillBranch branch) {
        return ClientConfig.colorFor(branch.color(), branch.ordinal());
    }

    private AstralUi() { }
}
