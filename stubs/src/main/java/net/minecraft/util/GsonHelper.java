// Stand-in for Minecraft's GsonHelper: only what Astral Skill Tree calls.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

/** Typed reads from JSON objects with the game's error messages. */
public final class GsonHelper {
    /**
     * Gives the kind of element for error messages. Unlike Minecraft, a missing element and a JSON
     * null both read "null", and arrays, objects and booleans carry no shortened value.
     */
    private static String type(JsonElement e) {
        if (e == null || e.isJsonNull()) return "null";
        if (e.isJsonArray()) return "an array";
        if (e.isJsonObject()) return "an object";
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return "a number (" + p.getAsNumber() + ")";
        if (p.isBoolean()) return "a boolean";
        return "a string (" + p.getAsString() + ")";
    }

    /** convertToJsonObject(element, name) */
    public static JsonObject m_13918_(JsonElement element, String name) {
        if (element != null && element.isJsonObject()) return element.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + type(element));
    }
    public static JsonObject convertToJsonObject(JsonElement element, String name) { return m_13918_(element, name); }

    /** getAsJsonObject(object, key) */
    public static JsonObject m_13930_(JsonObject object, String key) {
        if (object.has(key)) return m_13918_(object.get(key), key);
        throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonObject");
    }
    public static JsonObject getAsJsonObject(JsonObject object, String key) { return m_13930_(object, key); }

    public static String convertToString(JsonElement element, String name) {
        if (element != null && element.isJsonPrimitive()) return element.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + type(element));
    }
    /** getAsString(object, key) */
    public static String m_13906_(JsonObject object, String key) {
        if (object.has(key)) return convertToString(object.get(key), key);
        throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
    }
    public static String getAsString(JsonObject object, String key) { return m_13906_(object, key); }
    /** getAsString(object, key, fallback) */
    public static String m_13851_(JsonObject object, String key, String fallback) {
        return object.has(key) ? convertToString(object.get(key), key) : fallback;
    }
    public static String getAsString(JsonObject object, String key, String fallback) { return m_13851_(object, key, fallback); }

    private static JsonPrimitive number(JsonElement element, String name) {
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) return element.getAsJsonPrimitive();
        throw new JsonSyntaxException("Expected " + name + " to be a number, was " + type(element));
    }
    /** getAsInt(object, key) */
    public static int m_13927_(JsonObject object, String key) {
        if (object.has(key)) return number(object.get(key), key).getAsInt();
        throw new JsonSyntaxException("Missing " + key + ", expected to find a Int");
    }
    public static int getAsInt(JsonObject object, String key) { return m_13927_(object, key); }
    /** getAsInt(object, key, fallback) */
    public static int m_13824_(JsonObject object, String key, int fallback) {
        return object.has(key) ? number(object.get(key), key).getAsInt() : fallback;
    }
    public static int getAsInt(JsonObject object, String key, int fallback) { return m_13824_(object, key, fallback); }
    /** getAsDouble(object, key) */
    public static double m_144784_(JsonObject object, String key) {
        if (object.has(key)) return number(object.get(key), key).getAsDouble();
        throw new JsonSyntaxException("Missing " + key + ", expected to find a Double");
    }
    public static double getAsDouble(JsonObject object, String key) { return m_144784_(object, key); }
    public static double getAsDouble(JsonObject object, String key, double fallback) {
        return object.has(key) ? number(object.get(key), key).getAsDouble() : fallback;
    }
    /** getAsBoolean(object, key, fallback) */
    public static boolean m_13855_(JsonObject object, String key, boolean fallback) {
        if (!object.has(key)) return fallback;
        JsonElement e = object.get(key);
        // Only a JSON boolean passes here. Minecraft instead takes any primitive and reads it with
        // Gson's getAsBoolean, so it accepts a string such as "true".
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + type(e));
    }
    public static boolean getAsBoolean(JsonObject object, String key, boolean fallback) { return m_13855_(object, key, fallback); }

    private GsonHelper() {}
}
