// Stand-in for Forge's VanillaGuiOverlay: the game's own HUD layers, in drawing order (plain shapes here).
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public enum VanillaGuiOverlay {
    VIGNETTE, SPYGLASS, HELMET, FROSTBITE, PORTAL,
    HOTBAR((gui, g, partialTick, width, height) -> {
        int x = width / 2 - 91;
        int y = height - 22;
        g.m_280509_(x, y, x + 182, y + 22, 0xA0000000);
        g.m_280637_(x, y, 182, 22, 0xFF8B8B8B);
        for (int slot = 1; slot < 9; slot++) g.m_280509_(x + slot * 20 + 1, y + 1, x + slot * 20 + 2, y + 21, 0x80606060);
        g.m_280637_(x - 1, y - 1, 24, 24, 0xFFFFFFFF);
    }),
    CROSSHAIR((gui, g, partialTick, width, height) -> {
        g.m_280509_(width / 2 - 4, height / 2, width / 2 + 5, height / 2 + 1, 0xE0FFFFFF);
        g.m_280509_(width / 2, height / 2 - 4, width / 2 + 1, height / 2 + 5, 0xE0FFFFFF);
    }),
    BOSS_EVENT_PROGRESS,
    PLAYER_HEALTH((gui, g, partialTick, width, height) -> {
        Player player = gui.getMinecraft().f_91074_;
        if (player == null) return;
        float ratio = Math.max(0F, Math.min(1F, player.m_21223_() / Math.max(1F, player.m_21233_())));
        int x = width / 2 - 91;
        int y = height - 35;
        g.m_280509_(x, y, x + 81, y + 4, 0xA0300000);
        g.m_280509_(x, y, x + Math.round(81 * ratio), y + 4, 0xFFD02020);
    }),
    ARMOR_LEVEL, FOOD_LEVEL, AIR_LEVEL, MOUNT_HEALTH, JUMP_BAR,
    EXPERIENCE_BAR((gui, g, partialTick, width, height) -> {
        Minecraft minecraft = gui.getMinecraft();
        Player player = minecraft.f_91074_;
        if (player == null) return;
        int x = width / 2 - 91;
        int y = height - 29;
        g.m_280509_(x, y, x + 182, y + 5, 0xA0102010);
        String level = Integer.toString(player.f_36078_);
        if (player.f_36078_ > 0) g.m_280137_(minecraft.f_91062_, level, width / 2, y - 6, 0xFF80FF20);
    }),
    ITEM_NAME, SLEEP_FADE, POTION_ICONS, DEBUG_TEXT, FPS_GRAPH, RECORD_OVERLAY, TITLE_TEXT, SUBTITLES,
    SCOREBOARD, CHAT_PANEL, PLAYER_LIST;

    private final ResourceLocation id;
    private final IGuiOverlay overlay;

    /**
     * Constants made with this constructor get an overlay that draws nothing in this stub, whereas
     * in Forge each vanilla layer draws its own part of the game's HUD.
     */
    VanillaGuiOverlay() {
        this((gui, g, partialTick, width, height) -> { });
    }

    VanillaGuiOverlay(IGuiOverlay overlay) {
        this.id = new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT));
        this.overlay = overlay;
    }

    public ResourceLocation id() { return id; }

    public IGuiOverlay overlay() { return overlay; }
}
