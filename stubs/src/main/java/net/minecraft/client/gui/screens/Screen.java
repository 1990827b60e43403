// Stand-in for Minecraft's Screen: widgets, focus and input routing; Escape closes it through onClose.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements GuiEventListener, Renderable {
    /** title */
    protected final Component f_96539_;
    protected final Component title;
    /** width and height (GUI-scaled), set before init. */
    public int f_96543_;
    public int width;
    public int f_96544_;
    public int height;
    /** minecraft */
    protected Minecraft f_96541_;
    protected Minecraft minecraft;
    /** font */
    protected Font f_96547_;
    protected Font font;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
        this.title = title;
    }

    public Component getTitle() { return title; }

    // ---- life cycle ----

    /** Sizes the screen and builds its widgets (Minecraft.setScreen and window resizes call this). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.font = minecraft.f_91062_;
        this.f_96543_ = width;
        this.width = width;
        this.f_96544_ = height;
        this.height = height;
        clearWidgets();
        setFocusedChild(null);
        m_7856_();
    }

    /** init: adds the widgets (runs the official-named init by default). */
    protected void m_7856_() {
        init();
    }

    protected void init() { }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocusedChild(null);
        m_7856_();
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    /** Called once a frame is drawn by the client tick (20 times a second). */
    public void tick() { }

    /** Called when another screen replaces this one. */
    public void removed() { }

    /** addRenderableWidget: the widget is drawn and gets input. */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        return m_142416_(widget);
    }

    public List<GuiEventListener> children() { return children; }

    /** onClose: goes back to the game by default. */
    public void m_7379_() {
        onClose();
    }

    public void onClose() {
        f_96541_.m_91152_(null);
    }

    /** isPauseScreen: a pause screen stops the singleplayer game. */
    public boolean m_7043_() {
        return isPauseScreen();
    }

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    // ---- drawing ----

    /** render: runs the official-named render by default. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws every widget, then the tooltip of the widget under the mouse. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(renderables)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        Tooltip tooltip = null;
        for (Renderable renderable : renderables) {
            if (renderable instanceof AbstractWidget widget && widget.visible && widget.m_274382_() && widget.getTooltip() != null) {
                tooltip = widget.getTooltip();
            }
        }
        if (tooltip != null) graphics.renderTooltip(f_96547_, tooltip.lines(f_96547_), mouseX, mouseY);
    }

    /** The game's dimmed background behind a screen over the world. */
    public void renderBackground(GuiGraphics graphics) {
        // Always the dimmed gradient here, even with no world loaded; Minecraft draws the dirt
        // background when there is no world.
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    // ---- focus ----

    /** setFocused: the listener gets key and character input; the one before loses focus. */
    public void m_7522_(GuiEventListener listener) {
        setFocusedChild(listener);
    }

    private void setFocusedChild(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    public void setDragging(boolean dragging) { this.dragging = dragging; }

    private Optional<GuiEventListener> childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
        return Optional.empty();
    }

    // ---- input ----

    /** mouseClicked: the first child that takes the click gets focus (and starts a drag for the left button). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                if (children.contains(child)) setFocusedChild(child);
                if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) setDragging(true);
                return true;
            }
        }
        return false;
    }

    /** mouseReleased: ends a drag; the child under the mouse gets the release. */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        boolean wasDragging = dragging;
        setDragging(false);
        if (wasDragging && focused != null && !focused.isMouseOver(mouseX, mouseY)) {
            return focused.m_6348_(mouseX, mouseY, button);
        }
        return childAt(mouseX, mouseY).filter(child -> child.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    /** mouseDragged: goes to the focused child while the left button drags. */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled: goes to the child under the mouse. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return childAt(mouseX, mouseY).filter(child -> child.m_6050_(mouseX, mouseY, delta)).isPresent();
    }

    /** keyPressed: Escape closes the screen; Tab moves focus; other keys go to the focused child. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        if (focused != null && focused.m_7933_(keyCode, scanCode, modifiers)) return true;
        // Only Tab moves focus in this stub; Minecraft's screens also move it with the arrow keys.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            moveFocus((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    private void moveFocus(int direction) {
        List<GuiEventListener> candidates = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (!(child instanceof AbstractWidget widget) || widget.isActive()) candidates.add(child);
        }
        if (candidates.isEmpty()) return;
        int index = candidates.indexOf(focused);
        int next = index < 0 ? (direction > 0 ? 0 : candidates.size() - 1)
                : Math.floorMod(index + direction, candidates.size());
        setFocusedChild(candidates.get(next));
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) { return true; }
}
