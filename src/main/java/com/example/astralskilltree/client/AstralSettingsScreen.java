/*
 * Builds a settings screen of sliders and toggle buttons bound to ClientConfig values in two
 * columns, plus a colorblind-mode button and a quality-preset button. Each slider and toggle
 * writes its value, saves the config and calls ClientVisualPreferences.synchronize as soon as it
 * changes. The glow and particle sliders, and toggles created with presetControlled true, switch
 * the preset to CUSTOM. The preset button applies the next preset and then rebuilds the widgets so
 * each control re-reads the values the preset wrote. Closing saves once more and returns to the
 * screen this one was opened from.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;

import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/** Player settings screen for visual preferences and HUD placement. */
public final class AstralSettingsScreen extends Screen {
    private final Screen previous;

    public AstralSettingsScreen(Screen previous) {
        super(Component.translatable("screen.astral_skill_tree.settings_title"));
        this.previous = previous;
    }

    @Override
    protected void init() {
        // Layout example: with width 500, cardWidth is 464, left is 36, columnWidth is 208 and the
        // right column starts at 258.
        int cardWidth = Math.min(700, width - 36);
        int left = (width - cardWidth) / 2 + 18;
        int columnWidth = (cardWidth - 48) / 2;
        int right = left + columnWidth + 14;
        int y = 62;

        addSlider(left, y, columnWidth, "hud_scale", 0.65,
                1.50, ClientConfig.HUD_SCALE::get, ClientConfig.HUD_SCALE::set);
        addSlider(right, y, columnWidth, "hud_opacity", 0.25,
                1.0, ClientConfig.HUD_OPACITY::get, ClientConfig.HUD_OPACITY::set);
        y += 30;
        // The offsets are integer settings, so the slider's double is rounded before being stored
        // and the getter's int is widened.
        addSlider(left, y, columnWidth, "hud_offset_x", -500, 500,
                () -> ClientConfig.HUD_OFFSET_X.get(), value -> ClientConfig.HUD_OFFSET_X.set((int) Math.round(value)));
        addSlider(right, y, columnWidth, "hud_offset_y", -300, 300,
                () -> ClientConfig.HUD_OFFSET_Y.get(), value -> ClientConfig.HUD_OFFSET_Y.set((int) Math.round(value)));
        y += 30;
        // Glow and particle density are preset-controlled, so changing them marks the preset
        // CUSTOM; scale, opacity and offsets do not.
        addSlider(left, y, columnWidth, "glow", 0.0, 2.0,
                ClientConfig.GLOW_INTENSITY::get, value -> {
                    ClientConfig.GLOW_INTENSITY.set(value);
                    markCustom();
                });
        addSlider(right, y, columnWidth, "particles", 0.10,
                1.0, ClientConfig.PARTICLE_DENSITY::get, value -> {
                    ClientConfig.PARTICLE_DENSITY.set(value);
                    markCustom();
                });

        y += 36;
        // The last argument says whether flipping the toggle marks the preset CUSTOM; only compact
        // HUD and screen shake do.
        addRenderableWidget(toggle(left, y, columnWidth, "compact_hud",
                ClientConfig.COMPACT_HUD, true));
        addRenderableWidget(toggle(right, y, columnWidth, "screen_shake",
                ClientConfig.SCREEN_SHAKE, true));
        y += 28;
        addRenderableWidget(toggle(left, y, columnWidth, "auras",
                ClientConfig.SHOW_COSMETIC_AURAS, false));
        addRenderableWidget(toggle(right, y, columnWidth, "trails",
                ClientConfig.SHOW_COSMETIC_TRAILS, false));
        y += 28;
        addRenderableWidget(toggle(left, y, columnWidth, "trajectory",
                ClientConfig.SHOW_TARGETING_TRAJECTORY, false));
        addRenderableWidget(new AstralButton(right, y, columnWidth, 22,
                colorblindLabel(), button -> {
            // Steps through every colorblind mode and wraps around; this button saves but does not
            // call synchronize.
            ClientConfig.ColorblindMode[] values = ClientConfig.ColorblindMode.values();
            ClientConfig.COLORBLIND_MODE.set(values[
                    (ClientConfig.COLORBLIND_MODE.get().ordinal() + 1) % values.length]);
            button.setMessage(colorblindLabel());
            ClientConfig.save();
        }, AstralButton.Tone.ACCENT));

        y += 32;
        addRenderableWidget(new AstralButton(left, y, cardWidth - 36, 24,
                presetLabel(), button -> {
            ClientConfig.QualityPreset[] presets = ClientConfig.QualityPreset.values();
            // Cycles through the first three presets only.
            ClientConfig.QualityPreset next = presets[
                    (ClientConfig.QUALITY_PRESET.get().ordinal() + 1) % 3];
            ClientConfig.applyPreset(next);
            ClientVisualPreferences.synchronize();
            button.setMessage(presetLabel());
            // Sliders and toggles read config only when built, so rebuilding makes them show the
            // values the preset just applied.
            rebuildWidgets();
        }, AstralButton.Tone.PRIMARY));

        addRenderableWidget(new AstralButton(width / 2 - 80, height - 42, 160, 26,
                Component.translatable("gui.done"), button -> onClose(), AstralButton.Tone.PRIMARY));
    }

    private AstralButton toggle(
            int x, int y, int width, String key,
            ForgeConfigSpec.BooleanValue value, boolean presetControlled) {
        // The label is built from the current value and rebuilt after each flip, so it always
        // names the stored state.
        return new AstralButton(x, y, width, 22,
                toggleLabel(key, value.get()), button -> {
            value.set(!value.get());
            if (presetControlled) {
                markCustom();
            }
            button.setMessage(toggleLabel(key, value.get()));
            ClientConfig.save();
            ClientVisualPreferences.synchronize();
        }, AstralButton.Tone.SECONDARY);
    }

    private void addSlider(
            int x, int y, int width, String key,
            double min, double max,
            DoubleSupplier getter, DoubleConsumer setter) {
        // The getter is read once here to place the slider; after that the slider keeps its own
        // position.
        addRenderableWidget(new ConfigSlider(
                x, y, width, key, min, max, getter.getAsDouble(), setter));
    }

    private static Component toggleLabel(String key, boolean enabled) {
        return Component.translatable("screen.astral_skill_tree.setting_" + key,
                Component.translatable(enabled ? "options.on" : "options.off"));
    }

    private static Component colorblindLabel() {
        return Component.translatable("screen.astral_skill_tree.setting_colorblind",
                Component.translatable("screen.astral_skill_tree.colorblind_"
                        + ClientConfig.COLORBLIND_MODE.get().name().toLowerCase(Locale.ROOT)));
    }

    private static Component presetLabel() {
        return Component.translatable("screen.astral_skill_tree.setting_preset",
                Component.translatable("screen.astral_skill_tree.preset_"
                        + ClientConfig.QUALITY_PRESET.get().name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Marking CUSTOM saves straight away so the preset label and stored preset agree with the
     * manual change.
     */
    private static void markCustom() {
        ClientConfig.QUALITY_PRESET.set(ClientConfig.QualityPreset.CUSTOM);
        ClientConfig.save();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        new SkillTreeRenderer().renderBackground(graphics, width, height, System.currentTimeMillis());
        int cardWidth = Math.min(700, width - 36);
        int left = (width - cardWidth) / 2;
        AstralUi.roundedBorder(graphics, left, 24, cardWidth, height - 80, 12,
                0xFF765BD0, 0xEE0B1020);
        graphics.drawCenteredString(font, title, width / 2, 36, AstralUi.GOLD);
        graphics.drawCenteredString(font, Component.translatable(
                        "screen.astral_skill_tree.settings_hint"),
                width / 2, 49, 0xFFADB9D7);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Saving on close keeps the stored config in line with the last edits even if a control
        // did not save.
        ClientConfig.save();
        minecraft.setScreen(previous);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Maps the vanilla slider's 0 to 1 position onto a setting range and writes each change
     * through the supplied setter.
     */
    private static final class ConfigSlider extends AbstractSliderButton {
        private final String key;
        private final double min;
        private final double max;
        private final DoubleConsumer setter;

        private ConfigSlider(
                int x, int y, int width, String key,
                double min, double max, double current, DoubleConsumer setter) {
            // The start position is normalised to 0 to 1; for example a HUD scale of 1.0 in 0.65
            // to 1.50 gives 0.35 / 0.85, about 0.41.
            super(x, y, width, 22, Component.empty(), (current - min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.setter = setter;
            updateMessage();
        }

        private double current() {
            // Inverse of the normalisation: position 0.5 on the −500 to 500 offset slider gives 0.
            return min + value * (max - min);
        }

        @Override
        protected void updateMessage() {
            // Magnitudes of 10 or more show as rounded integers and smaller values with two
            // decimals, so 250.4 shows "250" and −3.5 shows "-3.50".
            String shown = Math.abs(current()) >= 10.0
                    ? Integer.toString((int) Math.round(current()))
                    : String.format(Locale.ROOT, "%.2f", current());
            setMessage(Component.translatable("screen.astral_skill_tree.setting_" + key, shown));
        }

        @Override
        protected void applyValue() {
            // The vanilla slider calls this on each value change, so every drag step writes, saves
            // and resynchronises.
            setter.accept(current());
            ClientConfig.save();
            ClientVisualPreferences.synchronize();
        }
    }
}
