// Stand-in for Minecraft's PauseScreen: the game menu Escape opens in play, with Back to Game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Only Back to Game is built here; the game's pause menu also has buttons such as Options and Save
 * and Quit.
 */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.m_237115_("menu.game") : Component.m_237115_("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        addRenderableWidget(Button.plain(width / 2 - 102, height / 4 + 24 - 16, 204, 20,
                Component.m_237115_("menu.returnToGame"), button -> minecraft.m_91152_(null)));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (showPauseMenu) {
            renderBackground(graphics);
            graphics.m_280653_(font, title, width / 2, 40, 0xFFFFFF);
        } else {
            graphics.m_280653_(font, title, width / 2, 10, 0xFFFFFF);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

}
