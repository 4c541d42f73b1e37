/*
 * Answers moon-event questions and triggers or cancels blood moons by delegating to
 * EnhancedCelestialsCompat, but only after confirming that the enhancedcelestials mod is present.
 * Every public method first calls isEnhancedCelestialsLoaded(), then forwards the Level. Any
 * exception is turned into a logged error plus a neutral result: false, -1, Optional.empty() or a
 * sentinel name. Triggering and cancelling also keep BloodMoonTracker in step, marking the
 * returned day on success and clearing the mark only on a successful cancel.
 */
package com.fentalin.destructive_moon.compat;

import com.fentalin.destructive_moon.DestructiveMoon;

import java.util.Optional;

import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/**
 * 月相事件辅助工具类
 * 提供对 Enhanced Celestials 月相事件的检测和操作功能
 * 
 * 此类作为 DM 和 EC 之间的桥梁，确保即使 EC 未安装也不会导致崩溃
 */
public class LunarEventHelper {
    
    /**
     * Id passed to ModList.isLoaded; it must match the id the other mod registers, or every query
     * here reports the mod as absent.
     */
    private static final String ENHANCED_CELESTIALS_MOD_ID = "enhancedcelestials";
    
    // 缓存 Enhanced Celestials 是否已加载
    private static Boolean modLoaded = null;
    
    /**
     * 检查 Enhanced Celestials 是否已加载
     * @return 如果 Enhanced Celestials 已加载返回 true
     */
    public static boolean isEnhancedCelestialsLoaded() {
        // A null cache means ModList has not been asked yet, so the first call queries it and logs
        // the result once. Every later call returns the stored Boolean without querying or logging
        // again.
        if (modLoaded == null) {
            modLoaded = ModList.get().isLoaded(ENHANCED_CELESTIALS_MOD_ID);
            if (modLoaded) {
                DestructiveMoon.LOGGER.info("Enhanced Celestials 已检测到，血月集成已启用！");
            } else {
                DestructiveMoon.LOGGER.warn("Enhanced Celestials 未找到，血月检测功能已禁用。");
            }
        }
        return modLoaded;
    }
    
    /**
     * 检查当前世界是否为血月
     * @param level 世界实例
     * @return 如果是血月返回 true
     */
    public static boolean isBloodMoon(Level level) {
        if (!isEnhancedCelestialsLoaded()) {
            return false;
        }
        // The compat layer is reached only after the loaded check passes, and anything it throws
        // is logged and reported as "not a blood moon" instead of propagating to the caller.
        try {
            return EnhancedCelestialsCompat.isBloodMoon(level);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("检测血月时发生错误: ", e);
            return false;
        }
    }
    
    /**
     * 检查当前世界是否为超级血月
     * @param level 世界实例
     * @return 如果是超级血月返回 true
     */
    public static boolean isSuperBloodMoon(Level level) {
        if (!isEnhancedCelestialsLoaded()) {
            return false;
        }
        try {
            return EnhancedCelestialsCompat.isSuperBloodMoon(level);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("检测超级血月时发生错误: ", e);
            return false;
        }
    }
    
    /**
     * 检查当前世界是否为丰收月
     * @param level 世界实例
     * @return 如果是丰收月返回 true
     */
    public static boolean isHarvestMoon(Level level) {
        if (!isEnhancedCelestialsLoaded()) {
            return false;
        }
        try {
            return EnhancedCelestialsCompat.isHarvestMoon(level);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("检测丰收月时发生错误: ", e);
            return false;
        }
    }
    
    /**
     * 检查当前世界是否为蓝月
     * @param level 世界实例
     * @return 如果是蓝月返回 true
     */
    public static boolean isBlueMoon(Level level) {
        if (!isEnhancedCelestialsLoaded()) {
            return false;
        }
        try {
            return EnhancedCelestialsCompat.isBlueMoon(level);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("检测蓝月时发生错误: ", e);
            return false;
        }
    }
    
    /**
     * 获取当前月相事件名称
     * @param level 世界实例
     * @return 事件名称；模组未加载返回 "mod_not_loaded"，出错返回 "error"
     */
    public static String getCurrentLunarEventName(Level level) {
        // Callers can tell a missing mod and a failure apart from a real event name by these two
        // fixed strings.
        if (!isEnhancedCelestialsLoaded()) {
            return "mod_not_loaded";
        }
        try {
            return EnhancedCelestialsCompat.getCurrentEventName(level);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("获取月相事件名称时发生错误: ", e);
            return "error";
        }
    }
    
    /**
     * 检查当前世界是否为任何特殊月相（血月、丰收月或蓝月）
     * @param level 世界实例
     * @return 如果是特殊月相返回 true
     */
    public static boolean isAnySpecialMoon(Level level) {
        // Short-circuits left to right, so a true blood-moon answer skips the harvest and blue
        // checks. Each call repeats the loaded check, which after the first call only reads the
        // cached Boolean.
        return isBloodMoon(level) || isHarvestMoon(level) || isBlueMoon(level);
    }
    
    /**
     * 触发血月事件
     * @param level 世界实例
     * @return 如果成功返回目标日期 (>=0)，失败返回 -1
     */
    public static long triggerBloodMoon(Level level) {
        if (!isEnhancedCelestialsLoaded()) {
            DestructiveMoon.LOGGER.warn("无法触发血月：Enhanced Celestials 未加载");
            return -1;
        }
        try {
            // A negative day counts as failure and is passed straight back without touching the
            // tracker. Only a day of 0 or more is recorded, so a returned day 12 is both marked in
            // BloodMoonTracker and returned.
            long day = EnhancedCelestialsCompat.triggerBloodMoon(level);
            if (day >= 0) {
                // 标记该晚已触发血月
                BloodMoonTracker.markBloodMoonTriggered(day);
            }
            return day;
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("触发血月时发生错误: ", e);
            return -1;
        }
    }
    
    /**
     * 取消血月事件
     * @param level 世界实例
     * @return 如果成功返回 true
     */
    public static boolean cancelBloodMoon(Level level) {
        if (!isEnhancedCelestialsLoaded()) {
            DestructiveMoon.LOGGER.warn("无法取消血月：Enhanced Celestials 未加载");
            return false;
        }
        try {
            // The tracker mark is cleared only when the compat layer reports success, so a failed
            // cancel leaves any mark set by triggerBloodMoon in place.
            boolean success = EnhancedCelestialsCompat.cancelBloodMoon(level);
            if (success) {
                // 清除血月标记
                BloodMoonTracker.clearBloodMoonMark();
            }
            return success;
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("取消血月时发生错误: ", e);
            return false;
        }
    }

    /**
     * 检查今晚 EC 是否已预报血月
     * @param level 世界实例
     * @return 如果 EC 已安排今晚为血月返回 true
     */
    public static boolean isBloodMoonScheduledTonight(Level level) {
        if (!isEnhancedCelestialsLoaded()) {
            return false;
        }
        try {
            return EnhancedCelestialsCompat.isBloodMoonScheduledTonight(level);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("检查血月预报时发生错误: ", e);
            return false;
        }
    }
    
    /**
     * 获取下一个特殊月相预报
     * @param level 世界实例
     * @return 预报结果
     */
    public static Optional<EnhancedCelestialsCompat.ForecastResult> getNextSpecialMoonForecast(Level level) {
        if (!isEnhancedCelestialsLoaded()) {
            return Optional.empty();
        }
        try {
            // A missing mod and a thrown exception both yield an empty Optional, so callers cannot
            // tell them apart; the failure case shows up only in the log.
            return EnhancedCelestialsCompat.getNextSpecialMoonForecast(level);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("获取月相预报时发生错误: ", e);
            return Optional.empty();
        }
    }
}
