// Stand-in for Minecraft 1.20.1's CriteriaTriggers: the criterion triggers by id.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class CriteriaTriggers {
    private static final Map<ResourceLocation, CriterionTrigger<?>> TRIGGERS = new HashMap<>();

    public static <T extends CriterionTrigger<?>> T m_10595_(T trigger) {
        if (TRIGGERS.containsKey(trigger.m_7295_())) {
            throw new IllegalArgumentException("Duplicate criterion id " + trigger.m_7295_());
        }
        TRIGGERS.put(trigger.m_7295_(), trigger);
        return trigger;
    }

    @Nullable
    public static CriterionTrigger<?> m_10584_(ResourceLocation id) {
        return TRIGGERS.get(id);
    }

    /** Forgets mod triggers, as a new game start does. */
    public static void clear() {
        TRIGGERS.keySet().removeIf(id -> !"minecraft".equals(id.m_135827_()));
    }
}
