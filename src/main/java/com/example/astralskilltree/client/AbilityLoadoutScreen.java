/*
 * Client screen for arranging ability slots. It shows two consecutive pages of four slots each,
 * side by side on wide windows or stacked on narrow ones, with a row of numbered page chips above
 * them. A slot index is page * 4 + slot and is read from ClientSkillState.data(). Moving an
 * ability is either click-to-pick then click-to-drop, or press, drag and release. Dropping sends a
 * SwapAbilitySlotsPacket to the server and clears the selection, and the screen never edits local
 * data itself. The draggedFrom and draggedDefinition fields hold the current selection, and
 * pageStart chooses which two pages are shown.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.SwapAbilitySlotsPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Layout is recomputed from f_96543_ and f_96544_ on every call, so drawing, hit testing and
 * dropping all agree on where a slot is.
 */
public final class AbilityLoadoutScreen extends Screen {
    private static final int SLOTS_PER_ABILITY_PAGE = 4;
    /**
     * At most 32 pages exist, and the navigation code caps pageStart at 30 so that the second
     * card, pageStart + 1, stays below MAX_PAGES.
     */
    private static final int MAX_PAGES = 32;

    private final Screen previousScreen;
    private final SkillTreeRenderer backgroundRenderer = new SkillTreeRenderer();
    private final SkillTooltipRenderer tooltipRenderer = new SkillTooltipRenderer();
    private int pageStart;
    /**
     * A value of -1 means nothing is held. Otherwise it is the global slot index the held ability
     * was picked up from, and it is always set together with draggedDefinition.
     */
    private int draggedFrom = -1;
    private SkillDefinition draggedDefinition;
    private Button previousPageButton;
    private Button nextPageButton;
    private Button trajectoryButton;
    private final List<PageChip> pageChips = new ArrayList<>();
    /**
     * Time in milliseconds of the last page change caused by dragging near a window edge. It
     * limits those changes to one every 320 ms.
     */
    private long lastEdgePageChange;

    public AbilityLoadoutScreen(Screen previousScreen) {
        super(Component.m_237115_("screen.astral_skill_tree.loadout_title"));
        this.previousScreen = previousScreen;
        // The start is one before the active page, so the active page shows in the second card.
        // Page 0 is the exception, because the start cannot go below 0. The start is capped again
        // once the navigation buttons exist.
        this.pageStart = Math.max(0, ClientAbilitySlots.page() - 1);
    }

    @Override
    protected void m_7856_() {
        // Builds the bottom row of buttons and the trajectory toggle. The page buttons call
        // changePageStart, which keeps the start within range. Both update calls run last, because
        // the button fields are null until they are assigned here.
        int bottom = this.f_96544_ - 36;
        this.previousPageButton = this.m_142416_(new AstralButton(this.f_96543_ / 2 - 272, bottom,
                118, 24, Component.m_237115_("screen.astral_skill_tree.previous_pages"), button -> changePageStart(-1),
                AstralButton.Tone.GHOST));
        this.nextPageButton = this.m_142416_(new AstralButton(this.f_96543_ / 2 - 146, bottom,
                118, 24, Component.m_237115_("screen.astral_skill_tree.next_pages"), button -> changePageStart(1),
                AstralButton.Tone.GHOST));
        this.m_142416_(new AstralButton(this.f_96543_ / 2 + 18, bottom, 122, 24,
                Component.m_237115_("screen.astral_skill_tree.configure_keys"),
                button -> this.f_96541_.m_91152_(new KeyBindsScreen(this, this.f_96541_.f_91066_)),
                AstralButton.Tone.SECONDARY));
        this.m_142416_(new AstralButton(this.f_96543_ / 2 + 148, bottom, 118, 24,
                Component.m_237115_("gui.done"), button -> m_7379_(), AstralButton.Tone.PRIMARY));
        this.trajectoryButton = this.m_142416_(new AstralButton(
                this.f_96543_ / 2 - 84, 58, 168, 19, Component.m_237119_(),
                button -> toggleTrajectory(), AstralButton.Tone.GHOST));
        updateTrajectoryButton();
        updateNavigation();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the cards first and works out which slot is under the cursor, where the last match
        // wins. Then super draws the buttons. The held icon or the tooltip is drawn after that, so
        // it sits on top.
        long now = System.currentTimeMillis();
        backgroundRenderer.renderBackground(graphics, this.f_96543_, this.f_96544_, now);
        graphics.m_280024_(0, 0, this.f_96543_, 68, 0xF20B1020, 0xC90E1730);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("✦ ").m_7220_(this.f_96539_).m_130946_(" ✦"), this.f_96543_ / 2, 18, AstralUi.GOLD);
        Component instruction = draggedDefinition == null
                ? Component.m_237115_("screen.astral_skill_tree.loadout_instructions")
                : Component.m_237110_("screen.astral_skill_tree.loadout_move_selected",
                        Component.m_237115_(draggedDefinition.nameKey()));
        graphics.m_280653_(this.f_96547_, instruction, this.f_96543_ / 2, 39,
                draggedDefinition == null ? 0xFFB9C5E3 : AstralUi.GOLD);

        PlayerSkillData data = ClientSkillState.data();
        renderPageChips(graphics, data);

        SlotView hovered = null;
        for (int pageOffset = 0; pageOffset < 2; pageOffset++) {
            int page = pageStart + pageOffset;
            if (page >= MAX_PAGES) {
                continue;
            }
            renderPage(graphics, data, pageOffset, page, mouseX, mouseY);
            for (int slot = 0; slot < SLOTS_PER_ABILITY_PAGE; slot++) {
                SlotView view = slotView(data, pageOffset, page, slot);
                if (view.contains(mouseX, mouseY)) {
                    hovered = view;
                }
            }
        }

        // Runs on every frame, so the button states follow changes in the page count that arrive
        // in new skill data while the screen is open.
        updateNavigation();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // While an ability is held, a 54-pixel framed copy of its icon is centred on the cursor,
        // and no hover tooltip is shown.
        if (draggedDefinition != null) {
            AstralUi.roundedBorder(graphics, mouseX - 27, mouseY - 27, 54, 54, 9,
                    draggedDefinition.branch().color(), 0xF20A0F1D);
            SkillNodeWidget.renderIcon(graphics, draggedDefinition, mouseX - 22, mouseY - 22, 44);
            graphics.m_280653_(this.f_96547_, Component.m_237115_(draggedDefinition.nameKey()), mouseX,
                    mouseY + 31, 0xFFFFFFFF);
        } else if (hovered != null && hovered.definition() != null) {
            tooltipRenderer.render(graphics, hovered.definition(), data, mouseX, mouseY, 250);
        }
    }

    private void renderPage(GuiGraphics graphics, PlayerSkillData data, int pageOffset, int page, int mouseX, int mouseY) {
        PageLayout layout = pageLayout(pageOffset);
        // ClientAbilitySlots.page() is compared with 0-based page indices, and the title shows
        // page + 1, so index 0 is labelled 1.
        boolean activePage = ClientAbilitySlots.page() == page;
        int border = activePage ? 0xFFFFC85A : 0xFF53658D;
        AstralUi.roundedBorder(graphics, layout.x(), layout.y(), layout.width(), layout.height(), 11,
                border, 0xE9111728);
        graphics.m_280653_(this.f_96547_, Component.m_237110_(
                "screen.astral_skill_tree.ability_page_title", page + 1),
                layout.x() + layout.width() / 2, layout.y() + 13, activePage ? AstralUi.GOLD : 0xFFD8DFF3);
        graphics.m_280653_(this.f_96547_,
                Component.m_237115_("screen.astral_skill_tree.page_keys_hint"),
                layout.x() + layout.width() / 2, layout.y() + 29, 0xFF8FA0C5);

        for (int slot = 0; slot < SLOTS_PER_ABILITY_PAGE; slot++) {
            SlotView view = slotView(data, pageOffset, page, slot);
            SkillDefinition definition = view.definition();
            boolean target = draggedDefinition != null && view.contains(mouseX, mouseY);
            int slotBorder = target ? 0xFFFFFFFF : definition == null
                    ? 0xFF35415C : definition.branch().color();
            AstralUi.roundedBorder(graphics, view.x(), view.y(), view.size(), view.size(), 8,
                    slotBorder, target ? 0xE3273150 : 0xED090E1B);
            if (definition != null) {
                SkillNodeWidget.renderIcon(graphics, definition, view.x() + 6, view.y() + 6, view.size() - 12);
                // The mana label is drawn only when the cost is positive. It sits in the slot's
                // bottom-right corner, with its backing box sized to the text width plus 5.
                int cost = SkillManager.manaCost(definition);
                if (cost > 0) {
                    Component mana = Component.m_237110_("screen.astral_skill_tree.slot_mana", cost);
                    int labelWidth = this.f_96547_.m_92852_(mana) + 5;
                    graphics.m_280509_(view.x() + view.size() - labelWidth - 2, view.y() + view.size() - 13,
                            view.x() + view.size() - 2, view.y() + view.size() - 2, 0xC6071020);
                    graphics.m_280614_(this.f_96547_, mana, view.x() + view.size() - labelWidth,
                            view.y() + view.size() - 12, 0xFF70DFFF, true);
                }
            } else {
                graphics.m_280653_(this.f_96547_, Component.m_237113_("+"), view.x() + view.size() / 2,
                        view.y() + 20, 0xFF52607D);
            }
            // The mapping is chosen by the slot position within the page, so every page shows the
            // same four key labels.
            Component key = ModKeyMappings.ABILITY_SLOTS[slot].m_90863_();
            int keyWidth = this.f_96547_.m_92852_(key) + 7;
            AstralUi.fillRounded(graphics, view.x() + 3, view.y() + 3, keyWidth, 13, 4, 0xD9000000);
            graphics.m_280614_(this.f_96547_, key, view.x() + 6, view.y() + 5, 0xFFFFFFFF, true);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A right click while holding an ability only cancels the hold.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && draggedDefinition != null) {
            clearSelection();
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            PlayerSkillData data = ClientSkillState.data();
            // Page chips are checked before slots. Their list is rebuilt by renderPageChips on
            // each frame, so clicks test the positions drawn last.
            for (PageChip chip : pageChips) {
                if (chip.contains(mouseX, mouseY)) {
                    showPage(chip.page());
                    return true;
                }
            }
            // While holding, clicking the slot it came from cancels the hold, and clicking any
            // other slot sends the swap. A click outside every slot falls through to the pick-up
            // loop, which finds nothing.
            if (draggedDefinition != null) {
                SlotView target = findSlot(data, mouseX, mouseY);
                if (target != null) {
                    if (target.globalSlot() == draggedFrom) {
                        clearSelection();
                    } else {
                        moveTo(target);
                    }
                    return true;
                }
            }

            // Picks up only a filled slot. Empty slots cannot start a hold.
            for (int pageOffset = 0; pageOffset < 2; pageOffset++) {
                int page = pageStart + pageOffset;
                if (page >= MAX_PAGES) {
                    continue;
                }
                for (int slot = 0; slot < SLOTS_PER_ABILITY_PAGE; slot++) {
                    SlotView view = slotView(data, pageOffset, page, slot);
                    if (view.contains(mouseX, mouseY) && view.definition() != null) {
                        draggedFrom = view.globalSlot();
                        draggedDefinition = view.definition();
                        return true;
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While holding, dragging within 28 pixels of the left or right edge turns the page, so a
        // far page can be reached without letting go. Drag events are always consumed during a
        // hold.
        if (draggedDefinition != null) {
            long now = System.currentTimeMillis();
            if (now - lastEdgePageChange >= 320) {
                if (mouseX <= 28.0) {
                    changePageStart(-1);
                    lastEdgePageChange = now;
                } else if (mouseX >= this.f_96543_ - 28) {
                    changePageStart(1);
                    lastEdgePageChange = now;
                }
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The left release is always consumed during a hold. Releasing over the origin slot keeps
        // the hold, which is what allows click-to-pick followed by a second click to drop.
        // Releasing over a different slot sends the swap.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && draggedDefinition != null) {
            PlayerSkillData data = ClientSkillState.data();
            SlotView target = findSlot(data, mouseX, mouseY);
            if (target != null && target.globalSlot() != draggedFrom) {
                moveTo(target);
                return true;
            }
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A positive delta moves back one page and a negative delta moves forward. Zero passes
        // through to super.
        if (delta != 0.0) {
            changePageStart(delta > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape first cancels a hold rather than closing the screen. A second press goes to
        // super.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && draggedDefinition != null) {
            clearSelection();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            changePageStart(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            changePageStart(1);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Returns the first slot in either visible card whose half-open square contains the point, or
     * null. Card positions can depend on the page offset, so both offsets are checked.
     */
    private SlotView findSlot(PlayerSkillData data, double mouseX, double mouseY) {
        for (int pageOffset = 0; pageOffset < 2; pageOffset++) {
            int page = pageStart + pageOffset;
            if (page >= MAX_PAGES) {
                continue;
            }
            for (int slot = 0; slot < SLOTS_PER_ABILITY_PAGE; slot++) {
                SlotView view = slotView(data, pageOffset, page, slot);
                if (view.contains(mouseX, mouseY)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * The slot size is at most 62 pixels. For a 410-wide card, (410 - 30 - 24) / 4 = 89, so the
     * size is 62. The row is then 62 * 4 + 24 = 272 wide, centred with a 69-pixel inset. The
     * global index for page 3, slot 2 is 3 * 4 + 2 = 14.
     */
    private SlotView slotView(PlayerSkillData data, int pageOffset, int page, int slot) {
        PageLayout layout = pageLayout(pageOffset);
        int gap = 8;
        int size = Math.min(62, (layout.width() - 30 - gap * 3) / SLOTS_PER_ABILITY_PAGE);
        int totalWidth = size * SLOTS_PER_ABILITY_PAGE + gap * (SLOTS_PER_ABILITY_PAGE - 1);
        int x = layout.x() + (layout.width() - totalWidth) / 2 + slot * (size + gap);
        int y = layout.y() + 49;
        int globalSlot = page * SLOTS_PER_ABILITY_PAGE + slot;
        // The definition may be null, which callers treat as an empty slot.
        SkillDefinition definition = SkillRegistry.get(data.abilityAt(globalSlot));
        return new SlotView(globalSlot, x, y, size, definition);
    }

    private PageLayout pageLayout(int pageOffset) {
        // Below 720, the cards stack vertically. For example, a value of 600 gives a card width of
        // min(520, 572) = 520, x = 40, and y = 106 or 252. At 900 the cards sit side by side: the
        // width is min(410, (900 - 70 - 22) / 2) = 404, and the second card starts 426 pixels to
        // the right of the first.
        boolean compact = this.f_96543_ < 720;
        int cardHeight = 132;
        if (compact) {
            int cardWidth = Math.min(520, this.f_96543_ - 28);
            int x = (this.f_96543_ - cardWidth) / 2;
            int y = 106 + pageOffset * (cardHeight + 14);
            return new PageLayout(x, y, cardWidth, cardHeight);
        }
        int gap = 22;
        int cardWidth = Math.min(410, (this.f_96543_ - 70 - gap) / 2);
        int total = cardWidth * 2 + gap;
        int x = (this.f_96543_ - total) / 2 + pageOffset * (cardWidth + gap);
        int y = Math.max(110, this.f_96544_ / 2 - cardHeight / 2 - 18);
        return new PageLayout(x, y, cardWidth, cardHeight);
    }

    private void changePageStart(int delta) {
        // The highest start is pageCount - 1, but never below 0 or above 30. A page count of 5
        // gives 4. The new start is passed to Mth.m_14045_ with the bounds 0 and lastStart.
        int lastStart = Math.min(30, Math.max(0, ClientAbilitySlots.pageCount(ClientSkillState.data()) - 1));
        pageStart = Mth.m_14045_(pageStart + delta, 0, lastStart);
        updateNavigation();
    }

    private void showPage(int page) {
        // Puts the chosen page in the first card, within the same bounds as changePageStart.
        int lastStart = Math.min(30, Math.max(0, ClientAbilitySlots.pageCount(ClientSkillState.data()) - 1));
        pageStart = Mth.m_14045_(page, 0, lastStart);
        updateNavigation();
    }

    private void moveTo(SlotView target) {
        // Sends both global indices to the server and drops the hold at once. The slots shown
        // change only when ClientSkillState data changes.
        NetworkHandler.CHANNEL.sendToServer(new SwapAbilitySlotsPacket(draggedFrom, target.globalSlot()));
        clearSelection();
    }

    private void clearSelection() {
        draggedFrom = -1;
        draggedDefinition = null;
    }

    private void renderPageChips(GuiGraphics graphics, PlayerSkillData data) {
        // Shows as many chips as fit at 26 pixels per chip, at least one, centred on pageStart.
        // For f_96543_ = 400, (330) / 26 gives 12 chips. With 20 pages and pageStart 9, first = 9
        // - 6 = 3, bounded to between 0 and 8, so the chips are labelled 4 to 15. The row is 12 *
        // 22 + 11 * 4 = 308 pixels wide, starting at x = 46.
        pageChips.clear();
        int pageCount = ClientAbilitySlots.pageCount(data);
        int visibleCount = Math.min(pageCount, Math.max(1, (this.f_96543_ - 70) / 26));
        int first = Mth.m_14045_(pageStart - visibleCount / 2, 0, Math.max(0, pageCount - visibleCount));
        int chipWidth = 22;
        int gap = 4;
        int totalWidth = visibleCount * chipWidth + Math.max(0, visibleCount - 1) * gap;
        int x = (this.f_96543_ - totalWidth) / 2;
        int y = 82;
        for (int index = 0; index < visibleCount; index++) {
            int page = first + index;
            boolean active = ClientAbilitySlots.page() == page;
            // Gold marks the active page, violet marks the two pages shown in the cards, and grey
            // marks the rest.
            boolean visible = page == pageStart || page == pageStart + 1;
            int border = active ? AstralUi.GOLD : visible ? 0xFF947DFF : 0xFF3A4765;
            int fill = active ? 0xFF6D501C : visible ? 0xFF32276D : 0xD9111728;
            AstralUi.roundedBorder(graphics, x, y, chipWidth, 16, 5, border, fill);
            graphics.m_280137_(this.f_96547_, Integer.toString(page + 1), x + chipWidth / 2, y + 4,
                    active ? 0xFFFFFFFF : 0xFFCCD5EF);
            pageChips.add(new PageChip(page, x, y, chipWidth, 16));
            x += chipWidth + gap;
        }
    }

    private void updateNavigation() {
        // This runs from the drawing code and changePageStart, which may come before the buttons
        // are built.
        if (previousPageButton == null || nextPageButton == null) {
            return;
        }
        int lastStart = Math.min(30, Math.max(0, ClientAbilitySlots.pageCount(ClientSkillState.data()) - 1));
        // Only lowers pageStart, so a shrinking page count pulls the view back. f_93623_ on each
        // button is then set to whether a move in that direction can change the start.
        pageStart = Math.min(pageStart, lastStart);
        previousPageButton.f_93623_ = pageStart > 0;
        nextPageButton.f_93623_ = pageStart < lastStart;
    }

    private void toggleTrajectory() {
        // Flips the stored config value, then rewrites the button label so it matches.
        ClientConfig.setTargetingTrajectory(!ClientConfig.SHOW_TARGETING_TRAJECTORY.get());
        updateTrajectoryButton();
    }

    private void updateTrajectoryButton() {
        if (trajectoryButton == null) {
            return;
        }
        boolean visible = ClientConfig.SHOW_TARGETING_TRAJECTORY.get();
        trajectoryButton.m_93666_(Component.m_237115_(
                visible ? "screen.astral_skill_tree.trajectory_on"
                        : "screen.astral_skill_tree.trajectory_off"));
        trajectoryButton.m_257544_(Tooltip.m_257550_(Component.m_237115_(
                "screen.astral_skill_tree.trajectory_tooltip")));
    }

    @Override
    public void m_7379_() {
        // Goes back to the screen that opened this one, even if it was null.
        this.f_96541_.m_91152_(previousScreen);
    }

    @Override
    public boolean m_7043_() {
        // Always returns false.
        return false;
    }

    /**
     * Bounds are half-open, so a point on the right or bottom edge belongs to the next square or
     * to none.
     */
    private record SlotView(int globalSlot, int x, int y, int size, SkillDefinition definition) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
        }
    }

    private record PageLayout(int x, int y, int width, int height) {
    }

    private record PageChip(int page, int x, int y, int width, int height) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }
}
