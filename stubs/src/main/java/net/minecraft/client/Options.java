// Stand-in for Minecraft's Options: hide-GUI, language and key bindings, saved to options.txt in the game directory.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.client.settings.KeyModifier;

public class Options {
    /** hideGui: F1 hides the HUD. */
    public boolean f_92062_;
    /** languageCode, e.g. en_us or ru_ru. */
    public String f_92075_ = "en_us";
    /** Every registered key mapping. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    private final Path file;
    private final Map<String, String> savedKeys = new LinkedHashMap<>();

    /** Options kept in gameDir/options.txt; a null directory keeps them in memory only. */
    public Options(Path gameDir) {
        this.file = gameDir == null ? null : gameDir.resolve("options.txt");
        load();
    }

    /** Reads options.txt if present: the language and the saved key bindings. */
    public void load() {
        if (file == null || !Files.isRegularFile(file)) return;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon <= 0) continue;
                String key = line.substring(0, colon);
                String value = line.substring(colon + 1);
                if (key.equals("lang")) f_92075_ = value;
                else if (key.startsWith("key_")) savedKeys.put(key.substring(4), value);
            }
        } catch (IOException e) {
            System.err.println("Failed to load options: " + e);
        }
        applySavedKeys();
    }

    /** Binds the registered mappings to the keys saved for them ("key.keyboard.k" or "key.keyboard.k:CONTROL"). */
    public void applySavedKeys() {
        for (KeyMapping mapping : keyMappings) {
            String saved = savedKeys.get(mapping.getName());
            if (saved == null) continue;
            String[] parts = saved.split(":");
            try {
                KeyModifier modifier = parts.length > 1 ? KeyModifier.valueFromString(parts[1]) : KeyModifier.NONE;
                mapping.setKeyModifierAndCode(modifier, InputConstants.getKey(parts[0]));
            } catch (IllegalArgumentException e) {
                System.err.println("Ignoring saved key " + saved + " for " + mapping.getName());
            }
        }
    }

    /** save: writes the language and every key binding to options.txt. */
    public void m_92169_() {
        for (KeyMapping mapping : keyMappings) {
            String value = mapping.getKey().m_84874_();
            if (mapping.getKeyModifier() != KeyModifier.NONE) value += ":" + mapping.getKeyModifier().name();
            savedKeys.put(mapping.getName(), value);
        }
        if (file == null) return;
        // Only lang and key_ lines are written, so other lines of an existing options.txt are
        // lost; Minecraft writes all its options.
        StringBuilder out = new StringBuilder("lang:").append(f_92075_).append('\n');
        savedKeys.forEach((name, key) -> out.append("key_").append(name).append(':').append(key).append('\n'));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }
}
