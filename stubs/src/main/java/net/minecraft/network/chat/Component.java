// Stand-in for Minecraft's Component: only what Astral Skill Tree calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.util.FormattedCharSequence;

/** Chat text: literal or translated content, a style, and appended siblings. */
public interface Component {
    /** The text with translations resolved in the current language, without styles. */
    String getString();

    /** copy(): a mutable copy with the same content, style and siblings. */
    MutableComponent m_6881_();
    default MutableComponent copy() { return m_6881_(); }

    Style getStyle();
    List<Component> getSiblings();

    /** Visits the resolved text as runs of (style, text), styles merged from the parents. */
    void visit(BiConsumer<Style, String> sink, Style parent);
    default void visit(BiConsumer<Style, String> sink) { visit(sink, Style.EMPTY); }

    /** The styled text as one drawable line. */
    default FormattedCharSequence getVisualOrderText() { return sink -> visit(sink); }

    /** Styled runs collected in a list, for the host. */
    default List<java.util.Map.Entry<Style, String>> styledRuns() {
        List<java.util.Map.Entry<Style, String>> runs = new ArrayList<>();
        visit((style, text) -> runs.add(java.util.Map.entry(style, text)));
        return runs;
    }

    /** literal(text) */
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    /** translatable(key) */
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    /** empty() */
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }
    static MutableComponent empty() { return m_237119_(); }
}
