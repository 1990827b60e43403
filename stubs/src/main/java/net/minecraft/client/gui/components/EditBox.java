// Stand-in for Minecraft's EditBox: a one-line text field with cursor, selection-free editing, hint and max length.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Component hint;
    private Consumer<String> responder;
    private long focusedAt;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // ---- settings ----

    /** setBordered: a bordered box draws its own frame and insets the text. */
    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    /** setTextColor */
    public void m_94202_(int color) { this.textColor = color; }

    /** setTextColorUneditable */
    public void m_94205_(int color) { this.textColorUneditable = color; }

    /** setHint: grey text shown while the box is empty. */
    public void m_257771_(Component hint) { this.hint = hint; }

    /** setMaxLength: longer text is cut. */
    public void m_94199_(int length) {
        this.maxLength = length;
        if (value.length() > length) setValue(value.substring(0, length));
    }

    // ---- value ----

    /** getValue */
    public String m_94155_() { return value; }

    public void setValue(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // An unchanged value returns before the cursor moves or the responder runs; the game's box
        // does both even then.
        if (cut.equals(value)) return;
        value = cut;
        cursor = value.length();
        changed();
    }

    /** Inserts text at the cursor, dropping characters the game does not allow and whatever exceeds the max length. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowed(c)) allowed.append(c);
        int room = maxLength - value.length();
        if (room <= 0 || allowed.length() == 0) return;
        String inserted = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
        changed();
    }

    private static boolean isAllowed(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private void deleteChars(int count) {
        if (value.isEmpty() || count == 0) return;
        int from = Math.max(0, Math.min(cursor, cursor + count));
        int to = Math.min(value.length(), Math.max(cursor, cursor + count));
        if (from == to) return;
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        changed();
    }

    private int wordPosition(int from, int direction) {
        int pos = from;
        if (direction < 0) {
            while (pos > 0 && value.charAt(pos - 1) == ' ') pos--;
            while (pos > 0 && value.charAt(pos - 1) != ' ') pos--;
        } else {
            while (pos < value.length() && value.charAt(pos) != ' ') pos++;
            while (pos < value.length() && value.charAt(pos) == ' ') pos++;
        }
        return pos;
    }

    private boolean canConsumeInput() {
        return visible && m_93696_() && editable;
    }

    // ---- input ----

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        // Only deletion and cursor moves are handled. The game's box also selects with Shift and
        // handles Ctrl+A, C, V and X, which this stub ignores.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(control ? wordPosition(cursor, -1) - cursor : -1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(control ? wordPosition(cursor, 1) - cursor : 1);
            case GLFW.GLFW_KEY_LEFT -> cursor = control ? wordPosition(cursor, -1) : Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = control ? wordPosition(cursor, 1) : Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                // Printable keys arrive again as typed characters; the box keeps them from acting as shortcuts.
                return keyCode != GLFW.GLFW_KEY_ESCAPE && keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_KP_ENTER
                        && keyCode != GLFW.GLFW_KEY_TAB && keyCode != GLFW.GLFW_KEY_UP && keyCode != GLFW.GLFW_KEY_DOWN
                        && keyCode >= GLFW.GLFW_KEY_SPACE && keyCode < GLFW.GLFW_KEY_ESCAPE;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!canConsumeInput() || !isAllowed(character)) return false;
        insertText(Character.toString(character));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        boolean inside = clicked(mouseX, mouseY);
        m_93692_(inside);
        if (!inside || button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
        int textX = (int) mouseX - textLeft();
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        cursor = displayPos + font.plainSubstrByWidth(shown, textX).length();
        return true;
    }

    @Override
    public void m_93692_(boolean focused) {
        if (focused && !m_93696_()) focusedAt = System.currentTimeMillis();
        super.m_93692_(focused);
    }

    // ---- drawing ----

    private int textLeft() { return m_252754_() + 4; }

    /**
     * The 4-pixel inset and 8-pixel narrowing hold even when the box is not bordered. The game's
     * box drops them then and also draws unbordered text at the top rather than centred.
     */
    private int innerWidth() { return width - 8; }

    /** renderWidget: the frame (when bordered), the visible part of the text, the cursor and the hint. */
    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        int x = m_252754_();
        int y = m_252907_();
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        }
        scrollToCursor();
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        int textX = textLeft();
        int textY = y + (height - 8) / 2;
        int color = editable ? textColor : textColorUneditable;
        graphics.m_280056_(font, shown, textX, textY, color, true);
        if (value.isEmpty() && hint != null) {
            graphics.m_280614_(font, hint, textX, textY, 0xFF808080, true);
        }
        boolean blink = (System.currentTimeMillis() - focusedAt) / 300 % 2 == 0;
        if (m_93696_() && editable && blink) {
            int cursorX = textX + font.m_92895_(shown.substring(0, Math.min(shown.length(), cursor - displayPos)));
            if (cursor < value.length()) graphics.m_280509_(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
            else graphics.m_280056_(font, "_", cursorX, textY, color, true);
        }
    }

    private void scrollToCursor() {
        displayPos = Math.min(displayPos, Math.min(cursor, value.length()));
        while (displayPos < cursor && font.m_92895_(value.substring(displayPos, cursor)) > innerWidth()) displayPos++;
    }
}
