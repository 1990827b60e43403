// Stand-in for Minecraft's Tooltip: the text shown while the mouse rests on a widget.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private static final int MAX_WIDTH = 170;
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    public Component message() { return message; }

    /** The tooltip's lines, wrapped to 170 px as the game does. */
    public List<FormattedCharSequence> lines(Font font) {
        return font.m_92923_(message, MAX_WIDTH);
    }
}
