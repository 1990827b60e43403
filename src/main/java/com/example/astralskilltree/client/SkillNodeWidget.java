/*
 * A single skill node on the tree screen. Each frame the screen passes the node's projected centre
 * and zoom to updateBounds. That call stores the centre and radius that render, hit and the
 * screenX/screenY getters read, so it must run before them. render draws stacked octagons (an
 * optional glow, the border and a dark inner fill), then the icon and an optional rank label.
 * matchesQuery tests against a lowercased name-plus-id string that is built in the constructor and
 * rebuilt only when refreshLocalizedText is called.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillNodeType;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class SkillNodeWidget {
    private static final ResourceLocation SKILL_ATLAS = new ResourceLocation(
            "astral_skill_tree", "textures/gui/skills/skill_atlas.png");
    private static final int ATLAS_WIDTH = 960;
    private static final int ATLAS_HEIGHT = 768;

    private final SkillDefinition definition;
    private String searchText;
    private double screenX;
    private double screenY;
    private double radius;

    public SkillNodeWidget(SkillDefinition definition) {
        this.definition = definition;
        refreshLocalizedText();
    }

    public SkillDefinition definition() { return definition; }

    public void refreshLocalizedText() {
        // Lowercasing with Locale.ROOT means callers must also lowercase the query for the
        // contains check in matchesQuery to match.
        searchText = (Component.m_237115_(definition.nameKey()).getString() + " " + definition.id().m_135815_())
                .toLowerCase(Locale.ROOT);
    }

    public boolean updateBounds(double x, double y, double zoom, int viewportWidth, int viewportHeight) {
        screenX = x;
        screenY = y;
        // Major nodes start from a base of 28 and other nodes from 20 before the zoom factor is
        // applied.
        radius = (definition.major() ? 28.0 : 20.0) * Mth.m_14008_(zoom, 0.62, 1.4);
        // This returns whether the node's bounding box overlaps the viewport. The top bound is 34
        // rather than 0, so a node lying entirely above y = 34 counts as off-screen.
        return x + radius >= 0.0 && x - radius <= viewportWidth
                && y + radius >= 34.0 && y - radius <= viewportHeight;
    }

    public void render(GuiGraphics graphics, PlayerSkillData data, boolean selected,
                       boolean related, boolean available, boolean hovered, boolean showDetails, long millis) {
        final int rank = data.rank(definition.id());
        // Learned nodes are gold, available nodes use their branch colour, and all others are dark
        // grey.
        final int color = rank > 0 ? 0xFFFFD86A : available ? AstralUi.branchColor(definition.branch()) : 0xFF323847;
        // Legendary nodes pulse by up to ±10% along a sine curve of about 1.6 seconds. Other nodes
        // use a factor of 1.
        final double pulse = definition.type() == SkillNodeType.LEGENDARY ? 1.0 + Math.sin(millis / 260.0) * 0.10 : 1.0;
        // The drawn radius never drops below 8, however small the zoom makes it.
        final int r = Math.max(8, (int) Math.round(radius * pulse));

        if (rank > 0 || definition.type() == SkillNodeType.LEGENDARY) {
            // Learned nodes get a stronger base glow (0x42) than unlearned legendary nodes (0x28),
            // and the configured intensity scales both.
            final int baseAlpha = rank > 0 ? 0x42 : 0x28;
            final int glowAlpha = Mth.m_14045_((int) Math.round(baseAlpha * ClientConfig.GLOW_INTENSITY.get()), 0, 180);
            // This keeps the node colour's RGB and replaces its alpha byte with the glow alpha.
            final int glow = color & 0x00FFFFFF | glowAlpha << 24;
            AstralUi.fillOctagon(graphics, (int) screenX, (int) screenY, r + 5, glow);
        }
        // The border colour is chosen in priority order: white for selected or hovered, cyan for
        // related, otherwise the node colour.
        final int border = selected || hovered ? 0xFFFFFFFF : related ? 0xFF65E7FF : color;
        AstralUi.fillOctagon(graphics, (int) screenX, (int) screenY, r, border);
        // A selected node is inset by 3 instead of 2, so its border ring looks thicker.
        AstralUi.fillOctagon(graphics, (int) screenX, (int) screenY, r - (selected ? 3 : 2), 0xF20A0F1D);

        // The icon fills most of the octagon but stays between 12 and a cap of 38 for major nodes
        // or 28 for others. For example, r = 20 gives 33, which is capped to 28 for a minor node.
        final int iconSize = Math.max(12, Math.min(definition.major() ? 38 : 28, r * 2 - 7));
        final int ix = (int) screenX - iconSize / 2;
        final int iy = (int) screenY - iconSize / 2;
        renderIcon(graphics, definition, ix, iy, iconSize);

        // The displayed maximum is the smaller of the skill's own maximum and the client-side
        // limit. Skills with a single rank show no label.
        final int maximumRank = Math.min(definition.maxRank(), ClientSkillState.maximumSkillRank());
        if (showDetails && maximumRank > 1) {
            final String label = rank + "/" + maximumRank;
            final int labelWidth = MinecraftHolder.font().m_92895_(label) + 6;
            final int labelX = (int) screenX - labelWidth / 2;
            // The label is placed across the bottom edge of the octagon.
            final int labelY = (int) screenY + r - 4;
            AstralUi.fillRounded(graphics, labelX, labelY, labelWidth, 10, 4, 0xE6080C16);
            graphics.m_280056_(MinecraftHolder.font(), label, labelX + 3, labelY + 1, 0xFFE8EAF2, false);
        }
    }

    public static void renderIcon(GuiGraphics graphics, SkillDefinition definition, int x, int y, int size) {
        graphics.m_280411_(definition.icon(), x, y, size, size, 0.0f, 0.0f, 64, 64, 64, 64);
    }

    public boolean matchesQuery(String query) {
        // An empty query matches every node.
        return query.isEmpty() || searchText.contains(query);
    }

    public boolean hit(double mouseX, double mouseY) {
        final double dx = mouseX - screenX;
        final double dy = mouseY - screenY;
        // The hit test is a circle using the stored radius, so it ignores the legendary pulse and
        // the octagon corners.
        return dx * dx + dy * dy <= radius * radius;
    }

    public double screenX() { return screenX; }
    public double screenY() { return screenY; }

    private static final class MinecraftHolder {
        private static Font font() {
            return Minecraft.m_91087_().f_91062_;
        }
    }
}
