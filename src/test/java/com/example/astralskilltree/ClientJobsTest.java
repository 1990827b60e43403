/*
 * End-to-end client tests that drive the mod with key presses, mouse clicks, drags and rendered
 * frames, then check screens, player data and printed output. Each test opens a Game and acts
 * through press, click, clickNode and widget, which find widgets among the open screen's children.
 * Results are read from the player's server-side data or by searching a rendered frame for text
 * with find. The language and the client config outlive one Game, so the tests that change them
 * restore them in finally blocks.
 */
package com.example.astralskilltree;

import static com.example.astralskilltree.Game.skill;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.example.astralskilltree.client.AbilityLoadoutScreen;
import com.example.astralskilltree.client.AstralProgressScreen;
import com.example.astralskilltree.client.AstralSettingsScreen;
import com.example.astralskilltree.client.SkillTreeScreen;
import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.ActivateSkillPacket;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The client's jobs, each run through the mod as the stand-in game joins it: keys, clicks and frames. */
class ClientJobsTest {
    /**
     * FORM is the node that the aura test activates as a transformation.
     */
    static final ResourceLocation HEAVY_BLOW = skill("heavy_blow"), REACTIVE_ARMOR = skill("reactive_armor"),
            SHOCKWAVE = skill("shockwave"), FORM = skill("strength_node_12");

    @Test
    void joiningGreetsWithTheKeysEnglishNamesAndKOpensTheTree() {
        try (Game game = new Game()) {
            // The greeting is read from what the game prints during the first 40 ticks after
            // joining.
            String chat = printed(() -> game.tick(40));
            assertTrue(chat.contains("Press K to open the skill tree."), chat);
            assertTrue(chat.contains("Hold Z X C V to aim an ability and release to cast it."), chat);
            assertTrue(chat.contains("G switches the ability page, B opens the loadout."), chat);
            // K opens the tree, and Escape closes it again, leaving no screen.
            press(game, GLFW_KEY_K);
            assertInstanceOf(SkillTreeScreen.class, game.client.f_91080_);
            press(game, GLFW_KEY_ESCAPE);
            assertNull(game.client.f_91080_);
        }
    }

    @Test
    void treeScreenSearchFiltersNodesAndLearnSpendsPoints() {
        try (Game game = new Game()) {
            // Ten points to start with; the one learn below costs 1 and leaves 9.
            game.command("astral skills givepoints Dev 10");
            press(game, GLFW_KEY_K);
            click(game, widget(game, EditBox.class));
            // Typing heavy into the search box hides REACTIVE_ARMOR, so the click on it just below
            // selects nothing.
            game.client.typeText("heavy");
            clickNode(game, REACTIVE_ARMOR);
            game.client.render();
            assertFalse(widget(game, "Learn").isActive(), "a node the search hides cannot be selected");
            clickNode(game, HEAVY_BLOW);
            click(game, widget(game, EditBox.class));
            // Enter is pressed while the search box has focus, so it goes to the box and not to
            // the Learn action.
            press(game, GLFW_KEY_ENTER);
            assertFalse(game.data().hasSkill(HEAVY_BLOW), "Enter in the focused search box learns nothing");
            // Left moves the cursor back one place, so the underscore lands before the final y.
            // Backspace then deletes it and restores heavy.
            press(game, GLFW_KEY_LEFT);
            game.client.typeText("_");
            assertEquals("heav_y", ((EditBox) widget(game, EditBox.class)).m_94155_(), "the arrow moves the text cursor");
            press(game, GLFW_KEY_BACKSPACE);
            click(game, widget(game, "Learn"));
            // Two ticks carry the learn request to the server and the updated data back.
            game.tick(2);
            assertTrue(game.data().hasSkill(HEAVY_BLOW), "the arrow left the selection where it was");
            // 10 given minus HEAVY_BLOW's cost of 1 leaves 9.
            assertEquals(9, game.data().skillPoints());
            assertFalse(game.data().hasSkill(REACTIVE_ARMOR));
            press(game, GLFW_KEY_ESCAPE);
        }
    }

    @Test
    void languageButtonSwitchesTheTreeToRussianAndBack() {
        try (Game game = new Game()) {
            game.command("astral skills givepoints Dev 10");
            press(game, GLFW_KEY_K);
            // The same widget is kept across the switch, so its label is checked in both
            // languages.
            AbstractWidget learn = widget(game, "Learn");
            try {
                click(game, widget(game, "RU"));
                game.tick(1);
                assertEquals("Изучить", learn.m_6035_().getString());
                click(game, widget(game, EditBox.class));
                // A search typed in Russian still finds HEAVY_BLOW, which is what makes Learn
                // active after the node is clicked.
                game.client.typeText("тяжёлый");
                clickNode(game, HEAVY_BLOW);
                game.client.render();
                assertTrue(learn.isActive(), "the search finds a node by its Russian name");
                click(game, widget(game, "EN"));
                game.tick(1);
                assertEquals("Learn", learn.m_6035_().getString());
            } finally {
                // If the language is still not en_us, the finally block switches it back, because
                // later tests look up widgets by their English text.
                if (!"en_us".equals(game.client.m_91102_().m_264236_())) {
                    game.client.m_91102_().m_264110_("en_us");
                    game.client.f_91066_.f_92075_ = "en_us";
                    game.client.m_91391_();
                }
                press(game, GLFW_KEY_ESCAPE);
            }
        }
    }

    @Test
    void progressScreenShowsTheCurrentQuestAndChangesTheArchetype() {
        try (Game game = new Game()) {
            // A mage with 250 mana completes the first mage quest within 20 ticks (mage_well in
            // the server test), so Invocation becomes the current quest.
            game.command("astral skills archetype mage");
            game.data().addMana(250);
            game.tick(20);
            press(game, GLFW_KEY_K);
            click(game, widget(game, "Progress"));
            assertInstanceOf(AstralProgressScreen.class, game.client.f_91080_);
            BufferedImage frame = game.client.render();
            // Rows are matched by y: the Active badge shares the current quest's row, and Locked
            // is drawn lower down.
            int current = shown(frame, "Invocation").y;
            assertEquals(current, shown(frame, "Active").y, "the second quest is current, the first being done");
            assertTrue(shown(frame, "Locked").y > current, "the one after it is locked");
            // One click on the archetype button moves it from Mage to Summoner. The rendered frame
            // then puts Active on Summoner's First Pact row.
            click(game, widget(game, "Archetype: Mage (click to change)"));
            game.tick(2);
            assertEquals(Archetype.SUMMONER, game.data().archetype());
            frame = game.client.render();
            assertEquals(shown(frame, "Active").y, shown(frame, "First Pact").y);
            // Escape from the progress screen returns to the tree, and a second Escape closes the
            // tree.
            press(game, GLFW_KEY_ESCAPE);
            assertInstanceOf(SkillTreeScreen.class, game.client.f_91080_);
            press(game, GLFW_KEY_ESCAPE);
        }
    }

    @Test
    void settingsSliderWritesTheClientConfigAndItsFile() throws IOException {
        try (Game game = new Game()) {
            press(game, GLFW_KEY_K);
            click(game, widget(game, "Settings"));
            assertInstanceOf(AstralSettingsScreen.class, game.client.f_91080_);
            try {
                AbstractWidget slider = widget(game, "HUD Scale: 1.00");
                // Clicks halfway along the slider track. x is the left edge plus a 4-pixel inset
                // plus half of (width − 8), and y is 10 below the top.
                game.client.click(slider.m_252754_() + 4 + (slider.m_5711_() - 8) * 0.5, slider.m_252907_() + 10, 0);
                // 0.65 + (1.50 − 0.65) × 0.5 = 1.075, which the label rounds to two places as
                // 1.08.
                assertEquals(1.075, ClientConfig.HUD_SCALE.get(), 1e-9, "halfway between 0.65 and 1.50");
                assertEquals("HUD Scale: 1.08", slider.m_6035_().getString());
                // The new value is also written to the client config file under Game.home.
                String file = Files.readString(Game.home.resolve("config/astral_skill_tree-client.toml"));
                assertTrue(file.contains("hudScale = " + ClientConfig.HUD_SCALE.get()), file);
            } finally {
                // Puts the default scale back and saves it, because the config value and its file
                // are shared with later tests.
                ClientConfig.HUD_SCALE.set(1.0);
                ClientConfig.save();
                game.client.m_91152_(null);
            }
        }
    }

    @Test
    void aurasToggleReachesTheServerAndShapesAbilityParticles() {
        try (Game game = new Game()) {
            // Unlocks the FORM node by name through the admin command.
            game.command("astral skills unlock Dev " + FORM.m_135815_());
            try {
                // Clicks the button still labelled Auras: ON, which turns auras off before the
                // form is activated.
                toggleAuras(game, "Auras: ON");
                game.send(new ActivateSkillPacket(FORM));
                // Particles show up as [particles] in the printed output, so if the marker never
                // appears during these 10 ticks, no aura was drawn.
                String off = printed(() -> game.tick(10));
                assertNotNull(game.data().activeTransformation(), "the form is on");
                assertFalse(off.contains("[particles]"), "no aura while auras are off");
                toggleAuras(game, "Auras: OFF");
                assertTrue(printed(() -> game.tick(10)).contains("[particles]"), "the form's aura, now wanted");
            } finally {
                // Switches auras back on and saves the config for later tests.
                ClientConfig.SHOW_COSMETIC_AURAS.set(true);
                ClientConfig.save();
                game.client.m_91152_(null);
            }
        }
    }

    /**
     * Opens the tree and then Settings, clicks the button that has the given label (its state
     * before the click), and presses Escape twice to leave the screens it opened.
     */
    static void toggleAuras(Game game, String label) {
        press(game, GLFW_KEY_K);
        click(game, widget(game, "Settings"));
        click(game, widget(game, label));
        press(game, GLFW_KEY_ESCAPE);
        press(game, GLFW_KEY_ESCAPE);
    }

    @Test
    void hudShowsPointsAndAbilityCooldownsOnlyWhenTheGuiIsShown() {
        try (Game game = new Game()) {
            // 23 points and one Shockwave cast put two numbers on the HUD: 23 for the points and
            // the 15 shown for Shockwave once it is cast.
            game.command("astral skills givepoints Dev 23");
            game.command("astral skills unlock Dev " + SHOCKWAVE.m_135815_());
            game.send(new ActivateSkillPacket(SHOCKWAVE));
            game.tick(1);
            BufferedImage hud = game.client.render();
            shown(hud, "23");
            shown(hud, "15");
            // F1 hides the GUI, and both numbers must disappear; the second F1 shows it again.
            press(game, GLFW_KEY_F1);
            BufferedImage hidden = game.client.render();
            assertNull(find(hidden, "23"));
            assertNull(find(hidden, "15"));
            press(game, GLFW_KEY_F1);
        }
    }

    @Test
    void hudDrawsNothingUnderAnOpenScreen() {
        try (Game game = new Game()) {
            game.command("astral skills givepoints Dev 23");
            game.tick(1);
            // Records where the 23 badge is drawn while no screen is open.
            Point badge = shown(game.client.render(), "23");
            // Escape opens the pause menu, which is rendered with the GUI shown. After closing it,
            // F1 hides the GUI and the menu is rendered again. The last F1 makes the GUI shown
            // again.
            press(game, GLFW_KEY_ESCAPE);
            assertInstanceOf(PauseScreen.class, game.client.f_91080_);
            BufferedImage shown = game.client.render();
            press(game, GLFW_KEY_ESCAPE);
            press(game, GLFW_KEY_F1);
            press(game, GLFW_KEY_ESCAPE);
            BufferedImage hidden = game.client.render();
            press(game, GLFW_KEY_ESCAPE);
            press(game, GLFW_KEY_F1);
            // In a 20 by 20 box around the badge (10 above to 10 below, 4 left to 16 right), both
            // pause frames must match pixel for pixel. That holds only if the HUD drew nothing
            // under the menu.
            for (int y = badge.y - 10; y < badge.y + 10; y++)
                for (int x = badge.x - 4; x < badge.x + 16; x++)
                    assertEquals(hidden.getRGB(x, y), shown.getRGB(x, y), "the pause menu's frame where the badge was");
        }
    }

    @Test
    void holdingAnAbilityKeyShowsTheAimAndReleasingCasts() {
        try (Game game = new Game()) {
            game.command("astral skills unlock Dev " + SHOCKWAVE.m_135815_());
            game.tick(1);
            // keyDown without keyUp keeps Z held across the tick, unlike press.
            game.client.keyDown(GLFW_KEY_Z);
            game.tick(1);
            shown(game.client.render(), "Aiming: Shockwave");
            assertFalse(game.data().isOnCooldown(SHOCKWAVE, game.dev().level().getGameTime()), "nothing cast while held");
            game.client.keyUp(GLFW_KEY_Z);
            game.tick(2);
            // After Z is released and two ticks pass, the cast has reached the server and started
            // the cooldown.
            assertTrue(game.data().isOnCooldown(SHOCKWAVE, game.dev().level().getGameTime()));
            assertNull(find(game.client.render(), "Aiming: Shockwave"));
        }
    }

    @Test
    void escapeWhileAimingCancelsTheCast() {
        try (Game game = new Game()) {
            game.command("astral skills unlock Dev " + SHOCKWAVE.m_135815_());
            game.tick(1);
            game.client.keyDown(GLFW_KEY_Z);
            game.tick(1);
            // Escape while Z is still held cancels the aim, so the later release of Z must cast
            // nothing.
            press(game, GLFW_KEY_ESCAPE);
            game.client.keyUp(GLFW_KEY_Z);
            game.tick(2);
            press(game, GLFW_KEY_ESCAPE);
            assertNull(game.client.f_91080_);
            assertFalse(game.data().isOnCooldown(SHOCKWAVE, game.dev().level().getGameTime()));
            assertNull(find(game.client.render(), "Aiming: Shockwave"));
        }
    }

    @Test
    void loadoutDragMovesAnAbilityToPageTwoWhichGAndZThenCast() {
        try (Game game = new Game()) {
            game.command("astral skills unlock Dev " + SHOCKWAVE.m_135815_());
            game.tick(1);
            // Unlocking an ability places it in slot 0, the first slot of page one.
            assertEquals(SHOCKWAVE, game.data().abilityAt(0));
            press(game, GLFW_KEY_B);
            assertInstanceOf(AbilityLoadoutScreen.class, game.client.f_91080_);
            game.client.render();
            // The drag runs from card 0, slot 0 to card 1, slot 0, using the centres slot() works
            // out from the screen's layout.
            double[] from = slot(game.client.f_91080_, 0, 0), to = slot(game.client.f_91080_, 1, 0);
            game.client.drag(from[0], from[1], to[0], to[1], 0);
            game.tick(2);
            // Index 4 is page two's first slot, because each page holds four slots.
            assertEquals(SHOCKWAVE, game.data().abilityAt(4), "the first slot of page two");
            assertNull(game.data().abilityAt(0));
            click(game, widget(game, "Key Binds"));
            assertInstanceOf(KeyBindsScreen.class, game.client.f_91080_);
            press(game, GLFW_KEY_ESCAPE);
            press(game, GLFW_KEY_ESCAPE);
            assertNull(game.client.f_91080_);
            // G switches to page two, so Z now casts the ability in slot 4.
            press(game, GLFW_KEY_G);
            press(game, GLFW_KEY_Z);
            game.tick(1);
            assertTrue(game.data().isOnCooldown(SHOCKWAVE, game.dev().level().getGameTime()), "Z casts page two's first slot");
        }
    }

    /**
     * The centre of a slot where the loadout screen lays out its two page cards on a wide window (as the screen's
     * own layout: cards up to 410 wide, 22 apart, slots up to 62 square, 8 apart, 49 below the card's top).
     */
    static double[] slot(Screen screen, int card, int slot) {
        // Integer division throughout. For a 1000×600 window: cardWidth = min(410, 908/2 = 454) =
        // 410; card 0 starts at x (1000 − 820 − 22)/2 = 79; cardY = max(110, 300 − 66 − 18) = 216;
        // size = min(62, 356/4 = 89) = 62. So slot 0 starts at 79 + (410 − 272)/2 = 148, and its
        // centre is (179, 296).
        int cardWidth = Math.min(410, (screen.width - 70 - 22) / 2);
        int cardX = (screen.width - cardWidth * 2 - 22) / 2 + card * (cardWidth + 22);
        int cardY = Math.max(110, screen.height / 2 - 132 / 2 - 18);
        int size = Math.min(62, (cardWidth - 30 - 24) / 4);
        int x = cardX + (cardWidth - (size * 4 + 24)) / 2 + slot * (size + 8);
        return new double[] {x + size / 2.0, cardY + 49 + size / 2.0};
    }

    // ---- input as the player gives it ----

    static void press(Game game, int key) {
        // The key stays down for one full tick, and then one more tick runs after it is released.
        game.client.keyDown(key);
        game.tick(1);
        game.client.keyUp(key);
        game.tick(1);
    }

    /** Draws a frame (the screen sets its buttons' state while drawing, as in the game), then clicks the widget's centre. */
    static void click(Game game, AbstractWidget widget) {
        game.client.render();
        // Mouse button 0 at the centre: x plus half the width, y plus half the height.
        game.client.click(widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0, 0);
    }

    /** Clicks a node where the tree screen draws it before any pan or zoom: the viewport's centre plus its position × 0.82. */
    static void clickNode(Game game, ResourceLocation id) {
        SkillDefinition node = SkillRegistry.get(id);
        Screen screen = game.client.f_91080_;
        game.client.render();
        // The viewport centre x is taken as (width − 330) × 0.5. On a 1000×600 window, a node at
        // (100, 0) is clicked at (335 + 82, 300) = (417, 300).
        game.client.click((screen.width - 330) * 0.5 + node.x() * 0.82, screen.height * 0.5 + node.y() * 0.82, 0);
    }

    static AbstractWidget widget(Game game, String message) {
        // Matches the widget's text exactly and takes the first match in child order. The error
        // names the open screen when nothing matches.
        return widgets(game).stream().filter(w -> w.m_6035_().getString().equals(message)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget '" + message + "' on " + game.client.f_91080_));
    }

    static AbstractWidget widget(Game game, Class<? extends AbstractWidget> type) {
        // Takes the first child of the given type; orElseThrow throws NoSuchElementException when
        // there is none.
        return widgets(game).stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    static List<AbstractWidget> widgets(Game game) {
        List<AbstractWidget> widgets = new ArrayList<>();
        // Collects only the open screen's direct children that are AbstractWidget; other children
        // are skipped.
        game.client.f_91080_.children().forEach(child -> { if (child instanceof AbstractWidget w) widgets.add(w); });
        return widgets;
    }

    // ---- what the player sees ----

    /** What the game prints (chat, action bar, particles) while the action runs. */
    static String printed(Runnable action) {
        // System.out points at the buffer only while the action runs. It is restored in finally
        // even if the action throws, for example on a failed assertion.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Where the frame shows the text in the game's font: a place where the pixels the glyphs mostly cover all have
     * about the colour of the most covered one, which the pixels they leave blank lack. Null when it is nowhere.
     */
    static Point find(BufferedImage image, String text) {
        Font font = Minecraft.m_91087_().f_91062_;
        // The text is drawn in white at (1, 1) on a transparent stamp that is 2 wider than the
        // text and 11 high.
        BufferedImage stamp = new BufferedImage(font.m_92895_(text) + 2, 11, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(stamp);
        graphics.m_280056_(font, text, 1, 1, 0xFFFFFFFF, false);
        graphics.close();
        List<int[]> ink = new ArrayList<>(), blank = new ArrayList<>();
        for (int y = 0; y < stamp.getHeight(); y++)
            for (int x = 0; x < stamp.getWidth(); x++) {
                int alpha = stamp.getRGB(x, y) >>> 24;
                // Alpha of 200 or more counts as ink and alpha 0 as blank; the partly covered
                // pixels in between are ignored. If the text leaves no pixel at 200 or more, ink
                // is empty and ink.get(0) below throws.
                if (alpha >= 200) ink.add(new int[] {x, y, alpha});
                else if (alpha == 0) blank.add(new int[] {x, y});
            }
        // Sorts ink by alpha, highest first, so ink.get(0) is the most covered pixel, and its
        // frame colour becomes the reference at each offset.
        ink.sort((a, b) -> b[2] - a[2]);
        int width = image.getWidth(), height = image.getHeight();
        int[] frame = image.getRGB(0, 0, width, height, null, 0, width);
        // Tries each offset where the stamp fits inside the frame, row by row, so the topmost and
        // then leftmost match is returned.
        for (int oy = 0; oy + stamp.getHeight() <= height; oy++)
            next: for (int ox = 0; ox + stamp.getWidth() <= width; ox++) {
                int colour = frame[(oy + ink.get(0)[1]) * width + ox + ink.get(0)[0]];
                // Every ink pixel must be near the reference colour; a single one that is not
                // rejects this offset.
                for (int[] p : ink) if (!near(frame[(oy + p[1]) * width + ox + p[0]], colour)) continue next;
                int alike = 0;
                for (int[] p : blank) if (near(frame[(oy + p[1]) * width + ox + p[0]], colour)) alike++;
                // Fewer than one blank pixel in 20 may share the colour; with 300 blank pixels, at
                // most 14 may. This rejects a solid patch of the text's colour. Adding 1 undoes
                // the stamp's drawing offset.
                if (alike * 20 < blank.size()) return new Point(ox + 1, oy + 1);
            }
        return null;
    }

    static Point shown(BufferedImage frame, String text) {
        // Fails the test when the text is absent and otherwise returns its place, for tests that
        // compare positions.
        Point at = find(frame, text);
        assertNotNull(at, "'" + text + "' on the frame");
        return at;
    }

    static boolean near(int a, int b) {
        // Compares blue, green and red (shifts 0, 8 and 16) and ignores alpha. Each channel may
        // differ by at most 64, so 0x808080 and 0xC0C0C0, exactly 64 apart per channel, still
        // count as near.
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs((a >> shift & 255) - (b >> shift & 255)) > 64) return false;
        return true;
    }
}
