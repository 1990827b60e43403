// Stand-in for brigadier's Suggestion: a text offered from a position of the input.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() { return text; }
    public int getStart() { return start; }
}
