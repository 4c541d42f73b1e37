// Stand-in for Enhanced Celestials' main class: the lunar forecast of each overworld level.
package dev.corgitaco.enhancedcelestials;

import dev.corgitaco.enhancedcelestials.lunarevent.EnhancedCelestialsLunarForecastWorldData;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

public class EnhancedCelestials {
    private static final Map<Level, EnhancedCelestialsLunarForecastWorldData> DATA = new WeakHashMap<>();

    /** The level's forecast, brought up to date; present for the overworld only. */
    public static synchronized Optional<EnhancedCelestialsLunarForecastWorldData> lunarForecastWorldData(Level level) {
        if (!Level.f_46428_.equals(level.m_46472_())) {
            return Optional.empty();
        }
        EnhancedCelestialsLunarForecastWorldData data = DATA.computeIfAbsent(level, EnhancedCelestialsLunarForecastWorldData::new);
        data.update();
        return Optional.of(data);
    }
}
