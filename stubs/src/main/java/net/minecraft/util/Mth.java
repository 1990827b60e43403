// Stand-in for Minecraft's Mth: only what Astral Skill Tree calls.
package net.minecraft.util;

public final class Mth {
    /** clamp(double) */
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return m_14008_(value, min, max); }
    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static float clamp(float value, float min, float max) { return m_14036_(value, min, max); }
    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) { return value < min ? min : Math.min(value, max); }
    public static int clamp(int value, int min, int max) { return m_14045_(value, min, max); }
    public static long clamp(long value, long min, long max) { return value < min ? min : Math.min(value, max); }

    /** wrapDegrees(double): the same angle in [-180, 180). */
    public static double m_14175_(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
    public static double wrapDegrees(double degrees) { return m_14175_(degrees); }
    public static float wrapDegrees(float degrees) { return (float) m_14175_(degrees); }

    public static int floor(double value) { return (int) Math.floor(value); }
    public static int ceil(double value) { return (int) Math.ceil(value); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    /**
     * Unlike Minecraft's Mth, whose sin and cos read a lookup table and so return slightly rounded
     * values, these call Math.sin and Math.cos and give exact results.
     */
    public static float sin(float radians) { return (float) Math.sin(radians); }
    public static float cos(float radians) { return (float) Math.cos(radians); }

    private Mth() {}
}
