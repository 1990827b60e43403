// Stand-in for Minecraft's MutableComponent: only what Astral Skill Tree calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** The one Component implementation: a literal text or a translation key with arguments. */
public class MutableComponent implements Component {
    private final String literal;          // null for a translatable component
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal; this.key = key; this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text, null, new Object[0]); }
    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(null, key, args == null ? new Object[0] : args); }

    public String getKey() { return key; }
    public String getLiteral() { return literal; }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    /** append(component) */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(Component sibling) { return m_7220_(sibling); }
    /** append(text) */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }
    public MutableComponent append(String text) { return m_130946_(text); }

    /** withStyle(format) */
    public MutableComponent m_130940_(ChatFormatting format) { style = style.applyFormat(format); return this; }
    public MutableComponent withStyle(ChatFormatting format) { return m_130940_(format); }
    /** withStyle(formats...) */
    public MutableComponent m_130944_(ChatFormatting... formats) { style = style.applyFormats(formats); return this; }
    public MutableComponent withStyle(ChatFormatting... formats) { return m_130944_(formats); }
    public MutableComponent withStyle(Style applied) { style = applied.applyTo(style); return this; }
    public MutableComponent withColor(int rgb) { style = style.withColor(rgb); return this; }

    @Override public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args.clone());
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder();
        visit((s, text) -> b.append(text), Style.EMPTY);
        return b.toString();
    }

    @Override public void visit(BiConsumer<Style, String> sink, Style parent) {
        Style effective = style.applyTo(parent);
        if (literal != null) {
            if (!literal.isEmpty()) sink.accept(effective, literal);
        } else {
            visitTranslation(sink, effective);
        }
        for (Component sibling : siblings) sibling.visit(sink, effective);
    }

    /** Fills %s, %n$s and %% of the translated format with the arguments; components keep their styles. */
    private void visitTranslation(BiConsumer<Style, String> sink, Style effective) {
        String format = Language.getInstance().getOrDefault(key);
        int next = 0;
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) { plain.append(c); continue; }
            char d = format.charAt(i + 1);
            if (d == '%') { plain.append('%'); i++; continue; }
            int index = -1, end = -1;
            // %d is filled like %s in this stub. Minecraft accepts only s after %, and any other
            // letter makes the whole format show unformatted.
            if (d == 's' || d == 'd') { index = next++; end = i + 1; }
            else {
                int j = i + 1;
                while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
                if (j > i + 1 && (format.startsWith("$s", j) || format.startsWith("$d", j))) {
                    index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                    end = j + 1;
                }
            }
            if (index < 0) { plain.append(c); continue; }
            if (plain.length() > 0) { sink.accept(effective, plain.toString()); plain.setLength(0); }
            // An index past the arguments writes nothing here and the rest still renders.
            // Minecraft fails the format instead and shows the raw translated string.
            if (index < args.length) {
                Object arg = args[index];
                if (arg instanceof Component component) component.visit(sink, effective);
                else { String text = String.valueOf(arg); if (!text.isEmpty()) sink.accept(effective, text); }
            }
            i = end;
        }
        if (plain.length() > 0) sink.accept(effective, plain.toString());
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(literal, m.literal) && Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() { return getString(); }
}
