// Stand-in for Minecraft 1.20.1's Mth: math helpers.
package net.minecraft.util;

public class Mth {
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
