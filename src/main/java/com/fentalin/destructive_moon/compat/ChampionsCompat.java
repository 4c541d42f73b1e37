/*
 * Gives a mob the Champions rank of tier 6 by calling Champions code only through reflection, so
 * this class refers to no Champions type directly. applyBloodMoonRank first checks that the mod is
 * loaded and resolves the reflective handles once. It then makes sure a tier-6 Rank sits in the
 * RankManager.RANKS map, resolves the mob's champion capability and hands it to spawnPreset. The
 * loaded flag, the handles and the injection flag are static and set on first use, so the first
 * call does the setup for all later ones.
 */
package com.fentalin.destructive_moon.compat;

import com.fentalin.destructive_moon.DestructiveMoon;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.ModList;

/**
 * Champions 兼容性模块
 *
 * 主要方式是扩展 RankManager.RANKS，添加血月专属层级 tier=6
 * 然后等同普通 rank 一样调用 ChampionBuilder.spawnPreset()
 *
 * 所有方法都是反射调用，避免直接导入 Champions 类
 */
public class ChampionsCompat {

    // Champions Mod 的 ID
    private static final String CHAMPIONS_MOD_ID = "champions";

    // 血月专属层级 ID
    public static final int BLOOD_MOON_TIER = 6;

    // 缓存 Champions 是否加载
    private static Boolean modLoaded = null;

    // 反射相关缓存（只初始化一次）
    private static boolean reflectionInitialized = false;
    /**
     * Together with reflectionInitialized, this makes setup a one-shot: after one failure, every
     * later call returns false without retrying.
     */
    private static boolean reflectionFailed = false;
    /**
     * Set only once tier 6 is present in RANKS, whether this class put it there or it was already
     * there.
     */
    private static boolean bloodMoonRankInjected = false;

    // 反射方法缓存
    private static Method getCapabilityMethod = null;
    private static Method lazyOptionalResolveMethod = null;
    private static Method spawnPresetMethod = null;
    private static Class<?> iChampionClass = null;
    private static Class<?> rankClass = null;
    private static Class<?> rankManagerClass = null;
    private static Field ranksField = null;
    private static Constructor<?> rankConstructor = null;

    /**
     * 检查 Champions Mod 是否已加载
     */
    public static boolean isChampionsLoaded() {
        // Null means not yet asked; the first answer from ModList is kept for all later calls.
        if (modLoaded == null) {
            modLoaded = ModList.get().isLoaded(CHAMPIONS_MOD_ID);
            if (modLoaded) {
                DestructiveMoon.LOGGER.info("Champions 已检测到，血月层级兼容已启用！");
            }
        }
        return modLoaded;
    }

    /**
     * 初始化反射（只执行一次）
     */
    private static boolean ensureReflectionInitialized() {
        if (reflectionInitialized) {
            return !reflectionFailed;
        }
        // Set before the attempt, so a failed setup is not retried on each call.
        reflectionInitialized = true;

        try {
            Class<?> championCapabilityClass = Class.forName("top.theillusivec4.champions.common.capability.ChampionCapability");
            Class<?> championBuilderClass = Class.forName("top.theillusivec4.champions.common.util.ChampionBuilder");
            iChampionClass = Class.forName("top.theillusivec4.champions.api.IChampion");
            rankClass = Class.forName("top.theillusivec4.champions.common.rank.Rank");
            rankManagerClass = Class.forName("top.theillusivec4.champions.common.rank.RankManager");

            getCapabilityMethod = championCapabilityClass.getMethod("getCapability", Entity.class);

            Class<?> lazyOptionalClass = Class.forName("net.minecraftforge.common.util.LazyOptional");
            lazyOptionalResolveMethod = lazyOptionalClass.getMethod("resolve");

            // The expected signature is (IChampion, int, List); a different one throws here and
            // marks the setup as failed.
            spawnPresetMethod = championBuilderClass.getMethod("spawnPreset", iChampionClass, int.class, List.class);

            // 获取 RANKS 字段
            ranksField = rankManagerClass.getDeclaredField("RANKS");
            // RANKS is read through the field directly, so access checks are turned off first.
            ranksField.setAccessible(true);

            // 获取 Rank 构造函数: Rank(int tier, int numAffixes, int growthFactor, int permTier, String color, List mutators, List permMutators)
            rankConstructor = rankClass.getConstructor(int.class, int.class, int.class, int.class, String.class, List.class, List.class);

            DestructiveMoon.LOGGER.info("Champions 反射初始化成功！");
            return true;

        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("Champions 反射初始化失败: {}", e.getMessage());
            reflectionFailed = true;
            return false;
        }
    }

    /**
     * 注入血月层级到 Champions 的 RANKS Map
     */
    private static void ensureBloodMoonRankInjected() {
        if (bloodMoonRankInjected) {
            return;
        }

        // Injection needs ranksField and rankConstructor, which only a successful setup fills in.
        if (!ensureReflectionInitialized()) {
            return;
        }

        try {
            // 获取 RANKS Map
            @SuppressWarnings("unchecked")
            TreeMap<Integer, Object> ranks = (TreeMap<Integer, Object>) ranksField.get(null);

            // 检查是否已存在血月层级
            if (ranks.containsKey(BLOOD_MOON_TIER)) {
                // An existing tier-6 entry is kept as is, not replaced.
                bloodMoonRankInjected = true;
                return;
            }

            // 创建血月层级: 3个词条, growthFactor=10, 无基础突变器
            // 构造函数参数: (int tier, int numAffixes, int growthFactor, int permTier, String color, List mutators, List permMutators)
            Object bloodMoonRank = rankConstructor.newInstance(
                BLOOD_MOON_TIER,      // tier: 6
                3,                    // numAffixes: 3 个词条
                10,                   // growthFactor: 10
                0,                    // permTier: 0
                "#FF0000",            // color: 红色
                new ArrayList<>(),    // mutator: 无基础突变器
                new ArrayList<>()     // permMutator: 无永久突变器
            );

            // 注入到 RANKS Map
            ranks.put(BLOOD_MOON_TIER, bloodMoonRank);

            // Not set when construction or put throws, so a failed injection is tried again on the
            // next applyBloodMoonRank call.
            bloodMoonRankInjected = true;
            DestructiveMoon.LOGGER.info("血月层级已注入到 Champions！(tier=6, numAffixes=3, growthFactor=10)");

        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("注入血月层级失败: {}", e.getMessage());
        }
    }

    /**
     * 给指定的生物分配血月冠军层级
     */
    public static boolean applyBloodMoonRank(Mob mob) {
        if (!isChampionsLoaded() || !ensureReflectionInitialized()) {
            return false;
        }

        // The outcome is not checked; spawnPreset below is still called with tier 6 if injection
        // failed.
        ensureBloodMoonRankInjected();

        try {
            // Both getCapability and spawnPreset are static, hence the null receiver.
            Object lazyOptional = getCapabilityMethod.invoke(null, mob);
            Optional<?> optionalChampion = (Optional<?>) lazyOptionalResolveMethod.invoke(lazyOptional);

            // A mob without the champion capability gets no rank, and the call reports false.
            if (optionalChampion.isEmpty()) {
                return false;
            }

            // spawnPreset receives this champion, tier 6 and an empty list.
            Object champion = optionalChampion.get();

            // 使用血月层级 spawnPreset
            spawnPresetMethod.invoke(null, champion, BLOOD_MOON_TIER, new ArrayList<>());

            DestructiveMoon.LOGGER.info("成功给 {} 赋予血月层级 (tier={})",
                    mob.m_7755_().getString(), BLOOD_MOON_TIER);

            return true;

        } catch (Exception e) {
            // Any reflective failure, including one thrown inside spawnPreset, is logged and
            // reported as false.
            DestructiveMoon.LOGGER.error("赋予血月层级失败: {}", e.getMessage());
            return false;
        }
    }
}
