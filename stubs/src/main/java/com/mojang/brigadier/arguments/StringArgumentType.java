// Stand-in for brigadier's StringArgumentType: only what Astral Skill Tree calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    /**
     * Brigadier also has QUOTABLE_PHRASE; quoted strings are not supported here.
     */
    public enum StringType { SINGLE_WORD, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) { this.type = type; }

    /** One word of letters, digits and _ - . + */
    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }

    /** The rest of the input. */
    public static StringArgumentType greedyString() { return new StringArgumentType(StringType.GREEDY_PHRASE); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public StringType getType() { return type; }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        if (type == StringType.GREEDY_PHRASE) {
            String text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return text;
        }
        String word = reader.readUnquotedString();
        // Brigadier returns the empty word here instead of throwing.
        if (word.isEmpty()) throw CommandSyntaxException.at("Expected string", reader);
        return word;
    }
}
