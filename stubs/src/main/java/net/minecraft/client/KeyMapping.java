// Stand-in for Minecraft's KeyMapping (with Forge's key modifier): a named, rebindable key the host presses and releases.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final KeyModifier defaultModifier;
    private InputConstants.Key key;
    private KeyModifier keyModifier;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, type, keyCode, category, KeyModifier.NONE);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category, KeyModifier modifier) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.defaultModifier = modifier;
        this.keyModifier = modifier;
        synchronized (ALL) { ALL.put(name, this); }
    }

    /** Host side: every mapping bound to this key goes down or up (a mapping with a modifier only when it is held). */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : all()) {
            if (!mapping.key.equals(key)) continue;
            if (down && !mapping.keyModifier.isActive()) continue;
            mapping.setDown(down);
        }
    }

    /** Host side: every mapping bound to this key counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : all()) {
            // Each mapping bound to the key gets the click; Forge's click gives it only to the one
            // active mapping.
            if (mapping.key.equals(key) && mapping.keyModifier.isActive()) mapping.clickCount++;
        }
    }

    /** Releases every mapping (a screen opened). */
    public static void releaseAll() {
        for (KeyMapping mapping : all()) mapping.release();
    }

    public static List<KeyMapping> all() {
        synchronized (ALL) { return new ArrayList<>(ALL.values()); }
    }

    public static KeyMapping byName(String name) {
        synchronized (ALL) { return ALL.get(name); }
    }

    /** Whether the key is held now (and its modifier, if any). */
    public boolean m_90857_() {
        return isDown && keyModifier.isActive();
    }

    /** Takes one pending click; false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void setDown(boolean down) { this.isDown = down; }

    private void release() {
        this.clickCount = 0;
        this.isDown = false;
    }

    /** The shown name of the bound key (with its modifier). */
    public Component m_90863_() {
        Component keyName = key.getDisplayName();
        if (keyModifier == KeyModifier.NONE) return keyName;
        String prefix = switch (keyModifier) { case CONTROL -> "Ctrl"; case SHIFT -> "Shift"; case ALT -> "Alt"; default -> ""; };
        return Component.m_237113_(prefix + " + " + keyName.getString());
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public InputConstants.Key getKey() { return key; }

    public InputConstants.Key getDefaultKey() { return defaultKey; }

    public KeyModifier getKeyModifier() { return keyModifier; }

    public KeyModifier getDefaultKeyModifier() { return defaultModifier; }

    /** Rebinds the key (modifier kept). */
    public void setKey(InputConstants.Key key) {
        this.key = key;
        // Also releases it; Minecraft's setKey only stores the key.
        release();
    }

    public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
        this.keyModifier = modifier == null ? KeyModifier.NONE : modifier;
        setKey(key);
    }

    public boolean isUnbound() { return key.m_84873_() == -1; }

    public boolean isDefault() { return key.equals(defaultKey) && keyModifier == defaultModifier; }

    @Override
    public int compareTo(KeyMapping other) {
        // Raw string order; Minecraft sorts categories by a fixed table and names by translated
        // text.
        int byCategory = category.compareTo(other.category);
        return byCategory != 0 ? byCategory : name.compareTo(other.name);
    }

    @Override
    public String toString() { return name + "=" + key.m_84874_(); }
}
