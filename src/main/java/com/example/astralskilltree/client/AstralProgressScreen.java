/*
 * Draws a two-tab progress screen over the animated skill-tree background. One tab lists the
 * quests for an archetype and the other shows a grid of the player's statistics, and both read
 * ClientSkillState data on every frame. init builds the tab, archetype and done buttons, and
 * switchTab stores the new tab and rebuilds the widgets so init runs again with that tab's set.
 * Cycling the archetype sends a SetArchetypePacket and keeps the choice in pendingArchetype, which
 * displayedArchetype prefers until client data reports the same archetype, so the list follows the
 * click before the server's reply arrives.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.progress.AstralStatistics;
import com.example.astralskilltree.common.quest.ArchetypeQuestDefinition;
import com.example.astralskilltree.common.quest.ArchetypeQuestRegistry;
import com.example.astralskilltree.common.skill.SkillSynergyRegistry;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.SetArchetypePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class AstralProgressScreen extends Screen {
    private final Screen previous;
    private final SkillTreeRenderer backgroundRenderer = new SkillTreeRenderer();
    private Tab tab = Tab.QUESTS;
    /**
     * Archetype picked here and sent to the server but not yet present in client data; null when
     * nothing is waiting.
     */
    private Archetype pendingArchetype;
    /**
     * Assigned only when init builds the quests tab; render and cycleArchetype both null-check it
     * before updating its label.
     */
    private AstralButton archetypeButton;

    public AstralProgressScreen(Screen previous) {
        super(Component.translatable("screen.astral_skill_tree.progress_title"));
        this.previous = previous;
    }

    @Override
    protected void init() {
        int center = width / 2;
        // Tab tones are fixed when the button is built; they change only because switchTab
        // rebuilds every widget.
        addRenderableWidget(new AstralButton(center - 174, 48, 166, 24,
                Component.translatable("screen.astral_skill_tree.quests_tab"),
                button -> switchTab(Tab.QUESTS),
                tab == Tab.QUESTS ? AstralButton.Tone.PRIMARY : AstralButton.Tone.GHOST));
        addRenderableWidget(new AstralButton(center + 8, 48, 166, 24,
                Component.translatable("screen.astral_skill_tree.statistics_tab"),
                button -> switchTab(Tab.STATISTICS),
                tab == Tab.STATISTICS ? AstralButton.Tone.PRIMARY : AstralButton.Tone.GHOST));

        // The archetype selector exists only on the quests tab, since the statistics tab does not
        // depend on the archetype.
        if (tab == Tab.QUESTS) {
            archetypeButton = addRenderableWidget(new AstralButton(center - 150, 80, 300, 22,
                    archetypeLabel(displayedArchetype()),
                    button -> cycleArchetype(), AstralButton.Tone.ACCENT));
        }

        addRenderableWidget(new AstralButton(center - 80, height - 38, 160, 26,
                Component.translatable("gui.done"), button -> onClose(), AstralButton.Tone.PRIMARY));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        backgroundRenderer.renderBackground(graphics, width, height, System.currentTimeMillis());
        // The card is capped at 820 px, otherwise leaving a 17 px margin on each side; for example
        // width 600 gives cardWidth 566 and cardX 17.
        int cardWidth = Math.min(820, width - 34);
        int cardX = (width - cardWidth) / 2;
        AstralUi.roundedBorder(graphics, cardX, 12, cardWidth, height - 60, 12,
                0xFF765BD0, 0xF00A0F1E);
        graphics.drawCenteredString(font,
                Component.literal("✦ ").append(title).append(" ✦"), width / 2, 24, AstralUi.GOLD);

        // Once client data matches the requested archetype the pending value is dropped, so later
        // archetype changes arriving from the server show through again.
        if (pendingArchetype != null && ClientSkillState.data().archetype() == pendingArchetype) {
            pendingArchetype = null;
        }
        if (archetypeButton != null) {
            // The label is refreshed each frame because the displayed archetype can change from an
            // incoming sync as well as from a click.
            archetypeButton.setMessage(archetypeLabel(displayedArchetype()));
        }

        if (tab == Tab.QUESTS) {
            renderQuests(graphics, cardX, cardWidth);
        } else {
            renderStatistics(graphics, cardX, cardWidth);
        }
        // Widgets render last so the buttons sit on top of the hand-drawn cards.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderQuests(GuiGraphics graphics, int cardX, int cardWidth) {
        PlayerSkillData data = ClientSkillState.data();
        Archetype archetype = displayedArchetype();
        List<ArchetypeQuestDefinition> quests = ArchetypeQuestRegistry.forArchetype(archetype);
        int contentTop = 112;
        // Space for three quest cards: with height 400, available is max(150, 234) = 234 and
        // cardHeight is max(54, min(92, 218 / 3)) = 72, with an 8 px gap between cards.
        int available = Math.max(150, height - contentTop - 54);
        int cardHeight = Math.max(54, Math.min(92, (available - 16) / 3));
        int innerX = cardX + 18;
        int innerWidth = cardWidth - 36;
        boolean foundActive = false;

        for (int index = 0; index < quests.size(); index++) {
            ArchetypeQuestDefinition quest = quests.get(index);
            int y = contentTop + index * (cardHeight + 8);
            // Completion comes from the stored set of completed quest ids, not from the metric
            // reaching its target.
            boolean completed = data.completedQuests().contains(quest.id());
            // Only the first incomplete quest is active; later ones are shown as locked.
            boolean active = !completed && !foundActive;
            if (active) {
                foundActive = true;
            }

            // Border, fill and text colours all pick among three palettes in the same completed,
            // active, locked order.
            int border = completed ? 0xFF52D89A : active ? 0xFFFFC95F : 0xFF39445E;
            int fill = completed ? 0xD9122A28 : active ? 0xE21B1C31 : 0xC9101524;
            AstralUi.roundedBorder(graphics, innerX, y, innerWidth, cardHeight, 9, border, fill);

            Component state = Component.translatable(completed
                    ? "screen.astral_skill_tree.quest_completed"
                    : active ? "screen.astral_skill_tree.quest_active"
                    : "screen.astral_skill_tree.quest_locked");
            graphics.drawString(font, Component.translatable(quest.nameKey()), innerX + 14, y + 9,
                    completed ? 0xFF8CF0BE : active ? AstralUi.GOLD : 0xFF8390AC, false);
            graphics.drawString(font, state,
                    innerX + innerWidth - 14 - font.width(state), y + 9,
                    completed ? 0xFF70D9A4 : active ? 0xFFFFCA63 : 0xFF68748E, false);

            int progressBarY = y + cardHeight - 17;
            Component description = Component.translatable(
                    quest.descriptionKey(), quest.metric().format(quest.target()));
            int lineY = y + 25;
            // Wrapped description lines stop before a line would come within 2 px of the progress
            // bar; any remaining lines are dropped.
            for (FormattedCharSequence line : font.split(description, innerWidth - 28)) {
                if (lineY + font.lineHeight >= progressBarY - 2) {
                    break;
                }
                graphics.drawString(font, line, innerX + 14, lineY,
                        completed || active ? 0xFFBFC9E5 : 0xFF69758F, false);
                lineY += 10;
            }

            // The value is clamped to the target so the bar never overfills and the label never
            // exceeds the target, e.g. 150 of 100 shows "100 / 100" and ratio 1.0.
            long value = Math.min(quest.metric().value(data), quest.target());
            // A target of zero or less counts as full, which also avoids dividing by zero.
            double ratio = quest.target() <= 0 ? 1.0 : value / (double) quest.target();
            int barX = innerX + 14;
            // The bar ends 114 px before the card's inner right edge, and the reward text starts
            // 102 px before it, leaving a 12 px gap.
            int barWidth = innerWidth - 128;
            graphics.fill(barX, progressBarY, barX + barWidth, progressBarY + 7, 0xFF171D2C);
            graphics.fill(barX, progressBarY, barX + (int) Math.round(barWidth * ratio), progressBarY + 7,
                    completed ? 0xFF55D99C : 0xFF8067E8);
            Component progress = Component.literal(quest.metric().format(value)
                    + " / " + quest.metric().format(quest.target()));
            graphics.drawCenteredString(font, progress, barX + barWidth / 2, progressBarY - 1, 0xFFFFFFFF);
            graphics.drawString(font, Component.translatable(
                            "screen.astral_skill_tree.quest_reward", quest.rewardPoints()),
                    innerX + innerWidth - 102, progressBarY - 1, AstralUi.GOLD, false);
        }
    }

    private void renderStatistics(GuiGraphics graphics, int cardX, int cardWidth) {
        PlayerSkillData data = ClientSkillState.data();
        // Ten cards fill a two-column grid of five rows; the order here decides each card's
        // position.
        List<StatCard> cards = new ArrayList<>();
        // Damage and distance are kept as thousandths and formatted by AstralStatistics.decimal;
        // the other counters are shown as whole numbers.
        cards.add(stat("ability_damage", AstralStatistics.decimal(data.statistic("ability_damage_milli"))));
        cards.add(stat("abilities_activated", Long.toString(data.statistic("abilities_activated"))));
        cards.add(stat("ability_kills", Long.toString(data.statistic("ability_kills"))));
        cards.add(stat("mana_gained", Long.toString(data.statistic("mana_gained"))));
        cards.add(stat("mana_spent", Long.toString(data.statistic("mana_spent"))));
        cards.add(stat("synergy_triggers", Long.toString(data.statistic("synergy_triggers"))));
        cards.add(new StatCard(
                Component.translatable("screen.astral_skill_tree.stat_favorite_synergy"),
                favoriteSynergy(data)));
        cards.add(stat("distance", AstralStatistics.decimal(data.statistic("distance_milli"))));
        cards.add(stat("blocks_mined", Long.toString(data.statistic("blocks_mined"))));
        cards.add(stat("potions_brewed", Long.toString(data.statistic("potions_brewed"))));

        int contentTop = 88;
        int gap = 10;
        int innerWidth = cardWidth - 36;
        int columnWidth = (innerWidth - gap) / 2;
        int available = Math.max(190, height - contentTop - 58);
        // Five rows with four gaps: with height 400, available is max(190, 254) = 254 and
        // rowHeight is max(35, min(66, 214 / 5)) = 42.
        int rowHeight = Math.max(35, Math.min(66, (available - gap * 4) / 5));
        int startX = cardX + 18;

        for (int index = 0; index < cards.size(); index++) {
            int column = index % 2;
            int row = index / 2;
            int x = startX + column * (columnWidth + gap);
            int y = contentTop + row * (rowHeight + gap);
            StatCard card = cards.get(index);
            AstralUi.roundedBorder(graphics, x, y, columnWidth, rowHeight, 8,
                    index == 5 || index == 6 ? 0xFF725BD0 : 0xFF33405E, 0xD9111728);
            graphics.drawString(font, card.label(), x + 13, y + 9, 0xFF9EADD1, false);
            // The value line sits 27 px down, or 13 px above the bottom on short rows; a 35 px row
            // puts it at 22.
            int valueY = y + Math.min(27, rowHeight - 13);
            List<FormattedCharSequence> lines = font.split(card.value(), columnWidth - 26);
            if (!lines.isEmpty()) {
                graphics.drawString(font, lines.get(0), x + 13, valueY, AstralUi.GOLD, false);
            }
            // At most two wrapped value lines are drawn, and the second only if its top still
            // falls inside the card.
            if (lines.size() > 1 && valueY + 10 < y + rowHeight) {
                graphics.drawString(font, lines.get(1), x + 13, valueY + 10, AstralUi.GOLD, false);
            }
        }
    }

    /**
     * Scans every synergy for the highest per-synergy counter; the strict comparison keeps the
     * earliest synergy on ties, and if all counts are zero the result is the "none" text.
     */
    private Component favoriteSynergy(PlayerSkillData data) {
        SkillSynergyRegistry.Synergy favorite = null;
        long best = 0L;
        for (SkillSynergyRegistry.Synergy synergy : SkillSynergyRegistry.ALL) {
            long count = data.statistic(AstralStatistics.synergy(synergy.id()));
            if (count > best) {
                best = count;
                favorite = synergy;
            }
        }
        return favorite == null
                ? Component.translatable("screen.astral_skill_tree.stat_none")
                : Component.translatable("screen.astral_skill_tree.stat_favorite_value",
                Component.translatable(favorite.nameKey()), best);
    }

    /**
     * Builds a card whose label key is the statistic key with the stat_ prefix and whose value is
     * plain text.
     */
    private StatCard stat(String key, String value) {
        return new StatCard(Component.translatable("screen.astral_skill_tree.stat_" + key),
                Component.literal(value));
    }

    private void switchTab(Tab value) {
        tab = value;
        // rebuildWidgets clears the widgets and calls init again, which rebuilds the tab tones and
        // the archetype button.
        rebuildWidgets();
    }

    private Archetype displayedArchetype() {
        return pendingArchetype == null ? ClientSkillState.data().archetype() : pendingArchetype;
    }

    private Component archetypeLabel(Archetype archetype) {
        return Component.translatable("screen.astral_skill_tree.quest_archetype",
                Component.translatable("archetype.astral_skill_tree." + archetype.id()));
    }

    private void cycleArchetype() {
        Archetype[] values = Archetype.values();
        Archetype current = displayedArchetype();
        // Advances to the next archetype in declaration order and wraps from the last to the
        // first; the packet carries the ordinal, so the receiver must use the same order.
        pendingArchetype = values[(current.ordinal() + 1) % values.length];
        if (archetypeButton != null) {
            archetypeButton.setMessage(archetypeLabel(pendingArchetype));
        }
        NetworkHandler.CHANNEL.sendToServer(new SetArchetypePacket(pendingArchetype.ordinal()));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(previous);
    }

    private enum Tab { QUESTS, STATISTICS }

    private record StatCard(Component label, Component value) {
    }
}
