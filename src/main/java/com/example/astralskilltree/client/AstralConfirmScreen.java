/*
 * Modal yes/no dialog drawn over a dark full-screen gradient. Yes runs the callback and then
 * returns to the parent screen, while no and m_7379_ return to the parent without running it.
 * Button placement in m_7856_ and the panel drawn in m_88315_ use the same width formula, so both
 * must change together. m_7043_ returns false.
 */
package com.example.astralskilltree.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AstralConfirmScreen extends Screen
{
    private final Screen parent;
    private final Runnable confirmed;
    private final Component message;

    public AstralConfirmScreen(
        Screen parent,
        Component title,
        Component message,
        Runnable confirmed
    )
    {
        super(title);
        this.parent = parent;
        this.message = message;
        this.confirmed = confirmed;
    }

    @Override
    protected void m_7856_()
    {
        // Width is capped at 420 with at least 18 pixels of margin on each side. The buttons share
        // width minus 54: 18 on each outer edge plus an 18 gap between them. Buttons start 34
        // below the middle and end at 60, inside the panel bottom at middle + 75.
        int modalWidth = Math.min(420, f_96543_ - 36);
        int x = (f_96543_ - modalWidth) / 2;
        int y = f_96544_ / 2 + 34;
        m_142416_(new AstralButton(x + 18, y,
            (modalWidth - 54) / 2, 26,
            Component.m_237115_("gui.no"),
            button -> m_7379_(), AstralButton.Tone.GHOST));
        m_142416_(new AstralButton(x + 36 + (modalWidth - 54) / 2, y,
            (modalWidth - 54) / 2, 26,
            Component.m_237115_("gui.yes"),
            button ->
            {
                // The callback runs before switching back to the parent.
                confirmed.run();
                f_96541_.m_91152_(parent);
            }, AstralButton.Tone.DANGER));
    }

    @Override
    public void m_88315_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    )
    {
        graphics.m_280024_(0, 0, f_96543_, f_96544_,
            0xF0050813, 0xF2170B2B);
        int modalWidth = Math.min(420, f_96543_ - 36);
        int modalHeight = 150;
        int x = (f_96543_ - modalWidth) / 2;
        int y = (f_96544_ - modalHeight) / 2;
        AstralUi.fillRounded(graphics, x - 5, y - 5,
            modalWidth + 10, modalHeight + 10, 13, 0x367D65DD);
        AstralUi.roundedBorder(graphics, x, y, modalWidth, modalHeight,
            11, 0xFF7D65DD, 0xF20C1120);
        graphics.m_280653_(f_96547_,
            Component.m_237113_("✦").m_7220_(f_96539_).m_130946_("✦"),
            f_96543_ / 2,
            y + 22,
            AstralUi.GOLD);
        graphics.m_280653_(f_96547_, message, f_96543_ / 2,
            y + 54, 0xFFD3D9EC);
        graphics.m_280509_(x + 22, y + 78, x + modalWidth - 22, y + 79,
            0x503E4B6E);
        // Called last so the buttons draw over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_()
    {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
