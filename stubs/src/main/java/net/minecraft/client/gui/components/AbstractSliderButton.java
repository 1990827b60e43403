// Stand-in for Minecraft's AbstractSliderButton: a 0..1 slider set by clicking, dragging or the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's slider, no click sound plays on release, because onRelease is not overridden
 * here.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** The slider position, 0 to 1. */
    protected double value;

    /**
     * The start value is clamped to 0..1 here, while the game's constructor stores it as given.
     */
    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = Math.max(0.0, Math.min(1.0, value));
    }

    /** Sets the message from the value. */
    protected abstract void updateMessage();

    /** Applies the value to whatever the slider controls. */
    protected abstract void applyValue();

    public double getValue() { return value; }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            double step = (keyCode == GLFW.GLFW_KEY_LEFT ? -1.0 : 1.0) / (width - 8);
            setValue(value + step);
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (m_252754_() + 4)) / (width - 8));
    }

    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) applyValue();
        updateMessage();
    }

    /** The game's slider: a dark track, a handle at the value and the message centred. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Plain fills stand in for the game's slider textures; no texture is read.
        int x = m_252754_();
        int y = m_252907_();
        graphics.m_280509_(x, y, x + width, y + height, m_198029_() ? 0xFFFFFFFF : 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF303030);
        int handleX = x + (int) (value * (width - 8));
        graphics.m_280509_(handleX, y, handleX + 8, y + height, 0xFFC0C0C0);
        graphics.m_280509_(handleX + 1, y + 1, handleX + 7, y + height - 1, 0xFF8A8A8A);
        var font = Minecraft.m_91087_().f_91062_;
        graphics.m_280653_(font, m_6035_(), x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
