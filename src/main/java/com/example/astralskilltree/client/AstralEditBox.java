/*
 * Restyles the base text box: the constructor passes false and two ARGB colours to base-class
 * setters. Each render call paints an offset rounded shadow and a rounded border before the base
 * class draws its own content on top.
 */
package com.example.astralskilltree.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class AstralEditBox extends EditBox {
    public AstralEditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(font, x, y, width, height, narration);
        m_94182_(false);
        m_94202_(0xFFE9EDFF);
        m_94205_(0xFF7E879D);
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Two base-class checks are tested in order to pick the border colour, falling back to dim
        // slate when neither holds.
        int border = m_93696_() ? 0xFF947DFF : m_274382_() ? 0xFF61739B : 0xFF35425F;
        AstralUi.fillRounded(graphics, m_252754_() + 1, m_252907_() + 2, m_5711_(), m_93694_(), 7, 0x66000000);
        AstralUi.roundedBorder(graphics, m_252754_(), m_252907_(), m_5711_(), m_93694_(), 7, border, 0xED0B1020);
        super.m_87963_(graphics, mouseX, mouseY, partialTick);
    }
}
