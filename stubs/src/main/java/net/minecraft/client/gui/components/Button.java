// Stand-in for Minecraft's Button: a widget that runs its OnPress when clicked or when Enter/Space is pressed on it.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class Button extends AbstractWidget {
    /** DEFAULT_NARRATION: narrates the button's own message. */
    protected static final CreateNarration f_252438_ = Supplier::get;

    protected final OnPress onPress;
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
                     CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    /** A plain button, as Button.builder(...).bounds(...).build() gives. */
    public static Button plain(int x, int y, int width, int height, Component message, OnPress onPress) {
        return new Button(x, y, width, height, message, onPress, f_252438_);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // No click sound plays here, unlike the game's button.
            onPress();
            return true;
        }
        return false;
    }

    /** The game's grey button: a bevelled box with the message centred, white when active, grey when not. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fills and a gradient stand in for the game's button textures.
        int x = m_252754_();
        int y = m_252907_();
        int border = !f_93623_ ? 0xFF2A2A2A : m_198029_() ? 0xFFFFFFFF : 0xFF000000;
        graphics.m_280509_(x, y, x + width, y + height, border);
        graphics.m_280024_(x + 1, y + 1, x + width - 1, y + height - 1,
                f_93623_ ? 0xFF8A8A8A : 0xFF4A4A4A, f_93623_ ? 0xFF5E5E5E : 0xFF3A3A3A);
        var font = Minecraft.m_91087_().f_91062_;
        int color = f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0;
        String text = m_6035_().getString();
        int available = width - 4;
        // Text that is too wide is cut and ends in "..." here, whereas the game's button scrolls
        // text that does not fit.
        if (font.m_92895_(text) > available) text = font.plainSubstrByWidth(text, available - font.m_92895_("...")) + "...";
        graphics.m_280137_(font, text, x + width / 2, y + (height - 8) / 2, color);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> defaultMessage);
    }
}
