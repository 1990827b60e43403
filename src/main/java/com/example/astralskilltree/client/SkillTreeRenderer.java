/*
 * Draws the skill-tree screen in separate passes that share one GuiGraphics: flickering background
 * points, lines from nodes to their prerequisites, a highlighted route, and dashed synergy links.
 * Node widgets are looked up by id in byId, and their current screenX/screenY values are used as
 * line endpoints. Every line is tested with segmentVisible before drawLine, so segments whose
 * bounding box is outside the viewport are not drawn.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillSynergyRegistry;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class SkillTreeRenderer {

    /**
     * Positions are fixed for a given size, so points stay put between frames: x = (i*149+31) mod
     * width and y = (i*83+17) mod height. For a 400x240 area, i=3 lands at (78, 26). Math.max(1,
     * ...) keeps floorMod from dividing by zero when a dimension is 0.
     */
    public void renderBackground(GuiGraphics graphics, int width, int height, long time) {
        graphics.m_280024_(0, 0, width, height, 0xFF050817, 0xFF160B29);
        for (int i = 0; i < 95; i++) {
            int x = Math.floorMod(i * 149 + 31, Math.max(1, width));
            int y = Math.floorMod(i * 83 + 17, Math.max(1, height));
            // Alpha swings between 30 and 90 over time, and adding i gives each point its own
            // phase.
            int alpha = 60 + (int) (Math.sin((time / 650.0) + i) * 30);
            // Every eleventh point (i = 0, 11, ..., 88) is two pixels wide. The alpha is shifted
            // into the top byte and ORed with a fixed 24-bit colour.
            graphics.m_280509_(x, y, x + (i % 11 == 0 ? 2 : 1), y + 1, Mth.m_14045_(alpha, 25, 100) << 24 | 0x00C9D9FF);
        }
    }

    /**
     * Only children in visible are walked, but parents are found in byId, so an edge from a parent
     * outside that list is still drawn if it is in view. The alternative flag only changes the
     * colour of edges whose parent is not learned.
     */
    public void renderConnections(GuiGraphics graphics, List<SkillNodeWidget> visible,
                                  Map<ResourceLocation, SkillNodeWidget> byId, PlayerSkillData data,
                                  int viewportWidth, int viewportHeight) {
        for (SkillNodeWidget child : visible) {
            for (ResourceLocation prerequisiteId : child.definition().prerequisites()) {
                renderConnection(graphics, child, prerequisiteId, byId, data, viewportWidth, viewportHeight, false);
            }
            for (ResourceLocation prerequisiteId : child.definition().alternativePrerequisites()) {
                renderConnection(graphics, child, prerequisiteId, byId, data, viewportWidth, viewportHeight, true);
            }
        }
    }

    /**
     * Draws only edges where both ends are in route. Required edges are 2.7 wide and alternative
     * ones 2.2. A parent missing from byId arrives as null, and renderHighlighted then skips it.
     */
    public void renderSelectedRoute(GuiGraphics graphics, Set<ResourceLocation> route,
                                    Map<ResourceLocation, SkillNodeWidget> byId,
                                    int viewportWidth, int viewportHeight) {
        if (route.isEmpty()) {
            return;
        }
        for (ResourceLocation childId : route) {
            SkillNodeWidget child = byId.get(childId);
            if (child == null) {
                continue;
            }
            for (ResourceLocation parentId : child.definition().prerequisites()) {
                if (route.contains(parentId)) {
                    renderHighlighted(graphics, byId.get(parentId), child, viewportWidth, viewportHeight, 0xE9FFB94F, 2.7F);
                }
            }
            for (ResourceLocation parentId : child.definition().alternativePrerequisites()) {
                if (route.contains(parentId)) {
                    renderHighlighted(graphics, byId.get(parentId), child, viewportWidth, viewportHeight, 0xD8A67CFF, 2.2F);
                }
            }
        }
    }

    public void renderSynergies(GuiGraphics graphics, Map<ResourceLocation, SkillNodeWidget> byId,
                                PlayerSkillData data, int viewportWidth, int viewportHeight) {
        for (SkillSynergyRegistry.Synergy synergy : SkillSynergyRegistry.ALL) {
            SkillNodeWidget first = byId.get(synergy.first());
            SkillNodeWidget second = byId.get(synergy.second());
            if (first == null || second == null
                    || !segmentVisible(first.screenX(), first.screenY(), second.screenX(), second.screenY(),
                    viewportWidth, viewportHeight)) {
                continue;
            }
            boolean active = SkillSynergyRegistry.active(data, synergy);
            int color = active ? 0xE85EF0E4 : 0x6A7A4BB4;
            double dx = second.screenX() - first.screenX();
            double dy = second.screenY() - first.screenY();
            // The line is cut into twelve pieces and only the even ones are drawn, giving six
            // dashes. Piece 10 covers 10/12 to 11/12 of the way, so the last twelfth stays empty.
            for (int segment = 0; segment < 12; segment += 2) {
                double start = segment / 12.0;
                double end = (segment + 1) / 12.0;
                drawLine(graphics, first.screenX() + dx * start, first.screenY() + dy * start,
                        first.screenX() + dx * end, first.screenY() + dy * end, color, 1.5F);
            }
        }
    }

    private static void renderHighlighted(GuiGraphics graphics, SkillNodeWidget first, SkillNodeWidget second,
                                          int viewportWidth, int viewportHeight, int color, float width) {
        if (first == null || second == null
                || !segmentVisible(first.screenX(), first.screenY(), second.screenX(), second.screenY(),
                viewportWidth, viewportHeight)) {
            return;
        }
        drawLine(graphics, first.screenX(), first.screenY(), second.screenX(), second.screenY(), color, width);
    }

    /**
     * Colour precedence is: both ends learned, then parent learned, then the alternative flag,
     * then the default. Only the both-learned case gets the 2.2 width.
     */
    private static void renderConnection(GuiGraphics graphics, SkillNodeWidget child, ResourceLocation prerequisiteId,
                                         Map<ResourceLocation, SkillNodeWidget> byId, PlayerSkillData data,
                                         int viewportWidth, int viewportHeight, boolean alternative) {
        SkillNodeWidget parent = byId.get(prerequisiteId);
        if (parent == null) return;
        if (!segmentVisible(parent.screenX(), parent.screenY(), child.screenX(), child.screenY(),
                viewportWidth, viewportHeight)) {
            return;
        }
        boolean bothLearned = data.hasSkill(prerequisiteId) && data.hasSkill(child.definition().id());
        boolean parentLearned = data.hasSkill(prerequisiteId);
        int color = bothLearned ? 0xD9FFD767
                : parentLearned ? 0xB07978ED
                : alternative ? 0x80505F83
                : 0x6640475A;
        drawLine(graphics, parent.screenX(), parent.screenY(), child.screenX(), child.screenY(), color,
                bothLearned ? 2.2F : 1.1F);
    }

    /**
     * Turns the segment into a length and an atan2 angle in degrees; (0,0) to (3,4) gives length 5
     * and about 53.13 degrees. The truncated length is floored at 1, so a zero-length segment
     * still draws.
     */
    private static void drawLine(GuiGraphics graphics, double x1, double y1, double x2, double y2,
                                 int color, float thickness) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_((float) x1, (float) y1, 0.0F);
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(degrees));
        graphics.m_280168_().m_85841_(1.0F, thickness, 1.0F);
        graphics.m_280509_(0, -1, Math.max(1, (int) length), 1, color);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Bounding-box test with a 50-pixel horizontal margin and no vertical margin; x from -80 to
     * -60 fails. A diagonal whose box clips a corner passes even if the line misses the viewport.
     */
    private static boolean segmentVisible(double x1, double y1, double x2, double y2,
                                          int width, int height) {
        return Math.max(x1, x2) >= -50
                && Math.min(x1, x2) <= width + 50
                && Math.max(y1, y2) >= 0
                && Math.min(y1, y2) <= height;
    }
}
