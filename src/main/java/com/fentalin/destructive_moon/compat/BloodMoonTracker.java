/*
 * Keeps one shared record of the day on which this mod placed a blood moon in the Enhanced
 * Celestials forecast, and moves that event forward each time the forecast's current day advances.
 * onServerTickPre runs on each server tick for a level. It compares the forecast day with the last
 * day seen and calls migrateBloodMoonEvent when the day changes. markBloodMoonTriggered starts
 * tracking, and clearBloodMoonMark ends it and sets a purified flag. All state lives in static
 * fields, so every caller shares it until reset clears it.
 */
package com.fentalin.destructive_moon.compat;

import com.fentalin.destructive_moon.DestructiveMoon;

import dev.corgitaco.enhancedcelestials.EnhancedCelestials;
import dev.corgitaco.enhancedcelestials.api.EnhancedCelestialsRegistry;
import dev.corgitaco.enhancedcelestials.api.lunarevent.LunarEvent;
import dev.corgitaco.enhancedcelestials.lunarevent.EnhancedCelestialsLunarForecastWorldData;
import dev.corgitaco.enhancedcelestials.lunarevent.LunarEventInstance;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * 血月追踪器 - 跟踪本 Mod 触发的血月事件
 * 
 * 策略：当天数变化时迁移血月事件
 */
public class BloodMoonTracker {

    private static final ResourceKey<LunarEvent> BLOOD_MOON_KEY = ResourceKey.m_135785_(
            EnhancedCelestialsRegistry.LUNAR_EVENT_KEY,
            new ResourceLocation("enhancedcelestials", "blood_moon")
    );

    /**
     * -1 means nothing is tracked; hasTrackedBloodMoon treats any value of 0 or more as a tracked
     * day.
     */
    private static long ourBloodMoonDay = -1;
    private static long lastKnownDay = -1;
    private static boolean bloodMoonPurified = false;

    public static void onServerTickPre(ServerLevel level) {
        // Ticks from any level whose m_46472_() differs from Level.f_46428_ return here, so only
        // one level advances the shared state.
        if (!level.m_46472_().equals(Level.f_46428_)) return;
        if (!LunarEventHelper.isEnhancedCelestialsLoaded()) return;
        
        // While nothing is tracked, only lastKnownDay is refreshed. So marking day 5 while
        // lastKnownDay is already 5 causes no migration until the forecast reaches day 6.
        if (ourBloodMoonDay < 0) {
            EnhancedCelestials.lunarForecastWorldData(level)
                .ifPresent(data -> lastKnownDay = data.getCurrentDay());
            return;
        }
        
        EnhancedCelestials.lunarForecastWorldData(level).ifPresent(data -> {
            long currentDay = data.getCurrentDay();
            
            // 当天数变化时，迁移血月事件
            if (lastKnownDay != -1 && lastKnownDay != currentDay) {
                DestructiveMoon.LOGGER.debug("[Tracker] 天数变化: {} -> {}，我们的血月在 Day {}", 
                    lastKnownDay, currentDay, ourBloodMoonDay);
                
                // 检查并迁移我们的血月
                migrateBloodMoonEvent(data, ourBloodMoonDay, currentDay);
            }
            
            // 检查血月是否已过期（白天）
            if (level.m_46461_() && currentDay > ourBloodMoonDay) {
                DestructiveMoon.LOGGER.debug("[Tracker] 血月已过期（Day {} 的血月，现在是 Day {} 白天），清除追踪", 
                    ourBloodMoonDay, currentDay);
                ourBloodMoonDay = -1;
            }
            
            // Written after both checks, so the comparison above always sees the previous tick's
            // day.
            lastKnownDay = currentDay;
        });
    }
    
    /**
     * 迁移血月事件到新的天数
     */
    private static void migrateBloodMoonEvent(EnhancedCelestialsLunarForecastWorldData data, 
            long oldDay, long newDay) {
        // 找到该天的血月事件并移除
        List<LunarEventInstance> forecast = EnhancedCelestialsCompat.getForecast(data);
        boolean foundOldEvent = false;
        
        // Walks backwards so that removing index i does not shift entries not yet visited;
        // contains also matches paths such as super_blood_moon.
        for (int i = forecast.size() - 1; i >= 0; i--) {
            LunarEventInstance event = forecast.get(i);
            String eventPath = event.getLunarEventKey().m_135782_().m_135815_();
            if (event.scheduledDay() == oldDay && eventPath.contains("blood_moon")) {
                data.removeEventInForecast(i);
                foundOldEvent = true;
                DestructiveMoon.LOGGER.debug("[Tracker] 移除旧血月事件 (Day {})", oldDay);
            }
        }
        
        // If no old event is found, tracking stops and no new event is added or synced.
        if (!foundOldEvent) {
            // 可能已被清理
            DestructiveMoon.LOGGER.debug("[Tracker] 未找到旧血月事件，可能已被清理");
            ourBloodMoonDay = -1;
            return;
        }
        
        // 移除新天数可能存在的事件
        List<LunarEventInstance> updatedForecast = EnhancedCelestialsCompat.getForecast(data);
        for (int i = updatedForecast.size() - 1; i >= 0; i--) {
            LunarEventInstance event = updatedForecast.get(i);
            if (event.active(newDay)) {
                data.removeEventInForecast(i);
                DestructiveMoon.LOGGER.debug("[Tracker] 移除新天数已有事件");
            }
        }
        
        // 添加新的血月事件
        LunarEventInstance newEvent = new LunarEventInstance(BLOOD_MOON_KEY, newDay, true);
        // Index 0 puts the new event at the front, the same slot triggerBloodMoon uses.
        data.addEventToForecast(0, newEvent);
        ourBloodMoonDay = newDay;
        
        data.sync();
        DestructiveMoon.LOGGER.info("[Tracker] 血月事件已迁移: Day {} -> Day {}", oldDay, newDay);
    }

    /**
     * The day returned by EnhancedCelestialsCompat.triggerBloodMoon fits here; a negative value
     * leaves nothing tracked.
     */
    public static void markBloodMoonTriggered(long day) {
        ourBloodMoonDay = day;
        DestructiveMoon.LOGGER.debug("[Tracker] 已标记血月触发，Day {}", day);
    }

    /**
     * 清除血月追踪标记（当血月被净化时调用）
     */
    public static void clearBloodMoonMark() {
        ourBloodMoonDay = -1;
        // 标记血月已被净化
        bloodMoonPurified = true;
        DestructiveMoon.LOGGER.debug("[Tracker] 已清除血月追踪（血月被净化）");
    }
    
    /**
     * 重置净化标记
     */
    public static void resetPurifiedMark() {
        bloodMoonPurified = false;
        DestructiveMoon.LOGGER.debug("[Tracker] 净化标记已重置");
    }
    
    /**
     * 检查血月是否被净化
     */
    public static boolean wasBloodMoonPurified() {
        return bloodMoonPurified;
    }

    public static long getOurBloodMoonDay() {
        return ourBloodMoonDay;
    }

    public static boolean hasTrackedBloodMoon() {
        return ourBloodMoonDay >= 0;
    }

    public static void reset() {
        ourBloodMoonDay = -1;
        lastKnownDay = -1;
        bloodMoonPurified = false;
        DestructiveMoon.LOGGER.debug("[Tracker] 状态已重置");
    }
}
