// Stand-in for Minecraft's client: player, level, screen, font, options, window, HUD layers, and the host's input and frames.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    /** How far the crosshair reaches to pick an entity, in blocks. */
    public static final double ENTITY_REACH = 3.0;
    private static Minecraft instance;

    /** player: the server's player itself (one process). */
    public Player f_91074_;
    /** level: that player's level. */
    public Level f_91073_;
    /** screen: the open screen, or null in play. */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_;
    /** options */
    public final Options f_91066_;
    /** crosshairPickEntity: the entity under the crosshair, or null. */
    public Entity f_91076_;

    private final Path gameDir;
    private final Window window = new Window(960, 540);
    private final LanguageManager languageManager;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Map.Entry<ResourceLocation, IGuiOverlay>> overlays = new ArrayList<>();
    private final ForgeGui gui;
    private final Set<MinecraftServer> followedServers = Collections.newSetFromMap(new WeakHashMap<>());
    private double mouseX;
    private double mouseY;
    private int heldButton = -1;
    private long clientTicks;
    private float[] cameraAngles = new float[3];

    /** The client of this process; made (with no game directory) on first use when the host made none. */
    public static synchronized Minecraft m_91087_() {
        // Makes a client when none exists; Minecraft.getInstance only returns the one made at
        // startup, and null before it.
        if (instance == null) new Minecraft(null);
        return instance;
    }

    /**
     * Makes the client (and the instance m_91087_ returns): reads options.txt from the game directory and applies
     * its language (a null directory: no file, the current language is left alone), and posts RegisterKeyMappingsEvent and RegisterGuiOverlaysEvent on the loaded mods' buses
     * (so make it after ModLoader.load; make a new one after loading again).
     */
    public Minecraft(Path gameDir) {
        synchronized (Minecraft.class) { instance = this; }
        this.gameDir = gameDir;
        this.f_91062_ = new Font();
        this.f_91066_ = new Options(gameDir);
        this.languageManager = new LanguageManager(f_91066_.f_92075_);
        this.gui = new ForgeGui(this);
        if (gameDir != null) Language.setCurrent(languageManager.m_264236_());
        registerModContent();
    }

    private void registerModContent() {
        RegisterGuiOverlaysEvent overlayEvent = new RegisterGuiOverlaysEvent(overlays, "minecraft");
        ModLoader.postModEvent(new RegisterKeyMappingsEvent(f_91066_));
        ModLoader.postModEvent(overlayEvent);
        f_91066_.applySavedKeys();
    }

    public Path gameDir() { return gameDir; }

    // ---- the game's own calls ----

    /** setScreen: closes the old screen; a new one releases the keys, is sized to the window and initialised. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) old.removed();
        // A null screen stays null here; Minecraft opens the title screen instead when there is no
        // level, or the death screen for a dying player.
        f_91080_ = screen;
        heldButton = -1;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    public void setScreen(Screen screen) { m_91152_(screen); }

    /** getLanguageManager */
    public LanguageManager m_91102_() { return languageManager; }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** reloadResourcePacks: the language chosen in the LanguageManager becomes the current one. */
    public CompletableFuture<Void> m_91391_() {
        try {
            // Only switches the language, finished at once; Minecraft reloads every resource pack
            // asynchronously.
            Language.setCurrent(languageManager.m_264236_());
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** Runs the task on the client thread at the start of the next tick or frame. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // ---- host: joining, ticks, frames ----

    /**
     * The client player joins: it is the server's player, in its level; posts ClientPlayerNetworkEvent.LoggingIn.
     * When the server later replaces that player object (respawn, return from the End), the client follows it.
     */
    public void login(ServerPlayer player) {
        setPlayer(player);
        if (player.server != null && followedServers.add(player.server)) {
            player.server.addPlayerReplacedListener((old, fresh) -> {
                if (f_91074_ == old) setPlayer(fresh);
            });
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** Follows a new player object for the same user (respawn, return from the End) without a login. */
    public void setPlayer(ServerPlayer player) {
        f_91074_ = player;
        f_91073_ = player == null ? null : player.level();
        f_91076_ = null;
    }

    /** The client leaves: posts ClientPlayerNetworkEvent.LoggingOut, closes any screen, forgets player and level. */
    public void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        m_91152_(null);
        f_91074_ = null;
        f_91073_ = null;
        f_91076_ = null;
        KeyMapping.releaseAll();
    }

    /** One client tick: queued tasks and packets, ClientTickEvent START, screen tick, crosshair pick, END. */
    public void tick() {
        runTasks();
        SimpleChannel.processClientbound();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) f_91073_ = f_91074_.level();
        if (f_91080_ != null) f_91080_.tick();
        pick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        clientTicks++;
    }

    /**
     * Draws a frame at the GUI-scaled window size: posts ViewportEvent.ComputeCameraAngles, draws an empty scene,
     * the HUD layers (unless hide-GUI is on) and then the open screen; prints the client particles added since the last frame.
     */
    public BufferedImage render() {
        runTasks();
        float partialTick = 0.0F;
        computeCameraAngles(partialTick);

        int width = window.m_85445_();
        int height = window.m_85446_();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        try {
            graphics.m_280024_(0, 0, width, height, 0xFF7BA4FF, 0xFFC3D6FF);
            if (f_91073_ != null) pick();
            if (!f_91066_.f_92062_ && f_91074_ != null) {
                for (Map.Entry<ResourceLocation, IGuiOverlay> layer : overlays) {
                    layer.getValue().render(gui, graphics, partialTick, width, height);
                }
            }
            if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
        } finally {
            graphics.close();
        }
        if (f_91073_ != null) f_91073_.printClientParticles();
        return image;
    }

    /** Draws a frame and writes it as a PNG file. */
    public void screenshot(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(render(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The camera part of a frame without drawing: posts ViewportEvent.ComputeCameraAngles with the player's yaw and
     * pitch (roll 0) and returns the yaw, pitch and roll its listeners leave.
     */
    public float[] computeCameraAngles(float partialTick) {
        float yaw = f_91074_ == null ? 0.0F : f_91074_.m_146908_();
        float pitch = f_91074_ == null ? 0.0F : f_91074_.m_146909_();
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick, yaw, pitch, 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        cameraAngles = new float[] {angles.getYaw(), angles.getPitch(), angles.getRoll()};
        return cameraAngles.clone();
    }

    /** The yaw, pitch and roll the last frame's ViewportEvent.ComputeCameraAngles listeners left. */
    public float[] cameraAngles() { return cameraAngles.clone(); }

    /** Sets the GUI-scaled window size; an open screen is laid out again. */
    public void resize(int width, int height) {
        window.setGuiScaledSize(width, height);
        if (f_91080_ != null) f_91080_.init(this, width, height);
    }

    /** The entity the crosshair rests on: the nearest whose box the look ray meets within reach, before any block. */
    private void pick() {
        f_91076_ = null;
        if (f_91074_ == null || f_91073_ == null) return;
        Vec3 eye = f_91074_.m_146892_();
        Vec3 look = f_91074_.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(ENTITY_REACH));
        double limit = ENTITY_REACH;
        HitResult block = f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, f_91074_));
        if (block.m_6662_() != HitResult.Type.MISS) limit = Math.min(limit, block.m_82450_().m_82554_(eye));
        AABB search = f_91074_.m_20191_().m_82369_(look.m_82490_(ENTITY_REACH)).m_82400_(1.0);
        Player self = f_91074_;
        // Any entity but the player counts; Minecraft skips spectators and entities that are not
        // pickable, and grows each box by its pick radius.
        for (Entity entity : f_91073_.m_6443_(Entity.class, search, candidate -> candidate != self)) {
            double distance = rayDistance(entity.m_20191_(), eye, look);
            if (distance >= 0 && distance <= limit) {
                limit = distance;
                f_91076_ = entity;
            }
        }
    }

    /** Distance along the ray to the box, 0 from inside, -1 when the ray misses it. */
    private static double rayDistance(AABB box, Vec3 origin, Vec3 direction) {
        double[] o = {origin.f_82479_, origin.f_82480_, origin.f_82481_};
        double[] d = {direction.f_82479_, direction.f_82480_, direction.f_82481_};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double near = 0.0;
        double far = Double.POSITIVE_INFINITY;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(d[axis]) < 1.0E-9) {
                if (o[axis] < min[axis] || o[axis] > max[axis]) return -1;
                continue;
            }
            double t1 = (min[axis] - o[axis]) / d[axis];
            double t2 = (max[axis] - o[axis]) / d[axis];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return -1;
        }
        return near;
    }

    // ---- host: keyboard ----

    /** The GLFW modifier bits of the held Shift, Ctrl and Alt keys. */
    public static int modifiers() {
        int bits = 0;
        if (InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT)) bits |= GLFW.GLFW_MOD_SHIFT;
        if (InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL)) bits |= GLFW.GLFW_MOD_CONTROL;
        if (InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) bits |= GLFW.GLFW_MOD_ALT;
        return bits;
    }

    /**
     * A key goes down. With a screen open the screen gets it; in play Escape opens the pause menu, F1 toggles
     * hide-GUI, and the key mappings bound to the key go down and count a click.
     */
    public void keyDown(int keyCode) {
        InputConstants.setKeyDown(keyCode, true);
        if (f_91080_ != null) {
            f_91080_.m_7933_(keyCode, 0, modifiers());
            return;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_91152_(new PauseScreen(true));
            return;
        }
        if (keyCode == GLFW.GLFW_KEY_F1) f_91066_.f_92062_ = !f_91066_.f_92062_;
        InputConstants.Key key = InputConstants.getKey(keyCode, 0);
        KeyMapping.set(key, true);
        KeyMapping.click(key);
    }

    /** A key comes up: its mappings are released; an open screen gets the release. */
    public void keyUp(int keyCode) {
        InputConstants.setKeyDown(keyCode, false);
        KeyMapping.set(InputConstants.getKey(keyCode, 0), false);
        if (f_91080_ != null) f_91080_.keyReleased(keyCode, 0, modifiers());
    }

    /** Types text into the open screen, one character at a time. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            if (f_91080_ != null) f_91080_.charTyped(c, modifiers());
        }
    }

    // ---- host: mouse (GUI-scaled coordinates) ----

    /** The mouse moves; with a button held over a screen, the screen gets a drag. */
    public void mouseMove(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (heldButton >= 0 && f_91080_ != null) f_91080_.m_7979_(x, y, heldButton, dx, dy);
    }

    /** A mouse button goes down at (x, y): to the screen if open, else to the mappings bound to that button. */
    public void mouseDown(double x, double y, int button) {
        mouseMove(x, y);
        heldButton = button;
        if (f_91080_ != null) {
            f_91080_.m_6375_(x, y, button);
        } else {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
    }

    /** A mouse button comes up at (x, y). */
    public void mouseUp(double x, double y, int button) {
        mouseMove(x, y);
        heldButton = -1;
        KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), false);
        if (f_91080_ != null) f_91080_.m_6348_(x, y, button);
    }

    /** Press and release at one point. */
    public void click(double x, double y, int button) {
        mouseDown(x, y, button);
        mouseUp(x, y, button);
    }

    /** Press at the start, move to the end in small steps (each a drag), release at the end. */
    public void drag(double x1, double y1, double x2, double y2, int button) {
        mouseDown(x1, y1, button);
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 4.0));
        for (int i = 1; i <= steps; i++) mouseMove(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        mouseUp(x2, y2, button);
    }

    /** The wheel turns at (x, y); above zero scrolls up. */
    public void scroll(double x, double y, double amount) {
        mouseMove(x, y);
        if (f_91080_ != null) f_91080_.m_6050_(x, y, amount);
    }
}
