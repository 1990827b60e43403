// Stand-in for Minecraft's KeyBindsScreen: lists the key mappings by category; click one, then press a key to rebind.
package net.minecraft.client.gui.screens.controls;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

/**
 * Lists the mappings by category as plain rows. Only rows lying wholly between TOP and listBottom
 * get a key button and a reset button, so every scroll step that changes the offset rebuilds all
 * widgets. The game draws these rows in a scrolling list widget instead.
 */
public class KeyBindsScreen extends Screen {
    private static final int ROW_HEIGHT = 20;
    private static final int TOP = 32;

    private final Screen lastScreen;
    private final Options options;
    private final List<Row> rows = new ArrayList<>();
    private KeyMapping selectedKey;
    private int scroll;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    private int listBottom() { return height - 32; }

    private int maxScroll() {
        return Math.max(0, rowCount() * ROW_HEIGHT - (listBottom() - TOP));
    }

    private int rowCount() {
        List<KeyMapping> mappings = sorted();
        int count = 0;
        String category = null;
        for (KeyMapping mapping : mappings) {
            if (!mapping.getCategory().equals(category)) { category = mapping.getCategory(); count++; }
            count++;
        }
        return count;
    }

    private List<KeyMapping> sorted() {
        List<KeyMapping> mappings = new ArrayList<>(options.keyMappings);
        mappings.sort(null);
        return mappings;
    }

    @Override
    protected void init() {
        rows.clear();
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int y = TOP + 4 - scroll;
        String category = null;
        for (KeyMapping mapping : sorted()) {
            if (!mapping.getCategory().equals(category)) {
                category = mapping.getCategory();
                rows.add(new Row(Component.m_237115_(category), null, y));
                y += ROW_HEIGHT;
            }
            rows.add(new Row(Component.m_237115_(mapping.getName()), mapping, y));
            if (y >= TOP && y + ROW_HEIGHT <= listBottom()) {
                int right = width / 2 + 160;
                addRenderableWidget(Button.plain(right - 130, y, 75, 20, keyLabel(mapping), button -> {
                    selectedKey = mapping;
                    rebuildWidgets();
                }));
                Button reset = addRenderableWidget(Button.plain(right - 50, y, 50, 20,
                        Component.m_237115_("controls.reset"), button -> {
                            mapping.setKeyModifierAndCode(mapping.getDefaultKeyModifier(), mapping.getDefaultKey());
                            options.m_92169_();
                            rebuildWidgets();
                        }));
                reset.f_93623_ = !mapping.isDefault();
            }
            y += ROW_HEIGHT;
        }
        addRenderableWidget(Button.plain(width / 2 - 155, height - 29, 150, 20,
                Component.m_237115_("controls.resetAll"), button -> {
                    for (KeyMapping mapping : options.keyMappings) {
                        mapping.setKeyModifierAndCode(mapping.getDefaultKeyModifier(), mapping.getDefaultKey());
                    }
                    options.m_92169_();
                    rebuildWidgets();
                }));
        addRenderableWidget(Button.plain(width / 2 + 5, height - 29, 150, 20,
                Component.m_237115_("gui.done"), button -> m_7379_()));
    }

    private Component keyLabel(KeyMapping mapping) {
        String shown = mapping.m_90863_().getString();
        // A conflict is marked here by square brackets around the key name; the game shows the
        // conflicting key in red instead.
        if (mapping == selectedKey) return Component.m_237113_("> " + shown + " <");
        boolean conflict = false;
        for (KeyMapping other : options.keyMappings) {
            if (other != mapping && !mapping.isUnbound() && other.getKey().equals(mapping.getKey())
                    && other.getKeyModifier() == mapping.getKeyModifier()) conflict = true;
        }
        return Component.m_237113_(conflict ? "[ " + shown + " ]" : shown);
    }

    /** With a mapping chosen, the next key binds it (Escape unbinds it); otherwise as any screen. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Each key press ends the choice here. Forge's screen keeps the mapping chosen while the
        // key pressed is a modifier, so a combination such as Ctrl plus a key can be bound.
        if (selectedKey != null) {
            InputConstants.Key key = keyCode == GLFW.GLFW_KEY_ESCAPE ? InputConstants.UNKNOWN : InputConstants.getKey(keyCode, scanCode);
            KeyModifier modifier = KeyModifier.getActiveModifier();
            if (modifier.matches(key)) modifier = KeyModifier.NONE;
            selectedKey.setKeyModifierAndCode(modifier, key);
            selectedKey = null;
            options.m_92169_();
            rebuildWidgets();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** With a mapping chosen, a mouse button binds it; otherwise clicks go to the buttons. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (selectedKey != null) {
            selectedKey.setKeyModifierAndCode(KeyModifier.NONE, InputConstants.Type.MOUSE.getOrCreate(button));
            selectedKey = null;
            options.m_92169_();
            rebuildWidgets();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int before = scroll;
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.round(delta * ROW_HEIGHT)));
        if (scroll != before) rebuildWidgets();
        return true;
    }

    @Override
    public void m_7379_() {
        options.m_92169_();
        minecraft.m_91152_(lastScreen);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics);
        graphics.m_280653_(font, title, width / 2, 8, 0xFFFFFF);
        graphics.m_280588_(0, TOP, width, listBottom());
        for (Row row : rows) {
            if (row.mapping == null) graphics.m_280653_(font, row.label, width / 2, row.y + 6, 0xFFFFFF);
            else graphics.m_280614_(font, row.label, width / 2 - 160, row.y + 6, 0xFFFFFF, true);
        }
        graphics.m_280618_();
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private record Row(Component label, KeyMapping mapping, int y) { }
}
