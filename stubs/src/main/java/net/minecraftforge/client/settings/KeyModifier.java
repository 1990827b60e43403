// Stand-in for Forge's KeyModifier: the modifier key a key mapping may need held (Ctrl, Shift, Alt or none).
package net.minecraftforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public enum KeyModifier {
    /**
     * Only the Ctrl keys here, on every platform; Forge's CONTROL means the Command keys on macOS.
     */
    CONTROL(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
    SHIFT(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT),
    ALT(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT),
    NONE();

    private final int[] keys;

    KeyModifier(int... keys) { this.keys = keys; }

    /** Whether this modifier is held; NONE is always satisfied. */
    public boolean isActive() {
        if (this == NONE) return true;
        for (int key : keys) if (InputConstants.isKeyDown(key)) return true;
        return false;
    }

    /** Whether the key is one of this modifier's own keys. */
    public boolean matches(InputConstants.Key key) {
        if (key.m_84868_() != InputConstants.Type.KEYSYM) return false;
        for (int code : keys) if (code == key.m_84873_()) return true;
        return false;
    }

    /** The modifier held now, the most specific first (Ctrl, Shift, Alt), or NONE. */
    public static KeyModifier getActiveModifier() {
        for (KeyModifier modifier : values()) if (modifier != NONE && modifier.isActive()) return modifier;
        return NONE;
    }

    public static KeyModifier valueFromString(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException | NullPointerException e) { return NONE; }
    }
}
