/*
 * Reads and edits the Enhanced Celestials lunar forecast of a level. It reports which lunar event
 * is current, inserts or removes a blood moon for today, and finds the next special moon for
 * display. Every public method starts from EnhancedCelestials.lunarForecastWorldData and returns a
 * neutral value (false, -1, "no_data" or empty) when a level has no such data. The forecast list
 * is read from a private field through a reflective handle found once in the static initialiser.
 * Edits go through addEventToForecast and removeEventInForecast and end with sync.
 */
package com.fentalin.destructive_moon.compat;

import com.fentalin.destructive_moon.DestructiveMoon;

import dev.corgitaco.enhancedcelestials.EnhancedCelestials;
import dev.corgitaco.enhancedcelestials.api.EnhancedCelestialsRegistry;
import dev.corgitaco.enhancedcelestials.api.lunarevent.LunarEvent;
import dev.corgitaco.enhancedcelestials.lunarevent.EnhancedCelestialsLunarForecastWorldData;
import dev.corgitaco.enhancedcelestials.lunarevent.LunarEventInstance;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Enhanced Celestials 兼容性模块
 *
 * 注意：这个类必须只在 Enhanced Celestials Mod 加载时才被引用
 *
 * 使用的方法：
 * - EnhancedCelestials.lunarForecastWorldData() -> 获取事件数据
 * - EnhancedCelestialsLunarForecastWorldData.currentLunarEventHolder() -> 当前事件
 * - EnhancedCelestialsLunarForecastWorldData.forecast 字段 [反射] -> 预报列表
 * - EnhancedCelestialsLunarForecastWorldData.addEventToForecast() -> 注册新事件
 * - EnhancedCelestialsLunarForecastWorldData.removeEventInForecast() -> 移除事件
 * - EnhancedCelestialsLunarForecastWorldData.sync() -> 同步
 */
public class EnhancedCelestialsCompat {

    // 血月事件名称常量
    public static final String BLOOD_MOON_PATH = "blood_moon";
    /**
     * Paths are matched against the path part of an event key, mostly with contains, so
     * "blood_moon" also matches "super_blood_moon".
     */
    public static final String SUPER_BLOOD_MOON_PATH = "super_blood_moon";
    public static final String HARVEST_MOON_PATH = "harvest_moon";
    public static final String BLUE_MOON_PATH = "blue_moon";

    // 血月事件的 ResourceKey
    private static final ResourceKey<LunarEvent> BLOOD_MOON_KEY = ResourceKey.m_135785_(
            EnhancedCelestialsRegistry.LUNAR_EVENT_KEY,
            new ResourceLocation("enhancedcelestials", "blood_moon")
    );
    
    // 通过反射访问未公开的 forecast 字段
    private static final Field FORECAST_FIELD;
    
    static {
        // Stays null if the field cannot be found; every getForecast call then returns an empty
        // list instead of failing.
        Field field = null;
        try {
            field = EnhancedCelestialsLunarForecastWorldData.class.getDeclaredField("forecast");
            field.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            DestructiveMoon.LOGGER.error("无法访问 Enhanced Celestials 的 forecast 字段: {}", e.getMessage());
        }
        FORECAST_FIELD = field;
    }
    
    @SuppressWarnings("unchecked")
    static List<LunarEventInstance> getForecast(EnhancedCelestialsLunarForecastWorldData data) {
        // List.of() is empty and immutable, so loops over it do nothing and no index-based removal
        // is attempted.
        if (FORECAST_FIELD == null) {
            return List.of();
        }
        try {
            // Field.get returns the list object held by data, so indices read here line up with
            // those removeEventInForecast uses.
            return (List<LunarEventInstance>) FORECAST_FIELD.get(data);
        } catch (IllegalAccessException e) {
            DestructiveMoon.LOGGER.error("读取 Enhanced Celestials 预报列表失败: {}", e.getMessage());
            return List.of();
        }
    }

    /**
     * 检查当前是否是血月
     * 注意：只在 Enhanced Celestials 加载时调用
     */
    public static boolean isBloodMoon(Level level) {
        // Substring match, so a current super_blood_moon also counts as a blood moon.
        return checkLunarEventContains(level, BLOOD_MOON_PATH);
    }

    /**
     * 检查当前是否是超级血月
     */
    public static boolean isSuperBloodMoon(Level level) {
        // Exact match, so a plain blood_moon does not count here.
        return checkLunarEventExact(level, SUPER_BLOOD_MOON_PATH);
    }

    /**
     * 检查当前是否是丰收月
     */
    public static boolean isHarvestMoon(Level level) {
        return checkLunarEventContains(level, HARVEST_MOON_PATH);
    }

    /**
     * 检查当前是否是蓝月
     */
    public static boolean isBlueMoon(Level level) {
        return checkLunarEventContains(level, BLUE_MOON_PATH);
    }

    /**
     * 获取当前月相事件的名称
     */
    public static String getCurrentEventName(Level level) {
        // Returns the full key location as text. It gives "unknown" if the current holder has no
        // key, and "no_data" if the level has no forecast data.
        return EnhancedCelestials.lunarForecastWorldData(level)
                .map(data -> {
                    Optional<ResourceKey<LunarEvent>> keyOpt = data.currentLunarEventHolder().m_203543_();
                    return keyOpt.map(key -> key.m_135782_().toString())
                            .orElse("unknown");
                })
                .orElse("no_data");
    }

    /**
     * 检查当前事件是否包含指定关键词（用于模糊匹配）
     */
    private static boolean checkLunarEventContains(Level level, String eventPath) {
        return EnhancedCelestials.lunarForecastWorldData(level)
                .map(data -> {
                    // A holder without a key yields false rather than an error.
                    Holder<LunarEvent> currentEvent = data.currentLunarEventHolder();
                    return currentEvent.m_203543_()
                            .map(key -> key.m_135782_().m_135815_().contains(eventPath))
                            .orElse(false);
                })
                .orElse(false);
    }

    /**
     * 检查当前事件是否精确匹配指定路径
     */
    private static boolean checkLunarEventExact(Level level, String eventPath) {
        return EnhancedCelestials.lunarForecastWorldData(level)
                .map(data -> {
                    Holder<LunarEvent> currentEvent = data.currentLunarEventHolder();
                    return currentEvent.m_203543_()
                            .map(key -> key.m_135782_().m_135815_().equals(eventPath))
                            .orElse(false);
                })
                .orElse(false);
    }

    // ==================== 血月触发控制 API ====================

    /**
     * 触发血月事件（直接在预报中注册血月事件）
     * 策略：移除当天已有的事件，添加血月事件
     *
     * @param level 游戏世界
     * @return 成功添加血月事件的天数，失败返回 -1
     */
    public static long triggerBloodMoon(Level level) {
        // Returns the day the blood moon was placed on, or -1 when there is no forecast data or a
        // blood moon is already current.
        return EnhancedCelestials.lunarForecastWorldData(level)
                .map(data -> {
                    // 检查当前是否已经是血月
                    if (isBloodMoon(level)) {
                        DestructiveMoon.LOGGER.debug("已经是血月，跳过触发");
                        return -1L;
                    }

                    long currentDay = data.getCurrentDay();
                    
                    // 移除今天（索引0）已有的事件（如果有的话）
                    List<LunarEventInstance> forecast = getForecast(data);
                    // Only index 0 is looked at, and it is removed only if it reports active for
                    // today. For currentDay 7 with a harvest moon active at index 0, that entry
                    // gives way to the blood moon.
                    if (!forecast.isEmpty()) {
                        LunarEventInstance first = forecast.get(0);
                        if (first.active(currentDay)) {
                            data.removeEventInForecast(0);
                            DestructiveMoon.LOGGER.debug("移除今天已有的事件");
                        }
                    }
                    
                    // 创建新的血月事件
                    LunarEventInstance bloodMoonEvent = new LunarEventInstance(BLOOD_MOON_KEY, currentDay, true);
                    // Placed at index 0 for currentDay, then sync runs after the edit, as it does
                    // for the other edits in this file.
                    data.addEventToForecast(0, bloodMoonEvent);
                    data.sync();

                    DestructiveMoon.LOGGER.info("血月已触发 (Day {})，未改变游戏时间", currentDay);
                    // This day is the value BloodMoonTracker.markBloodMoonTriggered takes to start
                    // tracking.
                    return currentDay;
                })
                .orElse(-1L);
    }

    /**
     * 取消血月事件（从预报中删除血月事件，还原为普通月相）
     *
     * @param level 游戏世界
     * @return 是否成功取消
     */
    public static boolean cancelBloodMoon(Level level) {
        // Removes at most one event: the first that is active today and whose path contains
        // blood_moon. It then syncs and returns true; forward iteration works because it returns
        // right after the removal.
        return EnhancedCelestials.lunarForecastWorldData(level)
                .map(data -> {
                    long currentDay = data.getCurrentDay();
                    List<LunarEventInstance> forecast = getForecast(data);

                    // 遍历预报，查找并删除今天的血月事件
                    for (int i = 0; i < forecast.size(); i++) {
                        LunarEventInstance event = forecast.get(i);
                        if (event.active(currentDay)) {
                            String eventPath = event.getLunarEventKey().m_135782_().m_135815_();
                            // Substring match, so a super blood moon active today is cancelled
                            // too.
                            if (eventPath.contains(BLOOD_MOON_PATH)) {
                                data.removeEventInForecast(i);
                                data.sync();
                                DestructiveMoon.LOGGER.info("血月已取消 (Day {})", currentDay);
                                return true;
                            }
                        }
                    }

                    DestructiveMoon.LOGGER.debug("未找到可取消的血月事件");
                    return false;
                })
                .orElse(false);
    }

    /**
     * 检查今天是否预定了血月
     *
     * @param level 游戏世界
     * @return 是否预定了血月
     */
    public static boolean isBloodMoonScheduledTonight(Level level) {
        // Unlike cancelBloodMoon, this matches on scheduledDay equal to today rather than on
        // active, and it syncs nothing.
        return EnhancedCelestials.lunarForecastWorldData(level)
                .map(data -> {
                    long currentDay = data.getCurrentDay();
                    List<LunarEventInstance> forecast = getForecast(data);

                    // 查找今天（scheduledDay = currentDay）的事件
                    for (LunarEventInstance event : forecast) {
                        if (event.scheduledDay() == currentDay) {
                            String eventPath = event.getLunarEventKey().m_135782_().m_135815_();
                            if (eventPath.contains(BLOOD_MOON_PATH)) {
                                return true;
                            }
                        }
                        // 如果预报列表是按时间顺序排列的，可以提前退出
                        if (event.scheduledDay() > currentDay) {
                            break;
                        }
                    }
                    return false;
                })
                .orElse(false);
    }

    // ==================== 月相日历 API ====================

    /**
     * 月相事件预报结果
     *
     * @param eventPath 月相路径（如 "blood_moon", "harvest_moon", "blue_moon"）
     * @param daysUntil 距离该事件的天数（0 表示今天）
     */
    public record ForecastResult(String eventPath, long daysUntil) {
        /**
         * 获取月相事件的翻译键
         */
        public String getEventNameKey() {
            // For eventPath "harvest_moon" this gives
            // "item.destructive_moon.lunar_detector.event.harvest_moon".
            return "item.destructive_moon.lunar_detector.event." + eventPath;
        }

        /**
         * 是否是今天
         */
        public boolean isTonight() {
            // Only an exact 0 counts; the forecast search never produces negative values because
            // it skips past days.
            return daysUntil == 0;
        }
    }

    /**
     * 从月相日历获取下一个特殊月相事件
     * 直接读取该世界的 EnhancedCelestialsLunarForecastWorldData
     *
     * @param level 游戏世界
     * @return 下一个特殊月相事件的预报结果，如果没有则返回空
     */
    public static Optional<ForecastResult> getNextSpecialMoonForecast(Level level) {
        // flatMap lets the lambda return an empty Optional when no special moon is found.
        return EnhancedCelestials.lunarForecastWorldData(level).flatMap(data -> {
            long currentDay = data.getCurrentDay();

            // 先检查当前事件
            Holder<LunarEvent> currentEvent = data.currentLunarEventHolder();
            Optional<ResourceKey<LunarEvent>> currentKeyOpt = currentEvent.m_203543_();
            // A special moon that is current wins with daysUntil 0, even if the forecast list
            // holds nothing for today.
            if (currentKeyOpt.isPresent()) {
                String currentPath = currentKeyOpt.get().m_135782_().m_135815_();
                if (isSpecialMoonEvent(currentPath)) {
                    return Optional.of(new ForecastResult(currentPath, 0));
                }
            }

            // 使用反射获取 forecast 列表
            List<LunarEventInstance> forecast = getForecast(data);

            // 从 currentDay 开始检查
            for (LunarEventInstance event : forecast) {
                long scheduledDay = event.scheduledDay();
                // 只看 >= currentDay 的事件（今天或未来）
                if (scheduledDay >= currentDay) {
                    String eventPath = event.getLunarEventKey().m_135782_().m_135815_();
                    if (isSpecialMoonEvent(eventPath)) {
                        long daysUntil = scheduledDay - currentDay;
                        return Optional.of(new ForecastResult(eventPath, daysUntil));
                    }
                }
                // 不需要 break，因为我们已经过滤了 >= currentDay 的事件
            }

            // 没有找到特殊月相
            return Optional.empty();
        });
    }

    /**
     * 判断月相事件路径是否是特殊月相
     */
    private static boolean isSpecialMoonEvent(String eventPath) {
        // "default", empty and null paths are never special; the others are matched by substring,
        // so super_blood_moon counts as special.
        if (eventPath == null || eventPath.isEmpty() || eventPath.equals("default")) {
            return false;
        }
        return eventPath.contains(BLOOD_MOON_PATH)
            || eventPath.contains(HARVEST_MOON_PATH)
            || eventPath.contains(BLUE_MOON_PATH);
    }
}
