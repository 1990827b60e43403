// Stand-in for Mojang's InputConstants: key identities (type, code, name) and the keys the host holds down.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    private static final Map<String, Integer> CODES_BY_NAME = new HashMap<>();
    private static final Set<Integer> PRESSED = new HashSet<>();

    static {
        for (int c = GLFW.GLFW_KEY_A; c <= GLFW.GLFW_KEY_Z; c++) name(c, String.valueOf((char) Character.toLowerCase(c)));
        for (int c = GLFW.GLFW_KEY_0; c <= GLFW.GLFW_KEY_9; c++) name(c, String.valueOf((char) c));
        for (int c = GLFW.GLFW_KEY_F1; c <= GLFW.GLFW_KEY_F25; c++) name(c, "f" + (c - GLFW.GLFW_KEY_F1 + 1));
        for (int c = GLFW.GLFW_KEY_KP_0; c <= GLFW.GLFW_KEY_KP_9; c++) name(c, "keypad." + (c - GLFW.GLFW_KEY_KP_0));
        name(GLFW.GLFW_KEY_SPACE, "space"); name(GLFW.GLFW_KEY_ESCAPE, "escape"); name(GLFW.GLFW_KEY_ENTER, "enter");
        name(GLFW.GLFW_KEY_TAB, "tab"); name(GLFW.GLFW_KEY_BACKSPACE, "backspace"); name(GLFW.GLFW_KEY_INSERT, "insert");
        name(GLFW.GLFW_KEY_DELETE, "delete"); name(GLFW.GLFW_KEY_RIGHT, "right"); name(GLFW.GLFW_KEY_LEFT, "left");
        name(GLFW.GLFW_KEY_DOWN, "down"); name(GLFW.GLFW_KEY_UP, "up"); name(GLFW.GLFW_KEY_PAGE_UP, "page.up");
        name(GLFW.GLFW_KEY_PAGE_DOWN, "page.down"); name(GLFW.GLFW_KEY_HOME, "home"); name(GLFW.GLFW_KEY_END, "end");
        name(GLFW.GLFW_KEY_CAPS_LOCK, "caps.lock"); name(GLFW.GLFW_KEY_SCROLL_LOCK, "scroll.lock");
        name(GLFW.GLFW_KEY_NUM_LOCK, "num.lock"); name(GLFW.GLFW_KEY_PRINT_SCREEN, "print.screen");
        name(GLFW.GLFW_KEY_PAUSE, "pause"); name(GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift");
        name(GLFW.GLFW_KEY_LEFT_CONTROL, "left.control"); name(GLFW.GLFW_KEY_LEFT_ALT, "left.alt");
        name(GLFW.GLFW_KEY_LEFT_SUPER, "left.win"); name(GLFW.GLFW_KEY_RIGHT_SHIFT, "right.shift");
        name(GLFW.GLFW_KEY_RIGHT_CONTROL, "right.control"); name(GLFW.GLFW_KEY_RIGHT_ALT, "right.alt");
        name(GLFW.GLFW_KEY_RIGHT_SUPER, "right.win"); name(GLFW.GLFW_KEY_MENU, "menu");
        name(GLFW.GLFW_KEY_APOSTROPHE, "apostrophe"); name(GLFW.GLFW_KEY_COMMA, "comma"); name(GLFW.GLFW_KEY_MINUS, "minus");
        name(GLFW.GLFW_KEY_PERIOD, "period"); name(GLFW.GLFW_KEY_SLASH, "slash"); name(GLFW.GLFW_KEY_SEMICOLON, "semicolon");
        name(GLFW.GLFW_KEY_EQUAL, "equal"); name(GLFW.GLFW_KEY_LEFT_BRACKET, "left.bracket");
        name(GLFW.GLFW_KEY_BACKSLASH, "backslash"); name(GLFW.GLFW_KEY_RIGHT_BRACKET, "right.bracket");
        name(GLFW.GLFW_KEY_GRAVE_ACCENT, "grave.accent"); name(GLFW.GLFW_KEY_KP_ENTER, "keypad.enter");
        name(GLFW.GLFW_KEY_KP_ADD, "keypad.add"); name(GLFW.GLFW_KEY_KP_SUBTRACT, "keypad.subtract");
        name(GLFW.GLFW_KEY_KP_MULTIPLY, "keypad.multiply"); name(GLFW.GLFW_KEY_KP_DIVIDE, "keypad.divide");
        name(GLFW.GLFW_KEY_KP_DECIMAL, "keypad.decimal"); name(GLFW.GLFW_KEY_KP_EQUAL, "keypad.equal");
    }

    private static void name(int code, String shortName) {
        KEY_NAMES.put(code, shortName);
        CODES_BY_NAME.put(shortName, code);
    }

    /** The unbound key. */
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    private InputConstants() {}

    /** The key for a keyboard key code (scan code used only when the key code is unknown). */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN && scanCode >= 0 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** The key with a translation name such as {@code key.keyboard.k} or {@code key.mouse.left}. */
    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            for (Key key : type.keys.values()) if (key.name.equals(name)) return key;
        }
        if (name.startsWith("key.keyboard.")) {
            Integer code = CODES_BY_NAME.get(name.substring("key.keyboard.".length()));
            if (code != null) return Type.KEYSYM.getOrCreate(code);
        }
        if (name.startsWith("key.mouse.")) {
            String rest = name.substring("key.mouse.".length());
            int button = switch (rest) { case "left" -> 0; case "right" -> 1; case "middle" -> 2; default -> parse(rest) - 1; };
            if (button >= 0) return Type.MOUSE.getOrCreate(button);
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    private static int parse(String text) {
        try { return Integer.parseInt(text); } catch (NumberFormatException e) { return -1; }
    }

    /** Host helper: the GLFW code for a short key name ("k", "escape", "left.shift", "f3") or a full name; -1 when unknown. */
    public static int keyCode(String name) {
        String n = name.toLowerCase(Locale.ROOT).trim();
        if (n.startsWith("key.keyboard.")) n = n.substring("key.keyboard.".length());
        n = switch (n) { case "esc" -> "escape"; case "return" -> "enter"; case "shift" -> "left.shift";
            case "ctrl", "control" -> "left.control"; case "alt" -> "left.alt"; default -> n.replace('_', '.'); };
        Integer code = CODES_BY_NAME.get(n);
        return code == null ? GLFW.GLFW_KEY_UNKNOWN : code;
    }

    /**
     * Unlike Minecraft's isKeyDown, which takes a window handle and asks GLFW for the key state,
     * this stub takes only a key code and reads the set that setKeyDown fills, so a key counts as
     * down only after the host records it.
     */
    public static boolean isKeyDown(int keyCode) {
        synchronized (PRESSED) { return PRESSED.contains(keyCode); }
    }

    /** Host side: records a keyboard key as held or released. */
    public static void setKeyDown(int keyCode, boolean down) {
        synchronized (PRESSED) { if (down) PRESSED.add(keyCode); else PRESSED.remove(keyCode); }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        /** The key of this type with the given code, made once and shared. */
        public synchronized Key getOrCreate(int code) {
            Key key = keys.get(code);
            if (key == null) {
                String name = keyName(code);
                key = keys.computeIfAbsent(code, c -> new Key(name, this, c));
            }
            return key;
        }

        private String keyName(int code) {
            return switch (this) {
                case KEYSYM -> code == GLFW.GLFW_KEY_UNKNOWN ? "key.keyboard.unknown"
                        : prefix + "." + KEY_NAMES.getOrDefault(code, Integer.toString(code));
                case SCANCODE -> prefix + "." + code;
                case MOUSE -> prefix + "." + switch (code) { case 0 -> "left"; case 1 -> "right"; case 2 -> "middle"; default -> Integer.toString(code + 1); };
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** The key code (GLFW key, scan code or mouse button). */
        public int m_84873_() { return value; }

        public Type m_84868_() { return type; }

        /** The translation name, e.g. {@code key.keyboard.k}. */
        public String m_84874_() { return name; }

        /** The key's shown name: its translation if the language has one, else a readable form of its name. */
        public Component getDisplayName() {
            Component translated = Component.m_237115_(name);
            if (!translated.getString().equals(name)) return translated;
            String shortName = name.substring(name.lastIndexOf('.') + 1);
            if (type == Type.KEYSYM && KEY_NAMES.containsKey(value)) shortName = KEY_NAMES.get(value).replace('.', ' ');
            if (type == Type.MOUSE) shortName = "Button " + (value + 1);
            if (value == GLFW.GLFW_KEY_UNKNOWN && type == Type.KEYSYM) shortName = "Not Bound";
            return Component.m_237113_(shortName.length() == 1 ? shortName.toUpperCase(Locale.ROOT) : capitalise(shortName));
        }

        private static String capitalise(String text) {
            StringBuilder out = new StringBuilder();
            for (String part : text.split(" ")) {
                if (out.length() > 0) out.append(' ');
                out.append(part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
            }
            return out.toString();
        }

        @Override
        public String toString() { return name; }
    }
}
