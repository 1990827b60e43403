// Stand-in for Minecraft's Language: translation lookup through the lang files on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.ClasspathScanner;

/**
 * Looks a key up in the current language's files (assets/&lt;namespace&gt;/lang/&lt;code&gt;.json on the class
 * path), then in en_us, then gives the key itself. The client's LanguageManager switches the current code.
 */
public final class Language {
    public static final String DEFAULT = "en_us";
    private static final Language INSTANCE = new Language();
    private static final Map<String, Map<String, String>> TABLES = new ConcurrentHashMap<>();
    private static volatile String current = DEFAULT;

    public static Language getInstance() { return INSTANCE; }

    /** Switches the language, e.g. "ru_ru"; takes effect on the next lookup. */
    public static void setCurrent(String code) { current = code == null ? DEFAULT : code.toLowerCase(Locale.ROOT); }

    /** Forgets the loaded tables so the files are read again (resource reload). */
    public static void reload() { TABLES.clear(); }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) {
        String value = table(current).get(key);
        if (value == null && !DEFAULT.equals(current)) value = table(DEFAULT).get(key);
        return value != null ? value : fallback;
    }

    public boolean has(String key) {
        return table(current).containsKey(key) || table(DEFAULT).containsKey(key);
    }

    /** The entries of one language code, all namespaces merged, later class path entries overriding. */
    public static Map<String, String> table(String code) {
        return TABLES.computeIfAbsent(code, Language::load);
    }

    private static Map<String, String> load(String code) {
        Map<String, String> entries = new HashMap<>();
        String suffix = "/lang/" + code + ".json";
        for (ClasspathScanner.Entry file : ClasspathScanner.list("assets/")) {
            String name = file.name();
            if (!name.endsWith(suffix) || name.substring("assets/".length(), name.length() - suffix.length()).contains("/")) continue;
            try (Reader reader = new InputStreamReader(file.open(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Values are kept as written and non-primitives skipped, unlike Minecraft, which
                // rewrites %d and %f placeholders to %s and rejects non-string values.
                for (Map.Entry<String, JsonElement> e : json.entrySet())
                    if (e.getValue().isJsonPrimitive()) entries.put(e.getKey(), e.getValue().getAsString());
            } catch (Exception e) {
                System.err.println("Couldn't read language file " + name + " from " + file.root() + ": " + e);
            }
        }
        return entries;
    }

    private Language() {}
}
