// Stand-in for Minecraft's FormattedCharSequence: styled text ready to draw.
package net.minecraft.util;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Style;

/** A line of styled text, visited as runs of (style, text) in reading order. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> {};

    /**
     * Visits whole runs here; the game visits one code point at a time.
     */
    void accept(BiConsumer<Style, String> sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> { if (!text.isEmpty()) sink.accept(style, text); };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = List.copyOf(parts);
        return sink -> copy.forEach(part -> part.accept(sink));
    }

    static FormattedCharSequence composite(FormattedCharSequence... parts) { return composite(List.of(parts)); }

    /** The plain text, without styles. */
    default String getText() {
        StringBuilder b = new StringBuilder();
        accept((style, text) -> b.append(text));
        return b.toString();
    }
}
