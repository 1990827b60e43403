/*
 * Draws the mod's in-game HUD layer from client-side skill data: a skill-point badge and progress
 * bar by the hotbar, a mana bar with an ability grid, an active transformation timer, an aiming
 * preview or tactical target panel, and a death compass. Mod-bus registration inserts render above
 * the vanilla hotbar layer. render pushes one pose, applies config offset, anchor and scale, opens
 * an opacity scope, calls each section helper, then closes opacity and pops the pose. The helpers
 * therefore draw in unscaled screen coordinates that the pose shrinks toward the bottom centre.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the mod event bus and only on the client distribution, so addLayer runs during
 * overlay registration.
 */
@Mod.EventBusSubscriber(modid = "astral_skill_tree", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AstralHudOverlay {
    private static final ResourceLocation LAYER = new ResourceLocation("astral_skill_tree", "skill_progress_hud");
    /**
     * Skill ids whose ownership gates the tactical target panel and the death compass.
     */
    private static final ResourceLocation TACTICAL_HUD = skill("tactical_hud");
    private static final ResourceLocation SURVIVOR_INSTINCT = skill("survivor_instinct");

    @SubscribeEvent
    public static void addLayer(RegisterGuiOverlaysEvent event) {
        // Registers render as the callback for a layer placed above the vanilla hotbar.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), LAYER.m_135815_(), AstralHudOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns before touching the pose stack when any of these client checks fails, so no push
        // is ever left without its pop.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_
                || minecraft.f_91080_ != null) {
            return;
        }
        float hudScale = ClientConfig.HUD_SCALE.get().floatValue();
        // The anchor terms undo scaling about the origin: on a 400x240 screen at scale 0.5,
        // translateX = offsetX + 100 and translateY = offsetY + 120, so the bottom-centre point
        // (200, 240) scales to (100, 120) and lands back on (200, 240).
        float translateX = ClientConfig.HUD_OFFSET_X.get() + widthAnchor(graphics.m_280182_(), hudScale);
        float translateY = ClientConfig.HUD_OFFSET_Y.get() + heightAnchor(graphics.m_280206_(), hudScale);
        // This push is matched by the pop at the end of render, and every section helper draws
        // inside this single transform.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(translateX, translateY, 0.0F);
        graphics.m_280168_().m_85841_(hudScale, hudScale, 1.0F);
        // Opacity opens after the transform and closes before the pop, enclosing all section
        // drawing.
        AstralUi.beginOpacity(ClientConfig.HUD_OPACITY.get().floatValue());

        PlayerSkillData data = ClientSkillState.data();
        int screenWidth = graphics.m_280182_();
        int screenHeight = graphics.m_280206_();
        int centerX = screenWidth / 2;
        int hotbarY = screenHeight - 23;
        // The badge sits 27 pixels left of the 182-wide hotbar's left edge, giving a 23-pixel
        // square with a 4-pixel gap.
        int badgeX = centerX - 91 - 27;
        AstralUi.roundedBorder(graphics, badgeX, hotbarY, 23, 23, 5, 0xFF9A74EA, 0xE80A1020);
        graphics.m_280137_(minecraft.f_91062_, "\u2726", badgeX + 11, hotbarY + 3, 0xFFFFD66B);
        graphics.m_280137_(minecraft.f_91062_, Integer.toString(data.skillPoints()), badgeX + 11, hotbarY + 12, 0xFFFFFFFF);

        int barWidth = 182;
        int barHeight = 7;
        int barX = centerX - barWidth / 2;
        int barY = screenHeight - 44;
        int experience = data.skillExperience();
        // The goal is floored at 1 so a zero goal cannot divide by zero; e.g. 45 of 60 gives
        // progress 0.75 and filled = round(182 * 0.75) = 137 pixels.
        int goal = Math.max(1, data.skillExperienceGoal());
        float progress = Mth.m_14036_(experience / (float) goal, 0.0F, 1.0F);
        // While a freshly earned point is flagged, the bar is forced full, recoloured gold, and
        // the text switches from experience/goal to the earned message.
        boolean pointEarned = ClientSkillState.hasFreshPointEarned();
        if (pointEarned) {
            progress = 1.0F;
        }
        AstralUi.fillRounded(graphics, barX - 1, barY - 1, barWidth + 2, barHeight + 2, 4, 0xCC0A0D18);
        AstralUi.fillRounded(graphics, barX, barY, barWidth, barHeight, 3, 0xFF242B43);
        int filled = Math.round(barWidth * progress);
        if (filled > 0) {
            AstralUi.fillRounded(graphics, barX, barY, filled, barHeight, 3, pointEarned ? 0xFFFFB94F : 0xFF9868ED);
        }
        // The highlight strip spans barX+2 to barX+filled-1, so it needs more than 3 filled pixels
        // to have positive width.
        if (filled > 3) {
            graphics.m_280509_(barX + 2, barY + 1, barX + filled - 1, barY + 2, 0xA8F0C8FF);
        }
        Component progressText = pointEarned
                ? Component.m_237115_("hud.astral_skill_tree.point_earned")
                : Component.m_237110_("hud.astral_skill_tree.progress", experience, goal);
        graphics.m_280653_(minecraft.f_91062_, progressText, centerX, barY - 10, 0xFFE6DBFF);

        renderManaAndAbilities(graphics, minecraft, data);
        renderTransformationStatus(graphics, minecraft, data);
        renderAbilityTargeting(graphics, minecraft);
        // The aiming panel and the tactical panel both sit just below screen centre, so the
        // tactical panel is drawn only when not aiming.
        if (!AbilityTargeting.isAiming()) {
            renderTacticalHud(graphics, minecraft, data);
        }
        renderDeathCompass(graphics, minecraft, data);
        AstralUi.endOpacity();
        graphics.m_280168_().m_85849_();
    }

    // Offsets that keep the scaled HUD anchored to the bottom centre of the screen.
    private static float widthAnchor(int width, float scale) {
        return width * (1.0F - scale) * 0.5F;
    }

    private static float heightAnchor(int height, float scale) {
        return height * (1.0F - scale);
    }

    /**
     * Draws a four-arm crosshair with a white centre dot, then a 43-high panel 25 pixels below
     * centre with the ability name, a details line and a release-key or invalid line; an invalid
     * preview turns crosshair and border red.
     */
    private static void renderAbilityTargeting(GuiGraphics graphics, Minecraft minecraft) {
        AbilityTargeting.Preview preview = AbilityTargeting.preview();
        if (preview == null) {
            return;
        }
        int centerX = graphics.m_280182_() / 2;
        int centerY = graphics.m_280206_() / 2;
        // preview.color() is used as RGB; OR-ing in 0xFF000000 forces full alpha.
        int color = preview.valid() ? 0xFF000000 | preview.color() : 0xFFF05462;
        graphics.m_280509_(centerX - 10, centerY - 1, centerX - 4, centerY + 1, color);
        graphics.m_280509_(centerX + 5, centerY - 1, centerX + 11, centerY + 1, color);
        graphics.m_280509_(centerX - 1, centerY - 10, centerX + 1, centerY - 4, color);
        graphics.m_280509_(centerX - 1, centerY + 5, centerX + 1, centerY + 11, color);
        graphics.m_280509_(centerX - 1, centerY - 1, centerX + 2, centerY + 2, 0xFFFFFFFF);

        // The panel is at most 258 wide but keeps 9 pixels clear on each side of narrow screens.
        int width = Math.min(258, graphics.m_280182_() - 18);
        int x = centerX - width / 2;
        int y = centerY + 25;
        AstralUi.roundedBorder(graphics, x, y, width, 43, 7, color, 0xE90A1020);
        Component title = Component.m_237110_("hud.astral_skill_tree.aim_title", Component.m_237115_(preview.definition().nameKey()));
        graphics.m_280653_(minecraft.f_91062_, title, centerX, y + 5, 0xFFFFFFFF);
        // A named target shows target, distance and radius; otherwise a distance above 0.1 shows
        // shape, distance and radius, else only shape and radius.
        Component details = preview.targetName() != null
                ? Component.m_237110_("hud.astral_skill_tree.aim_target", preview.targetName(),
                rounded(preview.distance()), rounded(preview.radius()))
                : preview.distance() > 0.1
                ? Component.m_237110_("hud.astral_skill_tree.aim_metrics", preview.shape().label(),
                rounded(preview.distance()), rounded(preview.radius()))
                : Component.m_237110_("hud.astral_skill_tree.aim_radius", preview.shape().label(),
                rounded(preview.radius()));
        graphics.m_280653_(minecraft.f_91062_, details, centerX, y + 17, 0xFFC9D5F4);
        Component status = preview.valid()
                ? Component.m_237110_("hud.astral_skill_tree.aim_release", ModKeyMappings.ABILITY_SLOTS[preview.slot()].m_90863_())
                : Component.m_237115_("hud.astral_skill_tree.aim_invalid");
        graphics.m_280653_(minecraft.f_91062_, status, centerX, y + 29, preview.valid() ? 0xFFFFD878 : 0xFFFF7480);
    }

    /**
     * Rounds to one decimal place, e.g. 3.46 becomes round(34.6) = 35, then 3.5.
     */
    private static double rounded(double value) {
        return Math.round(value * 10.0) / 10.0;
    }

    /**
     * Shows a top banner for the active transformation with icon, name, seconds left and a
     * draining bar; it is hidden when none is active, the skill id is unknown, or the end tick has
     * passed.
     */
    private static void renderTransformationStatus(GuiGraphics graphics, Minecraft minecraft, PlayerSkillData data) {
        if (data.activeTransformation() == null || minecraft.f_91073_ == null) {
            return;
        }
        SkillDefinition skill = SkillRegistry.get(data.activeTransformation());
        long remaining = data.transformationUntil() - minecraft.f_91073_.m_46467_();
        if (skill == null || remaining <= 0L) {
            return;
        }
        // The bar's full length is the effect's duration value, defaulting to 200 ticks for
        // ascension and 180 otherwise, floored at 20; e.g. 90 ticks left of 180 gives ratio 0.5
        // and shows 4.5 seconds.
        double standard = skill.effect().type().equals("ascension") ? 200.0 : 180.0;
        int maximum = Math.max(20, (int) Math.round(skill.effect().value("duration", standard)));
        float ratio = Mth.m_14036_((float) remaining / maximum, 0.0F, 1.0F);
        int width = Math.min(224, graphics.m_280182_() - 18);
        int x = graphics.m_280182_() / 2 - width / 2;
        int y = 8;
        // & binds tighter than |, so only the branch colour is masked to RGB before full alpha is
        // OR-ed in.
        int color = 0xFF000000 | AstralUi.branchColor(skill.branch()) & 0x00FFFFFF;
        AstralUi.roundedBorder(graphics, x, y, width, 28, 7, color, 0xE70A1020);
        SkillNodeWidget.renderIcon(graphics, skill, x + 6, y + 5, 18);
        graphics.m_280614_(minecraft.f_91062_, Component.m_237110_("hud.astral_skill_tree.form", Component.m_237115_(skill.nameKey())), x + 30, y + 4, 0xFFFFFFFF, false);
        graphics.m_280614_(minecraft.f_91062_, Component.m_237110_("hud.astral_skill_tree.form_remaining", rounded(remaining / 20.0)), x + 30, y + 15, 0xFFC9D5F4, false);
        graphics.m_280509_(x + 4, y + 25, x + width - 4, y + 27, 0xFF252D42);
        graphics.m_280509_(x + 4, y + 25, x + 4 + Math.round((width - 8) * ratio), y + 27, color);
    }

    /**
     * Lays out the column right of the hotbar: a mana bar at the bottom and, above it, a
     * two-column ability grid for the current page, each slot showing icon, cooldown shade,
     * affordability tint, cost and key label.
     */
    private static void renderManaAndAbilities(GuiGraphics graphics, Minecraft minecraft, PlayerSkillData data) {
        int screenWidth = graphics.m_280182_();
        int screenHeight = graphics.m_280206_();
        // The column starts 6 pixels right of the hotbar's right edge, and the whole section is
        // skipped when under 52 pixels fit; e.g. a 240-wide screen gives right = 217 and width =
        // 19.
        int right = screenWidth / 2 + 91 + 6;
        int width = Math.min(92, screenWidth - right - 4);
        if (width < 52) {
            return;
        }

        // The maximum is floored at 1 to keep the ratio finite, and mana is clamped into
        // 0..maximum so the fill never passes the bar.
        int maximumMana = Math.max(1, ClientSkillState.maximumMana());
        int mana = Mth.m_14045_(data.mana(), 0, maximumMana);
        float manaRatio = mana / (float) maximumMana;
        int manaY = screenHeight - 18;
        AstralUi.roundedBorder(graphics, right, manaY, width, 14, 5, 0xFF7057D8, 0xE70A1020);
        int innerWidth = width - 4;
        int fill = Math.round(innerWidth * manaRatio);
        if (fill > 0) {
            AstralUi.fillRounded(graphics, right + 2, manaY + 2, fill, 10, 3, 0xFF4E8DFF);
        }
        if (fill > 4) {
            graphics.m_280509_(right + 4, manaY + 3, right + 1 + fill, manaY + 5, 0x805BCFFF);
        }
        // The soul count is added to the text only when soul_collector is owned.
        Component manaText = data.hasSkill(skill("soul_collector"))
                ? Component.m_237110_("hud.astral_skill_tree.mana_and_souls", mana, maximumMana, data.souls())
                : Component.m_237110_("hud.astral_skill_tree.mana", mana, maximumMana);
        graphics.m_280653_(minecraft.f_91062_, manaText, right + width / 2, manaY + 3, 0xFFFFFFFF);

        List<SkillDefinition> abilities = ClientAbilitySlots.currentPage(data);
        boolean compact = ClientConfig.COMPACT_HUD.get();
        int slotSize = compact ? 20 : 24;
        int gap = 3;
        int gridWidth = slotSize * 2 + gap;
        int gridX = right + (width - gridWidth) / 2;
        // The grid is placed as two rows of slots plus one gap, ending 3 pixels above the mana
        // bar.
        int gridY = manaY - slotSize * 2 - gap - 3;
        int pageCount = ClientAbilitySlots.pageCount(data);
        if (!compact) {
            graphics.m_280653_(minecraft.f_91062_, Component.m_237110_("hud.astral_skill_tree.ability_page_short",
                            ClientAbilitySlots.page() + 1, pageCount, ModKeyMappings.NEXT_ABILITY_PAGE.m_90863_()),
                    right + width / 2, gridY - 11, 0xFFBFCBEE);
        }
        // Game time falls back to 0 when that client field is null.
        long currentGameTime = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
        for (int index = 0; index < ClientAbilitySlots.PAGE_SIZE; index++) {
            // Slots fill two columns left to right: indices 0 and 1 on the first row, 2 and 3 on
            // the next.
            int x = gridX + (index % 2) * (slotSize + gap);
            int y = gridY + (index / 2) * (slotSize + gap);
            SkillDefinition ability = index < abilities.size() ? abilities.get(index) : null;
            // Border priority: empty slot, then the slot being aimed, then an activation flash,
            // else the branch colour.
            int border = ability == null ? 0xFF303A55
                    : AbilityTargeting.slot() == index ? 0xFFFFD878
                    : ClientAbilitySlots.isActivationFlashing(ability.id()) ? 0xFFFFF3A0
                    : AstralUi.branchColor(ability.branch());
            AstralUi.roundedBorder(graphics, x, y, slotSize, slotSize, 5, border, 0xE90A1020);
            if (ability != null) {
                SkillNodeWidget.renderIcon(graphics, ability, x + 3, y + 3, 18);
                int manaCost = SkillManager.manaCost(ability);
                int soulCost = SkillManager.soulCost(ability);
                long remainingCooldown = Math.max(0L, data.cooldownUntil(ability.id()) - currentGameTime);
                if (remainingCooldown > 0L) {
                    // The full cooldown is base ticks times the client multiplier, floored at 1;
                    // the shade height is the remaining fraction of slotSize-2, clamped to at
                    // least one row, e.g. slotSize 24 with 50 of 100 ticks left gives ceil(22 *
                    // 0.5) = 11 rows.
                    long duration = Math.max(1L, Math.round(ability.effect().cooldownTicks()
                            * ClientSkillState.cooldownMultiplier()));
                    int cooldownRows = Mth.m_14045_((int) Math.ceil(
                            (slotSize - 2) * Math.min(1.0, remainingCooldown / (double) duration)), 1, slotSize - 2);
                    graphics.m_280509_(x + 1, y + slotSize - 1 - cooldownRows, x + slotSize - 1, y + slotSize - 1, 0xB8070A12);
                    // Adding 19 before dividing rounds seconds up, so 21 ticks shows 2 and 1 tick
                    // shows 1.
                    graphics.m_280137_(minecraft.f_91062_, Long.toString((remainingCooldown + 19L) / 20L),
                            x + slotSize / 2, y + 8, 0xFFFFFFFF);
                } else if (manaCost > data.mana()) {
                    graphics.m_280509_(x + 1, y + 1, x + slotSize - 1, y + slotSize - 1, 0x80451263);
                } else if (soulCost > data.souls()) {
                    graphics.m_280509_(x + 1, y + 1, x + slotSize - 1, y + slotSize - 1, 0x80542D12);
                }
                // Mana cost takes precedence; soul cost is shown, in orange, only when there is no
                // mana cost.
                int displayedCost = manaCost > 0 ? manaCost : soulCost;
                if (displayedCost > 0) {
                    String costText = Integer.toString(displayedCost);
                    // The cost text is right-aligned 2 pixels inside the slot's right edge by
                    // subtracting its measured width.
                    graphics.m_280056_(minecraft.f_91062_, costText,
                            x + slotSize - 2 - minecraft.f_91062_.m_92895_(costText), y + 14,
                            manaCost > 0 ? 0xFF70DFFF : 0xFFFFB566, true);
                }
            }

            Component key = ModKeyMappings.ABILITY_SLOTS[index].m_90863_();
            int keyWidth = minecraft.f_91062_.m_92852_(key);
            // The key label backing is clipped at slotSize-1 so a long key name cannot paint past
            // the slot.
            graphics.m_280509_(x + 1, y + 1, x + Math.min(slotSize - 1, keyWidth + 4), y + 11, 0xB8000000);
            graphics.m_280614_(minecraft.f_91062_, key, x + 3, y + 2, ability == null ? 0xFF68728A : 0xFFFFFFFF, true);
        }
    }

    private static void renderTacticalHud(GuiGraphics graphics, Minecraft minecraft, PlayerSkillData data) {
        // Requires tactical_hud and that the client field holds a LivingEntity; shows its name,
        // rounded-up health and a bar that turns red at or below 35 percent.
        if (!data.hasSkill(TACTICAL_HUD) || !(minecraft.f_91076_ instanceof LivingEntity target)) {
            return;
        }
        int width = 150;
        int x = graphics.m_280182_() / 2 - width / 2;
        int y = graphics.m_280206_() / 2 + 18;
        float ratio = Mth.m_14036_(target.m_21223_() / target.m_21233_(), 0.0F, 1.0F);
        AstralUi.roundedBorder(graphics, x, y, width, 25, 5, 0xCC7A5AD5, 0xD70A1020);
        Component status = Component.m_237110_("hud.astral_skill_tree.target", target.m_5446_(),
                Math.ceil(target.m_21223_()), Math.ceil(target.m_21233_()));
        graphics.m_280653_(minecraft.f_91062_, status, graphics.m_280182_() / 2, y + 4, 0xFFFFFFFF);
        graphics.m_280509_(x + 7, y + 17, x + width - 7, y + 21, 0xFF2B3040);
        graphics.m_280509_(x + 7, y + 17, x + 7 + Math.round((width - 14) * ratio), y + 21,
                ratio > 0.35F ? 0xFF55D67A : 0xFFF05B65);
    }

    private static void renderDeathCompass(GuiGraphics graphics, Minecraft minecraft, PlayerSkillData data) {
        // Shown only with survivor_instinct and both a stored death position and dimension;
        // another dimension gets a fixed message, otherwise an arrow and horizontal distance.
        if (!data.hasSkill(SURVIVOR_INSTINCT) || data.lastDeathPosition() == null || data.lastDeathDimension() == null) {
            return;
        }
        Component message;
        if (!minecraft.f_91073_.m_46472_().equals(data.lastDeathDimension())) {
            message = Component.m_237115_("hud.astral_skill_tree.death_other_dimension");
        } else {
            // The offsets aim at the centre of the death block and ignore height.
            double x = data.lastDeathPosition().m_123341_() + 0.5 - minecraft.f_91074_.m_20185_();
            double z = data.lastDeathPosition().m_123343_() + 0.5 - minecraft.f_91074_.m_20189_();
            // atan2(-x, z) turns the offset into a heading in degrees, e.g. a death point due +x
            // gives -90; the difference from the player's reading is then bucketed below.
            double target = Math.toDegrees(Math.atan2(-x, z));
            double relative = Mth.m_14175_(target - minecraft.f_91074_.m_146908_());
            // Beyond 67.5 degrees either way points left or right, within 22.5 points straight up,
            // and the bands between use a fourth arrow glyph.
            String arrow = relative < -67.5 ? "\u2190" : relative > 67.5 ? "\u2192" : Math.abs(relative) <= 22.5 ? "\u2191" : "\u219f";
            message = Component.m_237110_("hud.astral_skill_tree.death_compass", arrow,
                    Math.round(Math.sqrt(x * x + z * z)));
        }
        // The panel width follows the message plus 14 pixels of padding and sits 62 pixels above
        // the bottom.
        int width = minecraft.f_91062_.m_92852_(message) + 14;
        int x = graphics.m_280182_() / 2 - width / 2;
        int y = graphics.m_280206_() - 62;
        AstralUi.fillRounded(graphics, x, y, width, 15, 5, 0xC30A1020);
        graphics.m_280653_(minecraft.f_91062_, message, graphics.m_280182_() / 2, y + 3, 0xFFBCA5FF);
    }

    /**
     * Builds ids in the mod's namespace, both for the fields above and for the soul_collector
     * check made each frame.
     */
    private static ResourceLocation skill(String path) {
        return new ResourceLocation("astral_skill_tree", path);
    }

    private AstralHudOverlay() {
    }
}
