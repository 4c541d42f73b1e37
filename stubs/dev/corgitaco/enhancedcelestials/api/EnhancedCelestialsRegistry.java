// Stand-in for Enhanced Celestials' registry: the lunar event registry key and its events with their weights.
package dev.corgitaco.enhancedcelestials.api;

import dev.corgitaco.enhancedcelestials.api.lunarevent.LunarEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class EnhancedCelestialsRegistry {
    public static final ResourceKey<Registry<LunarEvent>> LUNAR_EVENT_KEY =
            ResourceKey.m_135788_(new ResourceLocation("enhancedcelestials", "lunar_event"));
    /** The events by key, in table order; "default" is the plain moon. */
    public static final Map<ResourceKey<LunarEvent>, LunarEvent> LUNAR_EVENTS = new LinkedHashMap<>();
    public static final ResourceKey<LunarEvent> DEFAULT = event("default", 80);

    static {
        event("blood_moon", 8);
        event("super_blood_moon", 2);
        event("harvest_moon", 5);
        event("blue_moon", 5);
    }

    private static ResourceKey<LunarEvent> event(String path, int weight) {
        ResourceKey<LunarEvent> key = ResourceKey.m_135785_(LUNAR_EVENT_KEY, new ResourceLocation("enhancedcelestials", path));
        LUNAR_EVENTS.put(key, new LunarEvent(weight));
        return key;
    }
}
