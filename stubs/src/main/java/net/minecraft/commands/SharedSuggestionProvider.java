// Stand-in for Minecraft's SharedSuggestionProvider: only what Astral Skill Tree calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** suggest(candidates, builder): the candidates matching what was typed so far. */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        candidates.filter(candidate -> matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }
    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) { return m_82981_(candidates, builder); }
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        Stream.Builder<String> s = Stream.builder();
        candidates.forEach(s);
        return m_82981_(s.build(), builder);
    }

    /** Whether the typed text starts the candidate, or one of its parts after '_', ':', '/' or '.'. */
    static boolean matchesSubStr(String typed, String candidate) {
        if (candidate.startsWith(typed)) return true;
        for (int i = 0; i < candidate.length(); i++) {
            char c = candidate.charAt(i);
            if ((c == '_' || c == ':' || c == '/' || c == '.') && candidate.startsWith(typed, i + 1)) return true;
        }
        return false;
    }
}
