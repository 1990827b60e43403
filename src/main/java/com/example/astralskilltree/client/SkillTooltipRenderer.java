/*
 * Draws the hover tooltip for a skill. It wraps the description to at most 220 pixels and builds
 * the detail lines: cost and rank always, then only the requirements that apply, each shown as a
 * count or identifier. It sizes the box to the widest line and places it beside the cursor, kept
 * on screen. It then paints the shadow, glow, border, accent bar, title, branch name, description,
 * divider and details. Everything is recomputed on each call and nothing is kept between calls.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillRequirements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class SkillTooltipRenderer {
    public void render(GuiGraphics graphics, SkillDefinition skill, PlayerSkillData data, int mouseX, int mouseY, int maxWidth) {
        final Font font = Minecraft.m_91087_().f_91062_;
        // Leaving 20 pixels for the side padding, the wrap width is capped at 220. It shrinks with
        // maxWidth on narrow screens.
        final int contentWidth = Math.min(220, maxWidth - 20);
        final List<FormattedCharSequence> description = font.m_92923_(Component.m_237115_(skill.descriptionKey()), contentWidth);
        final List<Component> details = new ArrayList<>(7);
        details.add(Component.m_237110_("tooltip.astral_skill_tree.cost", skill.cost()));
        // The rank line shows the current rank against the same capped maximum used on the node
        // label.
        details.add(Component.m_237110_("tooltip.astral_skill_tree.rank", data.rank(skill.id()),
                Math.min(skill.maxRank(), ClientSkillState.maximumSkillRank())));
        if (!skill.prerequisites().isEmpty()) {
            details.add(Component.m_237110_("tooltip.astral_skill_tree.prerequisites", skill.prerequisites().size()));
        }
        if (!skill.alternativePrerequisites().isEmpty()) {
            details.add(Component.m_237110_("tooltip.astral_skill_tree.prerequisites_any", skill.alternativePrerequisites().size()));
        }
        final SkillRequirements requirements = skill.requirements();
        if (requirements.minPlayerLevel() > 0) {
            details.add(Component.m_237110_("tooltip.astral_skill_tree.min_level", requirements.minPlayerLevel()));
        }
        if (requirements.advancement() != null) {
            details.add(Component.m_237110_("tooltip.astral_skill_tree.advancement", requirements.advancement().toString()));
        }
        if (!requirements.visitedDimensions().isEmpty()) {
            details.add(Component.m_237110_("tooltip.astral_skill_tree.dimensions", requirements.visitedDimensions().size()));
        }
        if (!requirements.defeatedBosses().isEmpty()) {
            details.add(Component.m_237110_("tooltip.astral_skill_tree.bosses", requirements.defeatedBosses().size()));
        }
        if (!requirements.conflictingSkills().isEmpty()) {
            details.add(Component.m_237110_("tooltip.astral_skill_tree.conflicts", requirements.conflictingSkills().size()));
        }

        final Component title = Component.m_237115_(skill.nameKey());
        // The box is at least 126 wide, and each line adds 20 pixels of padding (10 on each side).
        // The final width is capped at maxWidth.
        int width = Math.max(126, font.m_92852_(title) + 20);
        for (FormattedCharSequence line : description) width = Math.max(width, font.m_92724_(line) + 20);
        for (Component line : details) width = Math.max(width, font.m_92852_(line) + 20);
        width = Math.min(width, maxWidth);
        // Header 28, 10 per description line, an 8-pixel divider block, 11 per detail line, and an
        // 8-pixel footer. For example, 2 description lines and 3 details give 28+20+8+33+8 = 97.
        final int height = 28 + description.size() * 10 + 8 + details.size() * 11 + 8;
        final int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        final int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        int x = mouseX + 14;
        int y = mouseY + 10;
        // If the box would overflow the right edge it flips to the left of the cursor. If it would
        // overflow the bottom it is pushed up to end 4 pixels above the bottom.
        if (x + width + 4 > screenWidth) x = mouseX - width - 14;
        if (y + height + 4 > screenHeight) y = screenHeight - height - 4;
        // The final clamp keeps the top-left corner visible. On very small screens this can push
        // the box past the right or bottom edge again.
        x = Math.max(4, x);
        y = Math.max(4, y);

        // The shadow is drawn first and offset downward by 3 so it shows under the box.
        AstralUi.fillRounded(graphics, x - 3, y + 3, width + 6, height + 3, 10, 0x8A000000);
        // The outer glow uses the branch RGB with alpha 0x26, drawn slightly larger than the
        // border box.
        AstralUi.fillRounded(graphics, x - 3, y - 3, width + 6, height + 6, 10, skill.branch().color() & 0x00FFFFFF | 0x26000000);
        AstralUi.roundedBorder(graphics, x, y, width, height, 8, skill.branch().color(), 0xF20A0F1D);
        graphics.m_280509_(x + 8, y + 3, x + width - 8, y + 5, skill.branch().color() & 0x00FFFFFF | 0xA0000000);

        graphics.m_280614_(font, title, x + 10, y + 10, 0xFFFFFFFF, false);
        graphics.m_280614_(font, Component.m_237115_(skill.branch().translationKey()), x + 10, y + 21, skill.branch().color(), false);

        // Description lines start below the title and branch rows and advance 10 pixels each,
        // matching the height formula.
        int lineY = y + 36;
        for (FormattedCharSequence line : description) {
            graphics.m_280649_(font, line, x + 10, lineY, 0xFFC5CCE0, false);
            lineY += 10;
        }
        // There is a 4-pixel gap, a 1-pixel divider, then a 6-pixel gap before the detail lines,
        // which advance 11 pixels each.
        lineY += 4;
        graphics.m_280509_(x + 10, lineY, x + width - 10, lineY + 1, 0x503C496A);
        lineY += 6;
        for (Component line : details) {
            graphics.m_280614_(font, line, x + 10, lineY, 0xFFB1BEDC, false);
            lineY += 11;
        }
    }
}
