// Stand-in for Minecraft's GuiEventListener: mouse, key and character input a screen or widget receives.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked; true when handled. */
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    /** mouseReleased */
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged: the mouse moved with the button held, by (dragX, dragY). */
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    /** mouseScrolled: delta above zero scrolls up. */
    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    /** keyPressed with a GLFW key code. */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean keyReleased(int keyCode, int scanCode, int modifiers) { return false; }

    /** A typed character. */
    default boolean charTyped(char character, int modifiers) { return false; }

    default boolean isMouseOver(double mouseX, double mouseY) { return false; }

    /** setFocused */
    default void m_93692_(boolean focused) { }

    /** isFocused */
    default boolean m_93696_() { return false; }
}
