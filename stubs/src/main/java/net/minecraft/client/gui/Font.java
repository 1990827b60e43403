// Stand-in for Minecraft's Font: measures, word-wraps and draws styled text with a Java2D font (DejaVu Sans), 9 px lines.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Minecraft's line height: glyphs 8 px tall and one pixel between lines. */
    public static final int LINE_HEIGHT = 9;
    /** The baseline lies this far below the top of a line. */
    private static final int BASELINE = 7;
    private static final float SIZE = 9.6F;
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    /** lineHeight */
    public final int f_92710_ = LINE_HEIGHT;
    public final int lineHeight = LINE_HEIGHT;

    private final java.awt.Font regular;
    private final java.awt.Font italic;
    private final java.awt.Font fallback;
    private final Map<Long, Integer> advances = new ConcurrentHashMap<>();

    public Font() {
        // DejaVu Sans at this size has 7 px capitals and about the glyph widths of Minecraft's font.
        this.regular = new java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 1).deriveFont(SIZE);
        this.italic = regular.deriveFont(java.awt.Font.ITALIC);
        this.fallback = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 1).deriveFont(SIZE);
    }

    // ---- measuring: every glyph advances a whole number of pixels, one more when bold ----

    private java.awt.Font awtFont(int codePoint, Style style) {
        java.awt.Font font = style.isItalic() ? italic : regular;
        return font.canDisplay(codePoint) ? font : fallback;
    }

    private int advance(int codePoint, Style style) {
        long key = (long) codePoint << 2 | (style.isBold() ? 1 : 0) | (style.isItalic() ? 2 : 0);
        return advances.computeIfAbsent(key, k -> {
            String glyph = new String(Character.toChars(codePoint));
            Rectangle2D bounds = awtFont(codePoint, style).getStringBounds(glyph, CONTEXT);
            // Each advance is the Java2D glyph width rounded to whole pixels (at least 1, a space
            // at least 3), so widths can differ from Minecraft's own glyph widths.
            return Math.max(codePoint == ' ' ? 3 : 1, (int) Math.round(bounds.getWidth())) + (style.isBold() ? 1 : 0);
        });
    }

    private int width(String text, Style style) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            width += advance(codePoint, style);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    /** width of a plain string */
    public int m_92895_(String text) {
        return text == null ? 0 : width(text, Style.EMPTY);
    }

    /** width of a component's styled text in the current language */
    public int m_92852_(Component text) {
        return m_92724_(text.getVisualOrderText());
    }

    public int width(Component text) { return m_92852_(text); }

    /** width of a split line */
    public int m_92724_(FormattedCharSequence line) {
        int[] width = {0};
        line.accept((style, text) -> width[0] += width(text, style));
        return width[0];
    }

    /** The longest leading part of a plain string that fits into the width (possibly empty). */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            width += advance(codePoint, Style.EMPTY);
            if (width > maxWidth) break;
            i += Character.charCount(codePoint);
        }
        return text.substring(0, i);
    }

    // ---- word wrap ----

    /** split: the styled text in lines no wider than maxWidth, broken at spaces (inside a word only when it is too long). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        StyledText styled = StyledText.of(text.getVisualOrderText());
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int[] range : wrap(styled, maxWidth)) lines.add(styled.slice(range[0], range[1]));
        return lines;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) { return m_92923_(text, maxWidth); }

    private List<int[]> wrap(StyledText styled, int maxWidth) {
        String text = styled.text;
        int limit = Math.max(1, maxWidth);
        List<int[]> lines = new ArrayList<>();
        int lineStart = 0;
        int lineWidth = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.add(new int[] {lineStart, i});
                lineStart = i + 1;
                lineWidth = 0;
                lastSpace = -1;
                i++;
                continue;
            }
            int codePoint = text.codePointAt(i);
            int next = i + Character.charCount(codePoint);
            int glyph = advance(codePoint, styled.styles[i]);
            if (c == ' ') lastSpace = i;
            if (lineWidth + glyph > limit && c != ' ') {
                if (lastSpace > lineStart) {
                    lines.add(new int[] {lineStart, trimEnd(text, lineStart, lastSpace)});
                    lineStart = lastSpace + 1;
                } else if (i > lineStart) {
                    lines.add(new int[] {lineStart, i});
                    lineStart = i;
                }
                lastSpace = -1;
                lineWidth = styled.width(this, lineStart, i);
            }
            lineWidth += glyph;
            i = next;
        }
        lines.add(new int[] {lineStart, text.length()});
        return lines;
    }

    private static int trimEnd(String text, int start, int end) {
        while (end > start && text.charAt(end - 1) == ' ') end--;
        return end;
    }

    // ---- drawing (GuiGraphics sets the transform and clip first) ----

    /** Draws a plain string with its top-left corner at (x, y); returns the x after it. */
    public int draw(Graphics2D g, String text, float x, float y, int color, boolean shadow) {
        return draw(g, FormattedCharSequence.forward(text == null ? "" : text, Style.EMPTY), x, y, color, shadow);
    }

    /** Draws styled text (style colors replace the color's RGB); returns the x after it as Minecraft does. */
    public int draw(Graphics2D g, FormattedCharSequence line, float x, float y, int color, boolean shadow) {
        int argb = adjustColor(color);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        if (shadow) drawRuns(g, line, x + 1, y + 1, argb, true);
        float end = drawRuns(g, line, x, y, argb, false);
        return (int) end + (shadow ? 1 : 0);
    }

    private float drawRuns(Graphics2D g, FormattedCharSequence line, float x, float y, int argb, boolean shadow) {
        float[] cursor = {x};
        line.accept((style, text) -> {
            int color = style.getColor() == null ? argb : argb & 0xFF000000 | style.getColor();
            if (shadow) color = (color & 0xFCFCFC) >> 2 | color & 0xFF000000;
            g.setColor(new Color(color, true));
            float start = cursor[0];
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                String glyph = new String(Character.toChars(codePoint));
                g.setFont(awtFont(codePoint, style));
                g.drawString(glyph, cursor[0], y + BASELINE);
                if (style.isBold()) g.drawString(glyph, cursor[0] + 1, y + BASELINE);
                cursor[0] += advance(codePoint, style);
                i += Character.charCount(codePoint);
            }
            if (style.isUnderlined()) g.fill(new Rectangle2D.Float(start, y + 8, cursor[0] - start, 1));
            if (style.isStrikethrough()) g.fill(new Rectangle2D.Float(start, y + 3.5F, cursor[0] - start, 1));
        });
        return cursor[0];
    }

    /** Minecraft draws a color whose alpha bits are (almost) zero as opaque. */
    public static int adjustColor(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    /** Styled text flattened to a string with one style per char. */
    private static final class StyledText {
        private final String text;
        private final Style[] styles;

        private StyledText(String text, Style[] styles) {
            this.text = text;
            this.styles = styles;
        }

        static StyledText of(FormattedCharSequence sequence) {
            StringBuilder text = new StringBuilder();
            List<Style> styles = new ArrayList<>();
            sequence.accept((style, run) -> {
                text.append(run);
                for (int i = 0; i < run.length(); i++) styles.add(style);
            });
            return new StyledText(text.toString(), styles.toArray(new Style[0]));
        }

        int width(Font font, int from, int to) {
            int width = 0;
            for (int i = from; i < to; ) {
                int codePoint = text.codePointAt(i);
                width += font.advance(codePoint, styles[i]);
                i += Character.charCount(codePoint);
            }
            return width;
        }

        FormattedCharSequence slice(int from, int to) {
            List<FormattedCharSequence> parts = new ArrayList<>();
            int runStart = from;
            for (int i = from + 1; i <= to; i++) {
                if (i == to || !styles[i].equals(styles[runStart])) {
                    parts.add(FormattedCharSequence.forward(text.substring(runStart, i), styles[runStart]));
                    runStart = i;
                }
            }
            return FormattedCharSequence.composite(parts);
        }
    }
}
