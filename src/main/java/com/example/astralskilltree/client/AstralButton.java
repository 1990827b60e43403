/*
 * Draws a button with rounded, tone-coloured fill and border and an eased hover glow, then fits
 * the label inside. Each render call moves hoverProgress 28% of the way toward its target, 1 when
 * m_198029_ and f_93623_ are both true and 0 otherwise, and blends fill and border from that
 * value. A label too wide for the padded width is wrapped onto two lines when possible and shrunk
 * otherwise.
 */
package com.example.astralskilltree.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class AstralButton extends Button
{
    public enum Tone
    {
        PRIMARY,
        SECONDARY,
        ACCENT,
        DANGER,
        GHOST
    }

    private final Tone tone;
    /**
     * Eased 0..1 value kept across frames. It advances once per render call, so the easing speed
     * depends on frame rate.
     */
    private float hoverProgress;

    public AstralButton(
        int x,
        int y,
        int width,
        int height,
        Component message,
        OnPress onPress,
        Tone tone
    )
    {
        super(x, y, width, height, message, onPress, f_252438_);
        this.tone = tone;
    }

    @Override
    protected void m_87963_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    )
    {
        float target = m_198029_() && f_93623_ ? 1.0F : 0.0F;
        // Closing 28% of the gap per call goes 0, 0.28, about 0.48, about 0.63, approaching 1
        // without reaching it exactly.
        hoverProgress += (target - hoverProgress) * 0.28F;

        int x = m_252754_();
        int y = m_252907_();
        int width = m_5711_();
        int height = m_93694_();
        // When f_93623_ is false, fixed grey colours replace the tone colours; otherwise the
        // border brightens at most 34% toward white.
        int border = f_93623_
            ? blend(baseBorder(), 0xFFFFFFFF, hoverProgress * 0.34F)
            : 0xFF2C3242;
        int fill = f_93623_
            ? blend(baseFill(), hoverFill(), hoverProgress)
            : 0xC9141823;

        if (hoverProgress > 0.02F)
        {
            // The glow is skipped below 0.02. At full hover its alpha is 55, and it uses the
            // border's RGB on a box 2 pixels larger on every side.
            int glowAlpha = (int)(55.0F * hoverProgress);
            AstralUi.fillRounded(graphics, x - 2, y - 2, width + 4,
                height + 4, 7,
                (glowAlpha << 24) | (border & 0x00FFFFFF));
        }
        // Drop shadow offset one pixel right and two down, drawn before the body so the body
        // covers most of it.
        AstralUi.fillRounded(graphics, x + 1, y + 2, width, height, 6,
            0x70000000);
        AstralUi.roundedBorder(graphics, x, y, width, height, 6,
            border, fill);
        graphics.m_280509_(x + 7, y + 2, x + width - 7, y + 3,
            f_93623_ ? 0x32FFFFFF : 0x12FFFFFF);
        int textColor = f_93623_ ? 0xFFF4F6FF : 0xFF687086;
        renderFittedLabel(graphics, x, y, width, height, textColor);
    }

    private void renderFittedLabel(
        GuiGraphics graphics,
        int x,
        int y,
        int width,
        int height,
        int color
    )
    {
        Font font = Minecraft.m_91087_().f_91062_;
        // 7 pixels of padding on each side, with at least 8 pixels left for text on very narrow
        // buttons.
        int availableWidth = Math.max(8, width - 14);
        int labelWidth = font.m_92852_(m_6035_());
        if (labelWidth <= availableWidth)
        {
            graphics.m_280653_(font, m_6035_(),
                x + width / 2,
                y + (height - font.f_92710_) / 2,
                color);
            return;
        }

        // Wrap onto two lines when the label has a space and the button is tall enough
        List<FormattedCharSequence> wrapped = font.m_92923_(
            m_6035_(), availableWidth);
        boolean hasWordBoundary = m_6035_().getString()
            .chars().anyMatch(Character::isWhitespace);
        // Wrapping needs a whitespace character, a height of at least 22 and exactly two wrapped
        // lines; a single long word or three lines falls through to scaling.
        if (height >= 22
            && hasWordBoundary
            && wrapped.size() == 2)
        {
            int totalHeight = font.f_92710_ * 2;
            int firstLineY = y + (height - totalHeight) / 2;
            graphics.m_280364_(font, wrapped.get(0),
                x + width / 2, firstLineY, color);
            graphics.m_280364_(font, wrapped.get(1),
                x + width / 2,
                firstLineY + font.f_92710_,
                color);
            return;
        }

        // Otherwise shrink the single line to fit
        float scale =
            Math.max(0.55F,
                Math.min(1.0F, availableWidth / (float)labelWidth));
        // The text is drawn at 0,0 after translating to the centre and scaling; the pop restores
        // the pose so later widgets are not scaled.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(
            x + width / 2.0F,
            y + (height - font.f_92710_ * scale) / 2.0F,
            0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280653_(font, m_6035_(), 0, 0, color);
        graphics.m_280168_().m_85849_();
    }

    private int baseFill()
    {
        return switch (tone)
        {
            case PRIMARY -> 0xFF4937A6;
            case SECONDARY -> 0xFF1A2338;
            case ACCENT -> 0xFF7A531A;
            case DANGER -> 0xFF4B1F32;
            case GHOST -> 0xD9121828;
        };
    }

    private int hoverFill()
    {
        return switch (tone)
        {
            case PRIMARY -> 0xFF6952D4;
            case SECONDARY -> 0xFF273451;
            case ACCENT -> 0xFF9C7026;
            case DANGER -> 0xFF72304A;
            case GHOST -> 0xEE202A42;
        };
    }

    private int baseBorder()
    {
        return switch (tone)
        {
            case PRIMARY -> 0xFF947DFF;
            case SECONDARY -> 0xFF506284;
            case ACCENT -> 0xFFFFCC65;
            case DANGER -> 0xFFE26087;
            case GHOST -> 0xFF35425F;
        };
    }

    /**
     * Linear interpolation per channel, alpha included, with amount clamped to 0..1. Blending red
     * 0x49 (73) toward 0x69 (105) at 0.5 gives 73 + 16 = 89.
     */
    private static int blend(int from, int to, float amount)
    {
        float t = Math.max(0.0F, Math.min(1.0F, amount));
        int a = (int)(((from >>> 24) & 255)
            + (((to >>> 24) & 255) - ((from >>> 24) & 255)) * t);
        int r = (int)(((from >>> 16) & 255)
            + (((to >>> 16) & 255) - ((from >>> 16) & 255)) * t);
        int g = (int)(((from >>> 8) & 255)
            + (((to >>> 8) & 255) - ((from >>> 8) & 255)) * t);
        int b = (int)((from & 255)
            + ((to & 255) - (from & 255)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
