/*
 * Builds a fixed English label for a key mapping whatever the game language, optionally prefixed
 * by a modifier such as "SHIFT+K". name() checks, in order, unbound, mouse, scancode, letter and
 * digit ranges, function keys, keypad digits and a table of named keys. Anything left is derived
 * from the key's m_84874_ string.
 */
package com.example.astralskilltree.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

public final class EnglishKeyLabel {
    private EnglishKeyLabel(){}

    /**
     * A null or NONE modifier leaves the bare key name.
     */
    public static Component of(KeyMapping mapping){String text=name(mapping.getKey());KeyModifier modifier=mapping.getKeyModifier();if(modifier!=null&&modifier!=KeyModifier.NONE)text=modifier.name()+"+"+text;return Component.m_237113_(text);}    

    /**
     * Mouse buttons are shown one-based, so code 0 becomes "MOUSE 1". GLFW letter and digit codes
     * equal their ASCII characters, so GLFW_KEY_A (65) casts to 'A'. F keys and keypad digits are
     * offsets from F1 and KP_0, so F1+4 gives "F5" and KP_0+3 gives "NUM 3".
     */
    private static String name(InputConstants.Key key){int code=key.m_84873_();if(code==-1)return "UNBOUND";if(key.m_84868_()==InputConstants.Type.MOUSE)return "MOUSE "+(code+1);if(key.m_84868_()==InputConstants.Type.SCANCODE)return "SCAN "+code;if(code>=GLFW.GLFW_KEY_A&&code<=GLFW.GLFW_KEY_Z)return Character.toString((char)code);if(code>=GLFW.GLFW_KEY_0&&code<=GLFW.GLFW_KEY_9)return Character.toString((char)code);if(code>=GLFW.GLFW_KEY_F1&&code<=GLFW.GLFW_KEY_F25)return "F"+(code-GLFW.GLFW_KEY_F1+1);if(code>=GLFW.GLFW_KEY_KP_0&&code<=GLFW.GLFW_KEY_KP_9)return "NUM "+(code-GLFW.GLFW_KEY_KP_0);return switch(code){case GLFW.GLFW_KEY_SPACE->"SPACE";case GLFW.GLFW_KEY_ESCAPE->"ESC";case GLFW.GLFW_KEY_ENTER->"ENTER";case GLFW.GLFW_KEY_TAB->"TAB";case GLFW.GLFW_KEY_BACKSPACE->"BACKSPACE";case GLFW.GLFW_KEY_INSERT->"INSERT";case GLFW.GLFW_KEY_DELETE->"DELETE";case GLFW.GLFW_KEY_RIGHT->"RIGHT";case GLFW.GLFW_KEY_LEFT->"LEFT";case GLFW.GLFW_KEY_DOWN->"DOWN";case GLFW.GLFW_KEY_UP->"UP";case GLFW.GLFW_KEY_PAGE_UP->"PAGE UP";case GLFW.GLFW_KEY_PAGE_DOWN->"PAGE DOWN";case GLFW.GLFW_KEY_HOME->"HOME";case GLFW.GLFW_KEY_END->"END";case GLFW.GLFW_KEY_CAPS_LOCK->"CAPS LOCK";case GLFW.GLFW_KEY_SCROLL_LOCK->"SCROLL LOCK";case GLFW.GLFW_KEY_NUM_LOCK->"NUM LOCK";case GLFW.GLFW_KEY_PRINT_SCREEN->"PRINT SCREEN";case GLFW.GLFW_KEY_PAUSE->"PAUSE";case GLFW.GLFW_KEY_LEFT_SHIFT->"LEFT SHIFT";case GLFW.GLFW_KEY_LEFT_CONTROL->"LEFT CTRL";case GLFW.GLFW_KEY_LEFT_ALT->"LEFT ALT";case GLFW.GLFW_KEY_LEFT_SUPER->"LEFT SUPER";case GLFW.GLFW_KEY_RIGHT_SHIFT->"RIGHT SHIFT";case GLFW.GLFW_KEY_RIGHT_CONTROL->"RIGHT CTRL";case GLFW.GLFW_KEY_RIGHT_ALT->"RIGHT ALT";case GLFW.GLFW_KEY_RIGHT_SUPER->"RIGHT SUPER";case GLFW.GLFW_KEY_MENU->"MENU";case GLFW.GLFW_KEY_APOSTROPHE->"'";case GLFW.GLFW_KEY_COMMA->",";case GLFW.GLFW_KEY_MINUS->"-";case GLFW.GLFW_KEY_PERIOD->".";case GLFW.GLFW_KEY_SLASH->"/";case GLFW.GLFW_KEY_SEMICOLON->";";case GLFW.GLFW_KEY_EQUAL->"=";case GLFW.GLFW_KEY_LEFT_BRACKET->"[";case GLFW.GLFW_KEY_BACKSLASH->"\\";case GLFW.GLFW_KEY_RIGHT_BRACKET->"]";case GLFW.GLFW_KEY_GRAVE_ACCENT->"`";case GLFW.GLFW_KEY_KP_DECIMAL->"NUM .";case GLFW.GLFW_KEY_KP_DIVIDE->"NUM /";case GLFW.GLFW_KEY_KP_MULTIPLY->"NUM *";case GLFW.GLFW_KEY_KP_SUBTRACT->"NUM -";case GLFW.GLFW_KEY_KP_ADD->"NUM +";case GLFW.GLFW_KEY_KP_ENTER->"NUM ENTER";case GLFW.GLFW_KEY_KP_EQUAL->"NUM =";default->fallback(key.m_84874_());};}
    /**
     * Keeps the text after the last dot, turns underscores into spaces and upper-cases it.
     * "key.keyboard.world_1" becomes "WORLD 1". Locale.ROOT keeps the result the same under any
     * default locale.
     */
    private static String fallback(String raw){int dot=raw.lastIndexOf('.');String name=dot>=0?raw.substring(dot+1):raw;return name.replace('_',' ').toUpperCase(Locale.ROOT);}    
}
