// Stand-in for Minecraft's GuiGraphics: draws fills, gradients, text, scissor areas and PNG textures onto a BufferedImage.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class GuiGraphics {
    private static final Map<String, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();

    /**
     * The image stands for the whole screen at scale 1, so guiWidth and guiHeight give its pixel
     * size, where the game divides the window size by the GUI scale.
     */
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /** guiWidth */
    public int m_280182_() { return image.getWidth(); }

    /** guiHeight */
    public int m_280206_() { return image.getHeight(); }

    /** The pose stack whose transform applies to everything drawn. */
    public PoseStack m_280168_() { return pose; }

    // ---- fills ----

    /** fill: a rectangle between the corners (x1, y1) and (x2, y2) in ARGB. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        applyState();
        g.setColor(new Color(color, true));
        g.fill(rect(x1, y1, x2, y2));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) { m_280509_(x1, y1, x2, y2, color); }

    /** fillGradient: a vertical gradient from the top color to the bottom color. */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        if ((colorTop >>> 24) == 0 && (colorBottom >>> 24) == 0) return;
        applyState();
        Rectangle2D area = rect(x1, y1, x2, y2);
        g.setPaint(new GradientPaint(0, (float) area.getMinY(), new Color(colorTop, true),
                0, (float) area.getMaxY(), new Color(colorBottom, true)));
        g.fill(area);
        g.setPaint(null);
    }

    /** renderOutline: a one-pixel frame inside the rectangle (x, y, width, height). */
    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private static Rectangle2D rect(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    // ---- scissor ----

    /** enableScissor: drawing is limited to the area (nested areas intersect) until disableScissor. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        Rectangle outer = scissors.peek();
        scissors.push(outer == null ? area : outer.intersection(area));
    }

    /** disableScissor: ends the innermost scissor area. */
    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    // ---- text ----

    /** drawString with a component; returns the x after the text. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawText(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280614_(font, text, x, y, color, shadow);
    }

    /** drawString with a split line. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawText(font, text, x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280649_(font, text, x, y, color, shadow);
    }

    /** drawString with a plain string. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawText(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
    }

    /** drawCenteredString (component): centred on x, with shadow. */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280364_(font, text.getVisualOrderText(), centerX, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        m_280653_(font, text, centerX, y, color);
    }

    /** drawCenteredString (string). */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280364_(font, FormattedCharSequence.forward(text, Style.EMPTY), centerX, y, color);
    }

    /** drawCenteredString (split line). */
    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawText(font, text, centerX - font.m_92724_(text) / 2, y, color, true);
    }

    /** drawWordWrap: the text wrapped to the width, one line every line height, no shadow. */
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            drawText(font, line, x, y, color, false);
            y += font.f_92710_;
        }
    }

    /** A tooltip box with these lines near the mouse, kept on screen. */
    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (FormattedCharSequence line : lines) width = Math.max(width, font.m_92724_(line));
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width + 4 > m_280182_()) x = Math.max(4, mouseX - 16 - width);
        if (y + height + 4 > m_280206_()) y = m_280206_() - height - 4;
        y = Math.max(4, y);
        m_280509_(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        m_280509_(x - 4, y - 3, x + width + 4, y + height + 3, 0xF0100010);
        m_280024_(x - 3, y - 3, x - 2, y + height + 3, 0x505000FF, 0x5028007F);
        m_280024_(x + width + 2, y - 3, x + width + 3, y + height + 3, 0x505000FF, 0x5028007F);
        m_280509_(x - 3, y - 3, x + width + 3, y - 2, 0x505000FF);
        m_280509_(x - 3, y + height + 2, x + width + 3, y + height + 3, 0x5028007F);
        for (int i = 0; i < lines.size(); i++) {
            drawText(font, lines.get(i), x, y, 0xFFFFFFFF, true);
            y += i == 0 ? 12 : 10;
        }
    }

    private int drawText(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        applyState();
        return font.draw(g, text, x, y, color, shadow);
    }

    // ---- textures ----

    /**
     * blit: draws the region (u, v, regionWidth, regionHeight) of a classpath PNG, whose full size counts as
     * textureWidth x textureHeight, into (x, y, width, height). A missing texture draws nothing.
     */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        BufferedImage source = texture(texture);
        // A texture that is not found draws nothing here, unlike the game, which draws its
        // missing-texture pattern in its place.
        if (source == null || width <= 0 || height <= 0) return;
        double sx = source.getWidth() / (double) textureWidth;
        double sy = source.getHeight() / (double) textureHeight;
        int sx1 = (int) Math.round(u * sx);
        int sy1 = (int) Math.round(v * sy);
        int sx2 = (int) Math.round((u + regionWidth) * sx);
        int sy2 = (int) Math.round((v + regionHeight) * sy);
        applyState();
        g.drawImage(source, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
    }

    /** The PNG at assets/<namespace>/<path> on the classpath, or null when there is none. */
    public static BufferedImage texture(ResourceLocation location) {
        // Only the classpath is read, where the game loads textures through its resource manager.
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        return TEXTURES.computeIfAbsent(path, GuiGraphics::load).orElse(null);
    }

    private static Optional<BufferedImage> load(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = GuiGraphics.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    // ---- state ----

    /** Sets the clip (scissor, in screen space) and the pose transform on the Java2D context. */
    private void applyState() {
        g.setTransform(new AffineTransform());
        Rectangle scissor = scissors.peek();
        g.setClip(scissor);
        Matrix4f m = pose.pose();
        AffineTransform transform = new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31());
        g.setTransform(transform);
        boolean rotated = Math.abs(m.m01()) > 1.0E-4 || Math.abs(m.m10()) > 1.0E-4;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                rotated ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /** Finishes drawing; the image keeps what was drawn. */
    public void close() {
        g.dispose();
    }
}
