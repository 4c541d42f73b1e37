// Stand-in for Minecraft 1.20.1's CompoundTag: a named-value NBT compound (values kept as Java objects).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void m_128350_(String key, float v) {
        tags.put(key, v);
    }

    public void m_128347_(String key, double v) {
        tags.put(key, v);
    }

    public void m_128379_(String key, boolean v) {
        tags.put(key, v);
    }

    public void m_128405_(String key, int v) {
        tags.put(key, v);
    }

    public void m_128359_(String key, String v) {
        tags.put(key, v);
    }

    public void m_128362_(String key, UUID v) {
        tags.put(key, v);
    }

    public void m_128365_(String key, CompoundTag v) {
        tags.put(key, v);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    private double number(String key) {
        return tags.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    public float m_128457_(String key) {
        return (float) number(key);
    }

    public double m_128459_(String key) {
        return number(key);
    }

    /**
     * The cast truncates toward zero, so a stored -1.5 gives -1, while Minecraft floors it and
     * gives -2.
     */
    public int m_128451_(String key) {
        return (int) number(key);
    }

    /**
     * Only a stored boolean reads true; Minecraft keeps booleans as bytes, so there a stored 1
     * also reads true.
     */
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof Boolean b && b;
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof UUID;
    }

    public UUID m_128342_(String key) {
        return (UUID) tags.get(key);
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    /** Sub-compound; an empty one when missing. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof CompoundTag c ? c.m_6426_() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
