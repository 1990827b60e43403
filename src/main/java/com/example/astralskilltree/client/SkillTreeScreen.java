/*
 * Draws and drives an interactive skill tree: a pannable, zoomable node graph on the left and a
 * details panel on the right. The constructor builds one SkillNodeWidget per registered skill and
 * records the tree's coordinate bounds. The init method lays out the buttons, and each frame the
 * render method rebuilds the visible widget list from the pan, the zoom and the filters. Mouse and
 * keyboard handlers change the pan, zoom, selection and filters, and the render reads them on the
 * next frame. Learning, upgrading, refunding, resets and builds are only requested from the server
 * through packets; the shown state is read back from ClientSkillState.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillNodeType;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.common.skill.SkillRequirements;
import com.example.astralskilltree.common.skill.SkillSynergyRegistry;
import com.example.astralskilltree.network.ActivateSkillPacket;
import com.example.astralskilltree.network.LearnSkillPacket;
import com.example.astralskilltree.network.ManageBuildPacket;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.RefundSkillsPacket;
import com.example.astralskilltree.network.ResetSkillsPacket;
import com.example.astralskilltree.network.UpgradeSkillPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import org.lwjgl.glfw.GLFW;

public final class SkillTreeScreen extends Screen {
    /**
     * Width in pixels of the right-hand details panel; the tree viewport gets the rest of the
     * screen width.
     */
    private static final int PANEL_WIDTH = 330;
    private static final int MINIMAP_WIDTH = 164;
    private static final int MINIMAP_HEIGHT = 108;

    /**
     * Screen restored when this one closes, through both the close method and the Done button.
     */
    private final Screen previousScreen;
    private final SkillTreeRenderer treeRenderer = new SkillTreeRenderer();
    private final SkillTooltipRenderer tooltipRenderer = new SkillTooltipRenderer();
    /**
     * Every node widget in id order; mouse hit tests walk this full list, not the visible subset.
     */
    private final List<SkillNodeWidget> widgets = new ArrayList<>();
    /**
     * Reused each frame by updateVisible, which clears and refills it rather than allocating a new
     * list.
     */
    private final List<SkillNodeWidget> visibleWidgets = new ArrayList<>(96);
    /**
     * Lookup by skill id, which the tree renderer uses to find the endpoints of connection,
     * synergy and route lines.
     */
    private final Map<ResourceLocation, SkillNodeWidget> widgetsById = new HashMap<>();

    /**
     * Skill whose details fill the side panel; null shows the prompt and learning history instead.
     */
    private SkillDefinition selected;
    private EditBox searchBox;
    private Button learnButton;
    private Button upgradeButton;
    private Button activateButton;
    private Button refundButton;
    private Button refundBranchButton;

    private Button branchFilterButton;
    private Button typeFilterButton;
    private Button stateFilterButton;
    private AstralButton languageButton;

    /**
     * Pan offsets are in tree (world) units and are added to node coordinates before zoom is
     * applied, so the tree centre sits at -panX, -panY.
     */
    private double panX;
    private double panY;
    /**
     * Displayed zoom, which eases toward targetZoom each frame so that scroll and reset steps
     * animate instead of jumping.
     */
    private double zoom = 0.82D;
    private double targetZoom = 0.82D;
    private boolean dragging;
    private double lastMouseX;
    private double lastMouseY;
    private SkillBranch branchFilter;
    private SkillNodeType typeFilter;
    private StateFilter stateFilter = StateFilter.ALL;
    /**
     * Start time for the fade-in overlay drawn over the screen during the first 220 ms.
     */
    private long openedAt = System.currentTimeMillis();
    /**
     * First pixel row of the tree viewport below the header controls; init sets it to 96 in the
     * compact layout and 69 otherwise.
     */
    private int treeTop = 69;
    private int buildSlot;
    private Button buildSlotButton;
    /**
     * Ids on the prerequisite path of the selected skill, rebuilt by updateSelectedRoute and drawn
     * as a highlighted route.
     */
    private Set<ResourceLocation> selectedRoute = Set.of();
    /**
     * Extremes of all node coordinates, computed once in the constructor and used to scale the
     * minimap.
     */
    private double treeMinX;
    private double treeMaxX;
    private double treeMinY;
    private double treeMaxY;
    /**
     * Pixel offset of the scrolled detail text, clamped to 0..420 by the scroll handler and reset
     * to 0 on each new selection.
     */
    private int detailScroll;

    /**
     * Widgets are created in order of their id strings, so drawing order and the order of hit
     * tests stay the same from one opening to the next.
     */
    public SkillTreeScreen(Screen previousScreen) {
        super(Component.m_237115_("screen.astral_skill_tree.title"));
        this.previousScreen = previousScreen;
        SkillRegistry.all().stream().sorted(Comparator.comparing(def -> def.id().toString())).forEach(definition -> {
            SkillNodeWidget widget = new SkillNodeWidget(definition);
            widgets.add(widget);
            widgetsById.put(definition.id(), widget);
        });
        // With an empty registry the bounds fall back to -1..1, so the minimap scale still has a
        // range to divide by.
        treeMinX = SkillRegistry.all().stream().mapToDouble(SkillDefinition::x).min().orElse(-1.0D);
        treeMaxX = SkillRegistry.all().stream().mapToDouble(SkillDefinition::x).max().orElse(1.0D);
        treeMinY = SkillRegistry.all().stream().mapToDouble(SkillDefinition::y).min().orElse(-1.0D);
        treeMaxY = SkillRegistry.all().stream().mapToDouble(SkillDefinition::y).max().orElse(1.0D);
    }

    /**
     * Builds every control from the current screen size. When the viewport left of the panel is
     * under 560 px, the layout turns compact and the header controls stack in three rows instead
     * of sharing one. Example: a width of 850 gives panelX 520, so the layout is compact and the
     * search box is max(90, 430) = 430 wide.
     */
    @Override
    protected void m_7856_() {
        int panelX = this.f_96543_ - PANEL_WIDTH;
        boolean compact = panelX < 560;
        this.treeTop = compact ? 96 : 69;
        // In the wide layout, the search box leaves about 435 px on its right for the centre and
        // reset buttons that share its row.
        int searchWidth = compact ? Math.max(90, panelX - 90) : Math.max(130, panelX - 435);
        this.searchBox = new AstralEditBox(this.f_96547_, 12, 11, searchWidth, 22,
                Component.m_237115_("screen.astral_skill_tree.search"));
        this.searchBox.m_257771_(Component.m_237115_("screen.astral_skill_tree.search_hint"));
        // Caps the query at 64 characters.
        this.searchBox.m_94199_(64);
        this.m_142416_(this.searchBox);
        // The search button only moves focus into the search box; filtering happens on every frame
        // from the box's current text.
        m_142416_(new AstralButton(16 + searchWidth, 11, compact ? 58 : 66, 22,
                Component.m_237115_("screen.astral_skill_tree.search"), button -> {
                    m_7522_(searchBox);
                    searchBox.m_93692_(true);
                }, AstralButton.Tone.PRIMARY));

        // The utility buttons go on their own second row at y 39 when compact and share the top
        // row at y 11 otherwise.
        int utilityY = compact ? 39 : 11;
        int utilityWidth = compact ? Math.max(82, (panelX - 30) / 2) : 110;
        int centerX = compact ? 12 : Math.max(152, panelX - 235);
        int resetX = compact ? 18 + utilityWidth : Math.max(265, panelX - 121);
        m_142416_(new AstralButton(centerX, utilityY, utilityWidth, 22,
                Component.m_237115_("screen.astral_skill_tree.center"), button -> centerOnLearned(),
                AstralButton.Tone.SECONDARY));
        m_142416_(new AstralButton(resetX, utilityY, utilityWidth, 22,
                Component.m_237115_("screen.astral_skill_tree.reset_zoom"), button -> targetZoom = 1.0D,
                AstralButton.Tone.SECONDARY));

        // The three filter buttons split the viewport width equally when compact, with a 64 px
        // minimum each, and are a fixed 122 px wide otherwise.
        int filterY = compact ? 68 : 43;
        int filterWidth = compact ? Math.max(64, (panelX - 36) / 3) : 122;
        branchFilterButton = m_142416_(new AstralButton(12, filterY, filterWidth, 22, branchLabel(),
                button -> cycleBranch(), AstralButton.Tone.GHOST));
        typeFilterButton = m_142416_(new AstralButton(18 + filterWidth, filterY, filterWidth, 22, typeLabel(),
                button -> cycleType(), AstralButton.Tone.GHOST));
        stateFilterButton = m_142416_(new AstralButton(24 + filterWidth * 2, filterY, filterWidth, 22,
                stateLabel(), button -> cycleState(), AstralButton.Tone.GHOST));

        // Created with an empty label, which updateLanguageButton fills in straight after.
        this.languageButton = m_142416_(new AstralButton(panelX + PANEL_WIDTH - 56, 17, 40, 18, Component.m_237119_(),
                button -> toggleLanguage(), AstralButton.Tone.ACCENT));
        updateLanguageButton();

        // Build controls sit in the side panel: one cycles the slot number, one saves to that slot
        // at once, and one loads from it after a confirmation.
        this.buildSlotButton = m_142416_(new AstralButton(panelX + 14, 91, 92, 20, buildSlotLabel(),
                button -> cycleBuildSlot(), AstralButton.Tone.GHOST));
        m_142416_(new AstralButton(panelX + 112, 91, 96, 20,
                Component.m_237115_("screen.astral_skill_tree.build_save"), button -> manageBuild(false),
                AstralButton.Tone.SECONDARY));
        m_142416_(new AstralButton(panelX + 214, 91, 102, 20,
                Component.m_237115_("screen.astral_skill_tree.build_load"), button -> confirmLoadBuild(),
                AstralButton.Tone.ACCENT));

        // Action buttons are anchored to the bottom of the screen; updateButtons turns each one on
        // or off every frame from the selected skill's state.
        this.learnButton = m_142416_(new AstralButton(panelX + 14, this.f_96544_ - 126, 147, 22,
                Component.m_237115_("screen.astral_skill_tree.learn"), button -> learnSelected(false),
                AstralButton.Tone.PRIMARY));
        this.upgradeButton = m_142416_(new AstralButton(panelX + 169, this.f_96544_ - 126, 147, 22,
                Component.m_237115_("screen.astral_skill_tree.upgrade"), button -> learnSelected(true),
                AstralButton.Tone.ACCENT));
        this.activateButton = m_142416_(new AstralButton(panelX + 14, this.f_96544_ - 100, 147, 22,
                Component.m_237115_("screen.astral_skill_tree.activate"), button -> activateSelected(),
                AstralButton.Tone.SECONDARY));
        this.refundButton = m_142416_(new AstralButton(panelX + 169, this.f_96544_ - 100, 147, 22,
                Component.m_237115_("screen.astral_skill_tree.refund_skill"), button -> confirmRefund(false),
                AstralButton.Tone.DANGER));
        this.refundBranchButton = m_142416_(new AstralButton(panelX + 14, this.f_96544_ - 74, 147, 22,
                Component.m_237115_("screen.astral_skill_tree.refund_branch"), button -> confirmRefund(true),
                AstralButton.Tone.DANGER));
        m_142416_(new AstralButton(panelX + 169, this.f_96544_ - 74, 147, 22,
                Component.m_237115_("screen.astral_skill_tree.reset"), button -> confirmReset(),
                AstralButton.Tone.DANGER));
        m_142416_(new AstralButton(panelX + 14, this.f_96544_ - 46, 70, 24,
                Component.m_237115_("screen.astral_skill_tree.ability_loadout"), button -> this.f_96541_.m_91152_(new AbilityLoadoutScreen(this)),
                AstralButton.Tone.SECONDARY));
        m_142416_(new AstralButton(panelX + 90, this.f_96544_ - 46, 70, 24,
                Component.m_237115_("screen.astral_skill_tree.progress"), button -> this.f_96541_.m_91152_(new AstralProgressScreen(this)),
                AstralButton.Tone.ACCENT));
        m_142416_(new AstralButton(panelX + 166, this.f_96544_ - 46, 70, 24,
                Component.m_237115_("screen.astral_skill_tree.settings"), button -> this.f_96541_.m_91152_(new AstralSettingsScreen(this)),
                AstralButton.Tone.GHOST));
        m_142416_(new AstralButton(panelX + 242, this.f_96544_ - 46, 74, 24, Component.m_237115_("gui.done"),
                button -> m_7379_(), AstralButton.Tone.GHOST));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Moves a fraction of the remaining gap toward targetZoom, capped at 1 so it never
        // overshoots. Example: partialTick 0.5 gives a factor of 0.24, so going from 0.82 toward
        // 1.0 yields 0.82 + 0.18 × 0.24 ≈ 0.863.
        zoom += (targetZoom - zoom) * Math.min(1.0D, partialTick * 0.24D + 0.12D);
        long now = System.currentTimeMillis();
        // Fade progress from 0 to 1 over 220 ms after opening; at 110 ms it is 0.5.
        double appear = Mth.m_14008_((now - openedAt) / 220.0D, 0.0D, 1.0D);
        // Clamped to at least 1 so the centre math and clipping never get a zero or negative width
        // on very narrow windows.
        int viewportWidth = Math.max(1, this.f_96543_ - PANEL_WIDTH);
        treeRenderer.renderBackground(graphics, this.f_96543_, this.f_96544_, now);
        graphics.m_280024_(0, 0, viewportWidth, treeTop, -234156000, -653387984);
        graphics.m_280509_(0, treeTop - 1, viewportWidth, treeTop, -2142355834);
        graphics.m_280509_(viewportWidth / 2 - 42, 18, viewportWidth / 2 + 42, 19, 1079997613);
        graphics.m_280509_(viewportWidth / 2 - 12, 17, viewportWidth / 2 + 12, 20, 1618634198);
        PlayerSkillData data = ClientSkillState.data();
        // Refreshes every widget's screen bounds before the hit tests below, which read those
        // bounds.
        List<SkillNodeWidget> visible = updateVisible(viewportWidth, this.f_96544_, data);
        // Clips the nodes and lines to the tree viewport so they cannot draw over the header or
        // the side panel.
        graphics.m_280588_(0, treeTop, viewportWidth, this.f_96544_);
        treeRenderer.renderConnections(graphics, visible, widgetsById, data, viewportWidth, this.f_96544_);
        treeRenderer.renderSynergies(graphics, widgetsById, data, viewportWidth, this.f_96544_);
        treeRenderer.renderSelectedRoute(graphics, selectedRoute, widgetsById, viewportWidth, this.f_96544_);
        SkillNodeWidget hovered = null;
        for (SkillNodeWidget widget : visible) {
            boolean available = isAvailable(widget.definition(), data);
            boolean isHovered = widget.hit(mouseX, mouseY);
            // If nodes overlap, the last visible widget under the cursor becomes the tooltip
            // target.
            if (isHovered) hovered = widget;
            widget.render(graphics, data, selected == widget.definition(), isRelated(widget.definition()), available,
                    isHovered, zoom >= 0.88D || isHovered || selected == widget.definition(), now);
        }
        graphics.m_280618_();
        renderMinimap(graphics, viewportWidth, this.f_96544_, data);
        renderSidePanel(graphics, viewportWidth, data);
        // Button enabled states are recomputed every frame, so they follow skill data updates from
        // the server without any explicit refresh.
        updateButtons(data);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The overlay alpha falls from 190 to 0 and is shifted into the top byte of a black
        // colour; at progress 0.5 that gives alpha 95.
        if (appear < 1.0D) {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, (int) ((1.0D - appear) * 190.0D) << 24);
        }
        // The tooltip is suppressed while the cursor is over the side panel, even when a node sits
        // underneath.
        if (hovered != null && mouseX < viewportWidth) {
            tooltipRenderer.render(graphics, hovered.definition(), data, mouseX, mouseY, 240);
        }
    }

    /**
     * Maps each node from tree units to screen pixels as viewport centre + (coordinate + pan) ×
     * zoom, and keeps the ones that pass the filters and lie near the viewport. Example: width
     * 600, x 100, panX -50, zoom 2 gives sx = 300 + 50 × 2 = 400.
     */
    private List<SkillNodeWidget> updateVisible(int viewportWidth, int viewportHeight, PlayerSkillData data) {
        // A missing search box or blank text gives an empty query; the query is trimmed and
        // lower-cased with the root locale so matching does not depend on the player's language.
        String query = searchBox == null ? "" : searchBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        visibleWidgets.clear();
        for (SkillNodeWidget widget : widgets) {
            SkillDefinition definition = widget.definition();
            double sx = viewportWidth * 0.5D + (definition.x() + panX) * zoom;
            double sy = viewportHeight * 0.5D + (definition.y() + panY) * zoom;
            // Bounds are updated for every widget, including filtered and off-screen ones, so hit
            // tests against the full widget list use positions from this frame.
            widget.updateBounds(sx, sy, zoom, viewportWidth, viewportHeight);
            // The 60 px margins keep nodes that are partly off the left, right or bottom edge
            // drawn; the top edge has no margin.
            if (matchesFilters(widget, data, query) && sx >= -60.0D && sx <= viewportWidth + 60.0D
                    && sy >= 0.0D && sy <= viewportHeight + 60.0D) {
                visibleWidgets.add(widget);
            }
        }
        return visibleWidgets;
    }

    /**
     * Filters combine with AND: branch and type are skipped when null, the ALL state filter passes
     * everything, and the text query is checked last.
     */
    private boolean matchesFilters(SkillNodeWidget widget, PlayerSkillData data, String query) {
        SkillDefinition definition = widget.definition();
        if (branchFilter != null && definition.branch() != branchFilter) return false;
        if (typeFilter != null && definition.type() != typeFilter) return false;
        if (stateFilter == StateFilter.LEARNED && !data.hasSkill(definition.id())) return false;
        if (stateFilter == StateFilter.AVAILABLE && !isAvailable(definition, data)) return false;
        return widget.matchesQuery(query);
    }

    /**
     * Client-side mirror of the learn checks, used to colour nodes, drive the AVAILABLE filter and
     * enable the learn and upgrade buttons. It fails at the rank cap, on a branch outside the
     * archetype unless all branches are allowed or the archetype is HYBRID, or on missing
     * prerequisites, level, advancement, dimensions or bosses, on a learned conflicting skill, and
     * on too few points.
     */
    private boolean isAvailable(SkillDefinition definition, PlayerSkillData data) {
        if (data.rank(definition.id()) >= maximumRank(definition)) return false;
        if (!ClientSkillState.allowAllBranches() && data.archetype() != Archetype.HYBRID
                && !data.archetype().prefers(definition.branch())) {
            return false;
        }
        if (!definition.hasPrerequisites(data::hasSkill)) return false;
        // The level check is skipped when there is no local player, so the skill is not blocked on
        // level in that case.
        if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_36078_ < definition.requirements().minPlayerLevel()) {
            return false;
        }
        if (definition.requirements().advancement() != null
                && !data.completedAdvancements().contains(definition.requirements().advancement())) {
            return false;
        }
        if (!data.visitedDimensions().containsAll(definition.requirements().visitedDimensions())) return false;
        if (!data.defeatedBosses().containsAll(definition.requirements().defeatedBosses())) return false;
        if (definition.requirements().conflictingSkills().stream().anyMatch(data::hasSkill)) return false;
        // A preferred branch lowers the cost by one, but never below 1. Example: cost 3 in a
        // preferred branch needs 2 points; cost 1 still needs 1.
        return data.skillPoints() >= Math.max(1, definition.cost()
                - (data.archetype().prefers(definition.branch()) ? 1 : 0));
    }

    /**
     * Draws the header card with points and archetype, then a clipped, scrollable detail card,
     * then a fixed active-effects footer. The detail card shows recent learning history when
     * nothing is selected, and the selected skill's description, effects, rank values, synergies,
     * cost, rank and requirement checklist otherwise.
     */
    private void renderSidePanel(GuiGraphics graphics, int panelX, PlayerSkillData data) {
        graphics.m_280024_(panelX, 0, this.f_96543_, this.f_96544_, -100070119, -99609815);
        graphics.m_280509_(panelX, 0, panelX + 2, this.f_96544_, -9151532);
        graphics.m_280509_(panelX + 2, 0, panelX + 5, this.f_96544_, 812932052);
        AstralUi.roundedBorder(graphics, panelX + 14, 12, PANEL_WIDTH - 28, 72, 8, -12760470, -652927951);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("\u2726 ").m_7220_(this.f_96539_).m_130946_(" \u2726"), panelX + PANEL_WIDTH / 2, 22, AstralUi.GOLD);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.astral_skill_tree.points", data.skillPoints()),
                panelX + 26, 41, AstralUi.GOLD, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.astral_skill_tree.total", data.totalEarned()),
                panelX + 26, 57, -3550482, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.astral_skill_tree.spent", data.spentPoints()),
                panelX + 168, 57, -5326375, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.astral_skill_tree.archetype",
                Component.m_237115_("archetype.astral_skill_tree." + data.archetype().id())), panelX + 26, 70, -6311205, false);

        int cardTop = 122;
        // The card keeps at least 96 px of height on short screens, even when that pushes it into
        // the action buttons below.
        int cardBottom = Math.max(cardTop + 96, this.f_96544_ - 142);
        // Screens under 430 px tall get a smaller footer that lists only two active skills instead
        // of three.
        int activeFooterHeight = this.f_96544_ < 430 ? 46 : 58;
        int activeFooterTop = cardBottom - activeFooterHeight;
        int activeLimit = this.f_96544_ < 430 ? 2 : 3;
        AstralUi.roundedBorder(graphics, panelX + 14, cardTop, PANEL_WIDTH - 28, cardBottom - cardTop, 9, -13682088, -1207102684);
        // Clips the scrolled detail text so it stops just above the active-effects footer.
        graphics.m_280588_(panelX + 15, cardTop + 1, this.f_96543_ - 15, Math.max(cardTop + 2, activeFooterTop - 2));
        // Scrolling shifts all detail content up by detailScroll pixels; the clip hides what moves
        // above the card.
        int y = 130 - detailScroll;
        y += 6;
        if (selected == null) {
            graphics.m_280653_(this.f_96547_, Component.m_237113_("\u2726"), panelX + PANEL_WIDTH / 2, y + 17, AstralUi.GOLD);
            graphics.m_280554_(this.f_96547_, Component.m_237115_("screen.astral_skill_tree.select_prompt"),
                    panelX + 28, y + 42, 274, -5326379);
            y += 86;
            graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.astral_skill_tree.history"), panelX + 28, y,
                    AstralUi.GOLD, false);
            int shownHistory = 0;
            for (ResourceLocation historyId : data.learningHistory()) {
                SkillDefinition historySkill = SkillRegistry.get(historyId);
                // At most seven entries are drawn; ids missing from the registry are skipped and
                // do not count toward the seven.
                if (historySkill == null || shownHistory >= 7) continue;
                graphics.m_280614_(this.f_96547_, Component.m_237113_("\u2022 ")
                                .m_7220_(Component.m_237115_(historySkill.nameKey())), panelX + 34,
                        y + 14 + shownHistory * 12, -4207640, false);
                shownHistory++;
            }
            // The empty message also appears when every history id is unknown to the registry.
            if (shownHistory == 0) {
                graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.astral_skill_tree.history_empty"),
                        panelX + 34, y + 14, -9142116, false);
            }
        } else {
            // A branch-coloured octagon with a smaller fill on top forms a ring behind the skill
            // icon.
            AstralUi.fillOctagon(graphics, panelX + 40, y + 22, 22, selected.branch().color());
            AstralUi.fillOctagon(graphics, panelX + 40, y + 22, 19, -16117987);
            SkillNodeWidget.renderIcon(graphics, selected, panelX + 24, y + 6, 32);
            graphics.m_280614_(this.f_96547_, Component.m_237115_(selected.nameKey()), panelX + 70, y + 7, -1, false);
            graphics.m_280614_(this.f_96547_, Component.m_237115_(selected.branch().translationKey()), panelX + 70, y + 22,
                    selected.branch().color(), false);
            y += 52;
            // drawWrapped returns the y below its last line, so each section starts directly under
            // the previous one however many lines it wrapped to.
            y = drawWrapped(graphics, Component.m_237115_(selected.descriptionKey()), panelX + 26, y, 278, -4667934);
            y += 6;
            graphics.m_280614_(this.f_96547_,
                    Component.m_237115_("screen.astral_skill_tree.effect"), panelX + 26, y, AstralUi.GOLD, false);
            y += 14;
            for (Component effectLine : SkillEffectFormatter.describe(selected, data)) {
                y = drawWrapped(graphics, effectLine, panelX + 30, y, 270, -4201265);
                y += 3;
            }
            y += 5;
            int currentRank = data.rank(selected.id());
            graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.astral_skill_tree.rank_comparison"),
                    panelX + 26, y, AstralUi.GOLD, false);
            y += 13;
            // Current values appear only once the skill has a rank, and next-rank values only
            // while the rank is below the effective cap, so a maxed skill shows just its current
            // values.
            if (currentRank > 0) {
                y = drawWrapped(graphics, Component.m_237110_("screen.astral_skill_tree.current_rank_values",
                        SkillEffectFormatter.rankSummary(selected, currentRank)),
                        panelX + 30, y, 270, -7219536);
            }
            if (currentRank < maximumRank(selected)) {
                y = drawWrapped(graphics, Component.m_237110_("screen.astral_skill_tree.next_rank_values",
                        SkillEffectFormatter.rankSummary(selected, currentRank + 1)),
                        panelX + 30, y, 270, -13725);
            }
            y += 4;
            List<SkillSynergyRegistry.Synergy> synergies = SkillSynergyRegistry.related(selected.id());
            if (!synergies.isEmpty()) {
                graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.astral_skill_tree.synergies"), panelX + 26, y,
                        -10098689, false);
                y += 13;
                for (SkillSynergyRegistry.Synergy synergy : synergies) {
                    boolean active = SkillSynergyRegistry.active(data, synergy);
                    Component line = Component.m_237113_(active ? "\u25c6 " : "\u25c7 ")
                            .m_7220_(Component.m_237115_(synergy.nameKey()));
                    // Filled and hollow markers with different colours tell synergies that are
                    // active for this player from inactive ones.
                    y = drawWrapped(graphics, line, panelX + 30, y, 270, active ? -9378356 : -6583617);
                }
                y += 3;
            }
            graphics.m_280614_(this.f_96547_,
                    Component.m_237110_("screen.astral_skill_tree.cost", selected.cost()), panelX + 26, y, -13725, false);
            y += 14;
            graphics.m_280614_(this.f_96547_,
                    Component.m_237110_("screen.astral_skill_tree.rank", data.rank(selected.id()), maximumRank(selected)),
                    panelX + 26, y, -4208152, false);
            y += 18;
            graphics.m_280614_(this.f_96547_,
                    Component.m_237115_("screen.astral_skill_tree.requirements"), panelX + 26, y, -1578254, false);
            y += 14;
            // Requirement rows stop once y passes this limit, which keeps them above the action
            // buttons even with a long list.
            int requirementLimit = this.f_96544_ - 142;
            for (ResourceLocation id : selected.prerequisites()) {
                y = drawRequirement(graphics, skillName(id), data.hasSkill(id), panelX + 32, y, requirementLimit);
            }
            // Alternative prerequisites get a header line, with their entries indented one step
            // further, since any one of them is enough.
            if (!selected.alternativePrerequisites().isEmpty() && y <= requirementLimit) {
                graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.astral_skill_tree.requirement_any"),
                        panelX + 32, y, -4668450, false);
                y += 12;
                for (ResourceLocation id : selected.alternativePrerequisites()) {
                    y = drawRequirement(graphics, skillName(id), data.hasSkill(id), panelX + 38, y, requirementLimit);
                }
            }
            SkillRequirements requirements = selected.requirements();
            if (requirements.minPlayerLevel() > 0) {
                // Without a local player the level shows as 0 and therefore as unmet.
                int currentLevel = f_96541_.f_91074_ == null ? 0 : f_96541_.f_91074_.f_36078_;
                y = drawRequirement(graphics, Component.m_237110_("screen.astral_skill_tree.requirement_level",
                                currentLevel, requirements.minPlayerLevel()),
                        currentLevel >= requirements.minPlayerLevel(), panelX + 32, y, requirementLimit);
            }
            if (requirements.advancement() != null && y <= requirementLimit) {
                y = drawRequirement(graphics, Component.m_237110_("screen.astral_skill_tree.requirement_advancement",
                                requirements.advancement().toString()),
                        data.completedAdvancements().contains(requirements.advancement()), panelX + 32, y, requirementLimit);
            }
            for (ResourceKey<Level> dimension : requirements.visitedDimensions()) {
                y = drawRequirement(graphics, Component.m_237110_("screen.astral_skill_tree.requirement_dimension",
                                dimension.m_135782_().toString()),
                        data.visitedDimensions().contains(dimension), panelX + 32, y, requirementLimit);
            }
            for (String boss : requirements.defeatedBosses()) {
                y = drawRequirement(graphics, Component.m_237110_("screen.astral_skill_tree.requirement_boss", boss),
                        data.defeatedBosses().contains(boss), panelX + 32, y, requirementLimit);
            }
            // A conflict row counts as fulfilled while the conflicting skill is not learned.
            for (ResourceLocation conflict : requirements.conflictingSkills()) {
                y = drawRequirement(graphics, Component.m_237110_("screen.astral_skill_tree.requirement_conflict",
                                skillName(conflict)), !data.hasSkill(conflict), panelX + 32, y, requirementLimit);
            }
            // Uses SkillManager's cost here, while isAvailable works out its own cost with the
            // preferred-branch discount.
            int effectiveCost = SkillManager.effectiveCost(selected, data);
            y = drawRequirement(graphics, Component.m_237110_("screen.astral_skill_tree.requirement_points",
                            data.skillPoints(), effectiveCost), data.skillPoints() >= effectiveCost,
                    panelX + 32, y, requirementLimit);
        }
        // Ends the detail clip so that the footer, which is drawn later, is not cut off.
        graphics.m_280618_();
        graphics.m_280509_(panelX + 15, activeFooterTop, this.f_96543_ - 15, cardBottom - 1, -234089950);
        graphics.m_280509_(panelX + 22, activeFooterTop, this.f_96543_ - 22, activeFooterTop + 1, -13682088);
        int activeY = activeFooterTop + 7;
        drawFittedPanelText(graphics, Component.m_237115_("screen.astral_skill_tree.active_effects"),
                panelX + 22, activeY, 286, -1512718);
        int shown = 0;
        // Lists learned skills whose effect has a positive cooldown, up to the footer's limit; the
        // order follows the ranks map's iteration order.
        for (Map.Entry<ResourceLocation, Integer> entry : data.ranks().entrySet()) {
            SkillDefinition definition = SkillRegistry.get(entry.getKey());
            if (definition == null || definition.effect().cooldownTicks() <= 0 || shown >= activeLimit) continue;
            drawFittedPanelText(graphics, Component.m_237113_("\u2022 ").m_7220_(Component.m_237115_(definition.nameKey())),
                    panelX + 28, activeY + 13 + shown * 11, 274, -5325861);
            shown++;
        }
        // The result of the last server action is drawn just above the detail card, in a success
        // or failure colour.
        if (ClientSkillState.hasFreshResult()) {
            graphics.m_280653_(this.f_96547_, Component.m_237115_(ClientSkillState.lastResultKey()),
                    panelX + PANEL_WIDTH / 2, cardTop - 10, ClientSkillState.lastSuccess() ? -9381493 : -2069653);
        }
    }

    /**
     * Splits text to fit maxWidth and draws one line every 10 px, returning the y after the last
     * line so callers can chain sections.
     */
    private int drawWrapped(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, maxWidth);
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(this.f_96547_, line, x, y, color, false);
            y += 10;
        }
        return y;
    }

    /**
     * Draws text as it is when it fits; otherwise it scales it down about its left edge, never
     * below 0.62. Example: 400 px of text with a 286 px limit is drawn at about 0.715. Text more
     * than about 1.6 times the limit still overflows at the 0.62 floor.
     */
    private void drawFittedPanelText(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int textWidth = this.f_96547_.m_92852_(text);
        if (textWidth <= maxWidth) {
            graphics.m_280614_(this.f_96547_, text, x, y, color, false);
            return;
        }
        float scale = Math.max(0.62F, (float) maxWidth / textWidth);
        // The pose push and pop confine the translate and scale to this one line of text.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(this.f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Returns y unchanged once past the limit, so later rows are skipped without being drawn;
     * otherwise it draws a tick or cross line and moves 12 px down.
     */
    private int drawRequirement(GuiGraphics graphics, Component text, boolean fulfilled, int x, int y, int limit) {
        if (y > limit) return y;
        Component line = Component.m_237113_(fulfilled ? "\u2713 " : "\u2717 ").m_7220_(text);
        graphics.m_280614_(this.f_96547_, line, x, y, fulfilled ? -9188987 : -3119000, false);
        return y + 12;
    }

    /**
     * Falls back to the raw id text when the registry does not know the skill, such as a
     * prerequisite id with no definition.
     */
    private Component skillName(ResourceLocation id) {
        SkillDefinition definition = SkillRegistry.get(id);
        return definition == null ? Component.m_237113_(id.toString()) : Component.m_237115_(definition.nameKey());
    }

    /**
     * Effective cap is the lower of the skill's own maximum and the server-wide limit; maxRank 5
     * with a limit of 3 gives 3.
     */
    private static int maximumRank(SkillDefinition definition) {
        return Math.min(definition.maxRank(), ClientSkillState.maximumSkillRank());
    }

    /**
     * Learn needs rank 0 and upgrade needs a rank below the cap, and both need isAvailable.
     * Activate needs a learned skill that SkillManager marks activatable, and refund needs rank
     * above 0. Branch refund needs any learned skill in the selected skill's branch.
     */
    private void updateButtons(PlayerSkillData data) {
        boolean hasSelection = selected != null;
        int rank = hasSelection ? data.rank(selected.id()) : 0;
        learnButton.f_93623_ = hasSelection && rank == 0 && isAvailable(selected, data);
        upgradeButton.f_93623_ = hasSelection && rank > 0 && rank < maximumRank(selected) && isAvailable(selected, data);
        activateButton.f_93623_ = hasSelection && rank > 0 && SkillManager.isActivatable(selected);
        refundButton.f_93623_ = hasSelection && rank > 0;
        refundBranchButton.f_93623_ = hasSelection && ClientSkillState.data().ranks().keySet().stream()
                .map(SkillRegistry::get).anyMatch(definition -> definition != null
                        && definition.branch() == selected.branch());
    }

    /**
     * Only sends a request; ranks and points change here only after the server replies through
     * ClientSkillState.
     */
    private void learnSelected(boolean upgrade) {
        if (selected == null) return;
        if (upgrade) {
            NetworkHandler.CHANNEL.sendToServer(new UpgradeSkillPacket(selected.id()));
        } else {
            NetworkHandler.CHANNEL.sendToServer(new LearnSkillPacket(selected.id()));
        }
    }

    private void activateSelected() {
        if (selected != null) NetworkHandler.CHANNEL.sendToServer(new ActivateSkillPacket(selected.id()));
    }

    private void confirmReset() {
        // Opens a confirmation that shows the current reset cost and sends the reset packet only
        // when confirmed.
        Minecraft.m_91087_().m_91152_(new AstralConfirmScreen(
                this,
                Component.m_237115_("screen.astral_skill_tree.reset_confirm_title"),
                Component.m_237110_("screen.astral_skill_tree.reset_confirm_message_cost",
                        ClientSkillState.resetCost()),
                () -> NetworkHandler.CHANNEL.sendToServer(new ResetSkillsPacket(true))
        ));
    }

    /**
     * Same confirmation flow for one skill or its whole branch; the packet carries the selected id
     * plus a flag for the branch.
     */
    private void confirmRefund(boolean branch) {
        if (selected == null) return;
        Minecraft.m_91087_().m_91152_(new AstralConfirmScreen(
                this,
                Component.m_237115_(branch
                        ? "screen.astral_skill_tree.refund_branch_title"
                        : "screen.astral_skill_tree.refund_skill_title"),
                Component.m_237110_(branch
                                ? "screen.astral_skill_tree.refund_branch_confirm"
                                : "screen.astral_skill_tree.refund_skill_confirm",
                        Component.m_237115_(selected.nameKey())),
                () -> NetworkHandler.CHANNEL.sendToServer(new RefundSkillsPacket(selected.id(), branch))
        ));
    }

    /**
     * Wraps around, so the last slot goes back to slot 0; the label shows the slot plus one.
     */
    private void cycleBuildSlot() {
        buildSlot = (buildSlot + 1) % PlayerSkillData.MAX_SAVED_BUILDS;
        buildSlotButton.m_93666_(buildSlotLabel());
    }

    private Component buildSlotLabel() {
        return Component.m_237110_("screen.astral_skill_tree.build_slot", buildSlot + 1);
    }

    /**
     * Saving and loading are both one packet with the slot index and a flag; only loading goes
     * through a confirmation.
     */
    private void manageBuild(boolean load) {
        NetworkHandler.CHANNEL.sendToServer(new ManageBuildPacket(buildSlot, load));
    }

    private void confirmLoadBuild() {
        Minecraft.m_91087_().m_91152_(new AstralConfirmScreen(
                this,
                Component.m_237110_("screen.astral_skill_tree.build_load_title", buildSlot + 1),
                Component.m_237115_("screen.astral_skill_tree.build_load_confirm"),
                () -> manageBuild(true)
        ));
    }

    /**
     * Pans to the mean position of all learned skills, or back to the origin when none are
     * learned. Pan is negated because screen position adds pan to node coordinates. Example:
     * learned skills at x 10 and 30 give panX -20.
     */
    private void centerOnLearned() {
        PlayerSkillData data = ClientSkillState.data();
        double sx = 0;
        double sy = 0;
        int count = 0;
        for (SkillDefinition definition : SkillRegistry.all()) {
            if (data.hasSkill(definition.id())) {
                sx += definition.x();
                sy += definition.y();
                count++;
            }
        }
        panX = count == 0 ? 0 : -sx / count;
        panY = count == 0 ? 0 : -sy / count;
    }

    /**
     * Cycles all branches in declaration order, then back to null (all), then to the first branch
     * again.
     */
    private void cycleBranch() {
        SkillBranch[] values = SkillBranch.values();
        branchFilter = branchFilter == null ? values[0]
                : branchFilter.ordinal() + 1 >= values.length ? null : values[branchFilter.ordinal() + 1];
        branchFilterButton.m_93666_(branchLabel());
    }

    private void cycleType() {
        SkillNodeType[] values = SkillNodeType.values();
        typeFilter = typeFilter == null ? values[0]
                : typeFilter.ordinal() + 1 >= values.length ? null : values[typeFilter.ordinal() + 1];
        typeFilterButton.m_93666_(typeLabel());
    }

    /**
     * Wraps ALL, AVAILABLE, LEARNED and back to ALL.
     */
    private void cycleState() {
        stateFilter = StateFilter.values()[(stateFilter.ordinal() + 1) % StateFilter.values().length];
        stateFilterButton.m_93666_(stateLabel());
    }

    private Component branchLabel() {
        return branchFilter == null ? Component.m_237115_("screen.astral_skill_tree.filter_branch_all")
                : Component.m_237115_(branchFilter.translationKey());
    }

    private Component typeLabel() {
        return typeFilter == null ? Component.m_237115_("screen.astral_skill_tree.filter_type_all")
                : Component.m_237115_("skill_type.astral_skill_tree." + typeFilter.name().toLowerCase(Locale.ROOT));
    }

    private Component stateLabel() {
        return Component.m_237115_("screen.astral_skill_tree.filter_state_"
                + stateFilter.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Switches the client between the two supported languages and saves the options, then reloads
     * resources. The button stays disabled until the reload ends, so repeat clicks are ignored.
     * The completion callback runs on the client thread through execute; on error it restores the
     * previous language, and on success it refreshes cached widget text and labels. The button is
     * re-enabled in both cases.
     */
    private void toggleLanguage() {
        Minecraft client = this.f_96541_;
        if (client == null || languageButton == null || !languageButton.f_93623_) return;
        LanguageManager languageManager = client.m_91102_();
        String previous = languageManager.m_264236_();
        // Any language other than ru_ru switches to Russian; only ru_ru switches to English.
        String nextLanguage = "ru_ru".equals(previous) ? "en_us" : "ru_ru";
        languageButton.f_93623_ = false;
        languageManager.m_264110_(nextLanguage);
        client.f_91066_.f_92075_ = nextLanguage;
        client.f_91066_.m_92169_();
        client.m_91391_().whenComplete((unused, error) -> client.execute(() -> {
            if (error != null) {
                languageManager.m_264110_(previous);
                client.f_91066_.f_92075_ = previous;
                client.f_91066_.m_92169_();
            } else {
                widgets.forEach(SkillNodeWidget::refreshLocalizedText);
                if (searchBox != null) searchBox.m_257771_(Component.m_237115_("screen.astral_skill_tree.search_hint"));
                if (branchFilterButton != null) branchFilterButton.m_93666_(branchLabel());
                if (typeFilterButton != null) typeFilterButton.m_93666_(typeLabel());
                if (stateFilterButton != null) stateFilterButton.m_93666_(stateLabel());
            }
            if (languageButton != null) {
                languageButton.f_93623_ = true;
                updateLanguageButton();
            }
        }));
    }

    /**
     * The label and tooltip name the language the button will switch to, not the current one.
     */
    private void updateLanguageButton() {
        if (languageButton == null || this.f_96541_ == null) return;
        boolean russianSelected = "ru_ru".equals(this.f_96541_.m_91102_().m_264236_());
        String target = russianSelected ? "en" : "ru";
        languageButton.m_93666_(Component.m_237115_("screen.astral_skill_tree.language_" + target));
        languageButton.m_257544_(Tooltip.m_257550_(Component.m_237115_(
                "screen.astral_skill_tree.language_to_" + target)));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int viewportWidth = Math.max(1, this.f_96543_ - PANEL_WIDTH);
        if (mouseX < viewportWidth && mouseY > treeTop) {
            if (button == 0 && clickMinimap(mouseX, mouseY, viewportWidth, this.f_96544_)) return true;
            // Walks all widgets rather than the visible list, with the filters checked again, so
            // filtered-out nodes cannot be selected. For a non-left button the loop continues, so
            // the last matching widget becomes the selection.
            for (SkillNodeWidget widget : widgets) {
                if (widget.hit(mouseX, mouseY) && matchesFilters(widget, ClientSkillState.data(),
                        searchBox.m_94155_().trim().toLowerCase(Locale.ROOT))) {
                    selected = widget.definition();
                    detailScroll = 0;
                    updateSelectedRoute();
                    if (button == 0) return true;
                }
            }
            // Right and middle buttons pan the tree; the left button is kept for selection.
            if (button == 2 || button == 1) {
                dragging = true;
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The drag delta is divided by zoom to turn screen pixels into tree units, so the tree
        // follows the cursor. Example: 50 px at zoom 0.5 pans 100 units.
        if (dragging && (button == 2 || button == 1)) {
            panX += (mouseX - lastMouseX) / zoom;
            panY += (mouseY - lastMouseY) / zoom;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any button release ends panning.
        dragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (mouseX >= this.f_96543_ - PANEL_WIDTH) {
            if (selected != null) {
                detailScroll = Mth.m_14045_(detailScroll - (int) Math.round(scrollY * 24.0D), 0, 420);
            }
            return true;
        }
        double before = targetZoom;
        targetZoom = Mth.m_14008_(targetZoom * (scrollY > 0 ? 1.12D : 0.89D), 0.28D, 2.40D);
        double viewportCenterX = (this.f_96543_ - PANEL_WIDTH) * 0.5D;
        double viewportCenterY = this.f_96544_ * 0.5D;
        if (before > 0.0D) {
            // Finds the tree point under the cursor at the old zoom, then solves for the pan that
            // puts it at the same pixel at the new zoom. Example: cursor 100 px right of centre,
            // zoom 1.0 to 1.12, panX 0: worldX = 100, so panX becomes 100 / 1.12 − 100 ≈ −10.71.
            double worldX = (mouseX - viewportCenterX) / before - panX;
            double worldY = (mouseY - viewportCenterY) / before - panY;
            panX = (mouseX - viewportCenterX) / targetZoom - worldX;
            panY = (mouseY - viewportCenterY) / targetZoom - worldY;
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // F focuses the search box. While the box has focus, every key goes to normal handling so
        // typing works, and the shortcuts below are skipped.
        if (keyCode == GLFW.GLFW_KEY_F && !searchBox.m_93696_()) {
            m_7522_(searchBox);
            searchBox.m_93692_(true);
            return true;
        }
        if (searchBox.m_93696_()) return super.m_7933_(keyCode, scanCode, modifiers);
        if (selected != null && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            // Enter upgrades when the skill is already learned and learns it otherwise.
            learnSelected(ClientSkillState.data().hasSkill(selected.id()));
            return true;
        }
        if (selected != null && keyCode == GLFW.GLFW_KEY_SPACE) {
            activateSelected();
            return true;
        }
        // GLFW numbers the arrow keys consecutively from RIGHT to UP, so this range covers exactly
        // the four arrows.
        if (keyCode >= GLFW.GLFW_KEY_RIGHT && keyCode <= GLFW.GLFW_KEY_UP) {
            selectDirectional(keyCode);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Moves the selection to the nearest skill that lies ahead in the arrow's direction, starting
     * from the tree origin when nothing is selected. Distance ahead is added to 2.5 times the
     * sideways offset, so straighter nodes win. Example, pressing right: a node at (20, 0) scores
     * 20 and beats one at (10, 6), which scores 10 + 15 = 25. With no candidate the selection
     * stays as it was.
     */
    private void selectDirectional(int keyCode) {
        double ox = selected == null ? 0.0D : selected.x();
        double oy = selected == null ? 0.0D : selected.y();
        double dx = keyCode == GLFW.GLFW_KEY_LEFT ? -1.0D : keyCode == GLFW.GLFW_KEY_RIGHT ? 1.0D : 0.0D;
        double dy = keyCode == GLFW.GLFW_KEY_UP ? -1.0D : keyCode == GLFW.GLFW_KEY_DOWN ? 1.0D : 0.0D;
        this.selected = SkillRegistry.all().stream()
                .filter(def -> def != selected)
                .filter(def -> ((def.x() - ox) * dx + (def.y() - oy) * dy) > 0.0D)
                .min(Comparator.comparingDouble(def -> {
                    double px = def.x() - ox;
                    double py = def.y() - oy;
                    double forward = px * dx + py * dy;
                    double lateral = Math.abs(px * dy - py * dx);
                    return forward + lateral * 2.5D;
                }))
                .orElse(selected);
        detailScroll = 0;
        updateSelectedRoute();
    }

    /**
     * Stores an immutable copy of the prerequisite route so the renderer never sees a set that is
     * still being filled.
     */
    private void updateSelectedRoute() {
        if (selected == null) {
            selectedRoute = Set.of();
            return;
        }
        Set<ResourceLocation> route = new HashSet<>();
        collectRoute(selected.id(), route, ClientSkillState.data());
        selectedRoute = Set.copyOf(route);
    }

    /**
     * Depth-first walk up the prerequisites. route.add returning false stops at ids already
     * visited, which handles shared ancestors and cycles. Every required prerequisite is followed.
     * Of the alternatives, only one is followed: the first one the player has learned, or else the
     * first one listed.
     */
    private void collectRoute(ResourceLocation id, Set<ResourceLocation> route, PlayerSkillData data) {
        if (!route.add(id)) return;
        SkillDefinition definition = SkillRegistry.get(id);
        if (definition == null) return;
        definition.prerequisites().forEach(parent -> collectRoute(parent, route, data));
        if (!definition.alternativePrerequisites().isEmpty()) {
            ResourceLocation chosen = definition.alternativePrerequisites().stream()
                    .filter(data::hasSkill).findFirst().orElse(definition.alternativePrerequisites().get(0));
            collectRoute(chosen, route, data);
        }
    }

    /**
     * A node is related when either skill lists the other as a prerequisite, an alternative or a
     * conflict, or when a synergy joins them; the selected node itself is never related.
     */
    private boolean isRelated(SkillDefinition definition) {
        if (selected == null || definition == selected) return false;
        ResourceLocation selectedId = selected.id();
        ResourceLocation candidate = definition.id();
        if (selected.prerequisites().contains(candidate)
                || selected.alternativePrerequisites().contains(candidate)
                || selected.requirements().conflictingSkills().contains(candidate)) {
            return true;
        }
        if (definition.prerequisites().contains(selectedId)
                || definition.alternativePrerequisites().contains(selectedId)
                || definition.requirements().conflictingSkills().contains(selectedId)) {
            return true;
        }
        return SkillSynergyRegistry.related(selectedId).stream()
                .anyMatch(synergy -> synergy.other(selectedId).equals(candidate));
    }

    /**
     * Draws every skill as a 2 or 3 px dot, bigger for major nodes and coloured differently once
     * learned. It then outlines the current view, mapped into minimap space with the same scale
     * and clamped to the minimap box.
     */
    private void renderMinimap(GuiGraphics graphics, int viewportWidth, int viewportHeight, PlayerSkillData data) {
        int x = 12;
        int y = viewportHeight - MINIMAP_HEIGHT - 12;
        AstralUi.roundedBorder(graphics, x, y, MINIMAP_WIDTH, MINIMAP_HEIGHT, 7, -1335536731, -653783783);
        double minX = treeMinX;
        double maxX = treeMaxX;
        double minY = treeMinY;
        double maxY = treeMaxY;
        // One scale for both axes keeps the tree's proportions, and each range is at least 1 to
        // avoid dividing by zero. Example: x from −200 to 200 and y from −100 to 100 give min(152
        // / 400, 94 / 200) = 0.38.
        double scale = Math.min((MINIMAP_WIDTH - 12) / Math.max(1.0D, maxX - minX),
                (MINIMAP_HEIGHT - 14) / Math.max(1.0D, maxY - minY));
        for (SkillDefinition definition : SkillRegistry.all()) {
            int px = x + 6 + (int) Math.round((definition.x() - minX) * scale);
            int py = y + 7 + (int) Math.round((definition.y() - minY) * scale);
            int color = data.hasSkill(definition.id()) ? -10645 : definition.branch().color();
            graphics.m_280509_(px, py, px + (definition.major() ? 3 : 2), py + (definition.major() ? 3 : 2), color);
        }
        // The view's edges in tree units are the negated pan plus or minus half the viewport
        // divided by zoom.
        double worldLeft = -panX - viewportWidth * 0.5D / zoom;
        double worldRight = -panX + viewportWidth * 0.5D / zoom;
        double worldTop = -panY - viewportHeight * 0.5D / zoom;
        double worldBottom = -panY + viewportHeight * 0.5D / zoom;
        int vx1 = x + 6 + (int) Math.round((worldLeft - minX) * scale);
        int vx2 = x + 6 + (int) Math.round((worldRight - minX) * scale);
        int vy1 = y + 7 + (int) Math.round((worldTop - minY) * scale);
        int vy2 = y + 7 + (int) Math.round((worldBottom - minY) * scale);
        int left = Mth.m_14045_(vx1, x + 2, x + MINIMAP_WIDTH - 3);
        int top = Mth.m_14045_(vy1, y + 2, y + MINIMAP_HEIGHT - 3);
        // The outline is clamped inside the box and kept at least 2 px wide and tall, so it stays
        // visible when the view lies outside the tree.
        graphics.m_280637_(left, top, Math.max(2, Mth.m_14045_(vx2, x + 3, x + MINIMAP_WIDTH - 2) - left),
                Math.max(2, Mth.m_14045_(vy2, y + 3, y + MINIMAP_HEIGHT - 2) - top), -855638017);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.astral_skill_tree.minimap"),
                x + 8, y + 5, -3221778, false);
    }

    /**
     * Inverts the minimap mapping: the clicked dot position becomes a tree coordinate, and the pan
     * is set to its negation to centre the view there. The zoom is left unchanged. It returns
     * false outside the box so the click can still select a node.
     */
    private boolean clickMinimap(double mouseX, double mouseY, int viewportWidth, int viewportHeight) {
        int x = 12;
        int y = viewportHeight - MINIMAP_HEIGHT - 12;
        if (mouseX < x || mouseX > x + MINIMAP_WIDTH || mouseY < y || mouseY > y + MINIMAP_HEIGHT) {
            return false;
        }
        double minX = treeMinX;
        double maxX = treeMaxX;
        double minY = treeMinY;
        double maxY = treeMaxY;
        double scale = Math.min((MINIMAP_WIDTH - 12) / Math.max(1.0D, maxX - minX),
                (MINIMAP_HEIGHT - 14) / Math.max(1.0D, maxY - minY));
        panX = -(minX + (mouseX - x - 6.0D) / scale);
        panY = -(minY + (mouseY - y - 7.0D) / scale);
        return true;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(previousScreen);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Declaration order sets the cycle order used by cycleState and the suffix of each label's
     * translation key.
     */
    private enum StateFilter { ALL, AVAILABLE, LEARNED }
}
