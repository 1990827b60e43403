// Stand-in for brigadier's Message: the text of a command error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
