// Stand-in for Enhanced Celestials' per-level lunar forecast: a day-ordered list of upcoming events. A day runs
// from morning (day time 0) to the next morning. Whenever the data is read it drops entries whose day has passed
// and rolls the days entering its horizon from the weighted event table with the level's random.
package dev.corgitaco.enhancedcelestials.lunarevent;

import dev.corgitaco.enhancedcelestials.api.EnhancedCelestialsRegistry;
import dev.corgitaco.enhancedcelestials.api.lunarevent.LunarEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EnhancedCelestialsLunarForecastWorldData {
    public static final int DAY_LENGTH = 24000;
    public static final int HORIZON_DAYS = 10;
    private final Level level;
    private final List<LunarEventInstance> forecast = new ArrayList<>();
    private long rolledUntil;

    public EnhancedCelestialsLunarForecastWorldData(Level level) {
        this.level = level;
        this.rolledUntil = getCurrentDay();
    }

    public long getCurrentDay() {
        return level.m_46468_() / DAY_LENGTH;
    }

    /** Drops passed entries and rolls the days that entered the horizon. */
    public void update() {
        long today = getCurrentDay();
        forecast.removeIf(e -> e.scheduledDay() < today);
        rolledUntil = Math.max(rolledUntil, today);
        for (long day = rolledUntil + 1; day <= today + HORIZON_DAYS; day++) {
            ResourceKey<LunarEvent> rolled = roll();
            if (rolled != EnhancedCelestialsRegistry.DEFAULT) {
                forecast.add(new LunarEventInstance(rolled, day, false));
            }
        }
        // Kept when the day time is set back, so days already rolled are not rolled twice.
        rolledUntil = Math.max(rolledUntil, today + HORIZON_DAYS);
    }

    private ResourceKey<LunarEvent> roll() {
        int total = EnhancedCelestialsRegistry.LUNAR_EVENTS.values().stream().mapToInt(LunarEvent::weight).sum();
        int pick = level.f_46441_.m_188503_(total);
        for (Map.Entry<ResourceKey<LunarEvent>, LunarEvent> e : EnhancedCelestialsRegistry.LUNAR_EVENTS.entrySet()) {
            pick -= e.getValue().weight();
            if (pick < 0) {
                return e.getKey();
            }
        }
        return EnhancedCelestialsRegistry.DEFAULT;
    }

    /** The event of the first entry active today, or the plain moon. */
    public Holder<LunarEvent> currentLunarEventHolder() {
        long today = getCurrentDay();
        for (LunarEventInstance e : forecast) {
            if (e.active(today)) {
                return Holder.of(e.getLunarEventKey(), EnhancedCelestialsRegistry.LUNAR_EVENTS.get(e.getLunarEventKey()));
            }
        }
        ResourceKey<LunarEvent> key = EnhancedCelestialsRegistry.DEFAULT;
        return Holder.of(key, EnhancedCelestialsRegistry.LUNAR_EVENTS.get(key));
    }

    public LunarEventInstance removeEventInForecast(int index) {
        return forecast.remove(index);
    }

    public void addEventToForecast(int index, LunarEventInstance instance) {
        forecast.add(index, instance);
    }

    /** Sends the forecast to the clients; the stand-in server has none, so there is nothing to send. */
    public void sync() {
    }
}
