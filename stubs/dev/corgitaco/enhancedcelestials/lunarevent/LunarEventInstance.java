// Stand-in for Enhanced Celestials' LunarEventInstance: a forecast entry, an event on a day.
package dev.corgitaco.enhancedcelestials.lunarevent;

import dev.corgitaco.enhancedcelestials.api.lunarevent.LunarEvent;
import net.minecraft.resources.ResourceKey;

public class LunarEventInstance {
    private final ResourceKey<LunarEvent> event;
    private final long scheduledDay;

    /** The command flag only matters to Enhanced Celestials' own commands, which are not stood in for. */
    public LunarEventInstance(ResourceKey<LunarEvent> event, long scheduledDay, boolean scheduledByCommand) {
        this.event = event;
        this.scheduledDay = scheduledDay;
    }

    public ResourceKey<LunarEvent> getLunarEventKey() {
        return event;
    }

    public long scheduledDay() {
        return scheduledDay;
    }

    /** Whether the entry covers the day (an event lasts its one day). */
    public boolean active(long day) {
        return day == scheduledDay;
    }

    @Override
    public String toString() {
        return event.m_135782_() + "@" + scheduledDay;
    }
}
