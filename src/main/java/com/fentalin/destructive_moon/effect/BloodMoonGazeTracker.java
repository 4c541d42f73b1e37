/*
 * Tracks, for each player in a server level, whether a blood zombie is watching them during a
 * blood moon, and builds up the blood moon gaze effect accordingly. onServerTick first checks
 * whether a new blood moon day has begun and, if so, clears the shared static state. It then runs
 * every player through processPlayerGaze once every 20 blood-moon ticks. A player counts as
 * watched when some blood zombie inside the search box targets them, has them within its
 * horizontal field of view and passes the sight test. Watched players get a one-time discovery
 * shock per blood moon, then have their gaze effect extended and possibly raised to level II.
 */
package com.fentalin.destructive_moon.effect;

import com.fentalin.destructive_moon.DestructiveMoon;
import com.fentalin.destructive_moon.advancement.ModCriteriaTriggers;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 血月注视效果追踪器
 * 负责追踪各玩家是否被血月僵尸发现
 * 基于原版实体视线系统，支持固体方块遮挡判定
 * 
 * 机制：
 * - 每秒检查血月僵尸的视线和视野，命中则增加2秒持续时间
 * - 首次被发现时：恶心效果2秒，缓慢效果1秒
 */
public class BloodMoonGazeTracker {

    // 恶心效果配置
    private static final int NAUSEA_DURATION = 40; // 持续2秒（40tick）
    // 缓慢效果配置
    private static final int SLOWNESS_DURATION = 20; // 持续1秒（20tick）
    private static final int SLOWNESS_AMPLIFIER = 4; // V级缓慢
    // 血月注视检测参数
    private static final double GAZE_CHECK_RANGE = 64.0; // 基础检测范围格数
    private static final double FIELD_OF_VIEW_COS = 0.5; // 视野余弦阈值 (cos(60°) = 0.5，约120°视野)
    // 效果等级与持续时间配置
    private static final int CHECK_INTERVAL = 20; // 每20 ticks (1秒) 检查一次
    /**
     * Each check adds 40 ticks while 20 ticks elapse between checks, so steady watching nets about
     * 20 extra ticks per second.
     */
    private static final int DURATION_INCREMENT_PER_SECOND = 40; // 增加2秒（40tick）持续时间
    /**
     * 3600 ticks; starting from 60 and netting 20 per check, newDuration reaches it on roughly the
     * 177th consecutive watched second (60 + 20 × 177 = 3600), about three minutes.
     */
    private static final int LEVEL_2_THRESHOLD_TICKS = 3 * 1200; // 3分钟升级到II级
    // 已被血月僵尸发现过的玩家集合
    private static final Set<UUID> discoveredPlayers = new HashSet<>();
    // 上次检测到血月的日期（用于检测新血月开始）
    private static long lastBloodMoonDay = -1L;
    // tick计数器
    private static int tickCounter = 0;

    public BloodMoonGazeTracker() {}

    /**
     * 服务器tick事件处理
     * 血月期间每秒检查一次
     */
    public static void onServerTick(ServerLevel level) {
        // Runs on every tick, before the blood-moon gate, so the first tick of a new blood moon
        // already sees cleared state.
        checkAndResetForNewBloodMoon(level);
        if (!LunarEventHelper.isBloodMoon(level)) return;
        // 每1秒 20tick 检查一次
        tickCounter++;
        // The counter only advances on blood-moon ticks and is zeroed when a new blood moon
        // starts, so the first check comes on that blood moon's 20th tick.
        if (tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;
        for (ServerPlayer player : level.m_6907_()) {
            // 处理每个玩家发现状态
            processPlayerGaze(level, player);
        }
    }

    /**
     * 处理单个玩家的注视状态
     */
    private static void processPlayerGaze(ServerLevel level, ServerPlayer player) {
        // 检查该玩家是否被任何一个血月僵尸发现
        boolean isBeingWatched = isPlayerBeingWatched(level, player);
        // Unwatched players are left alone: their gaze effect is not extended and simply runs
        // down.
        if (!isBeingWatched) return;
        // 如果该玩家首次被发现，施加发现效果
        if (!discoveredPlayers.contains(player.m_20148_())) {
            // Discovery is keyed by UUID, so the shock fires once per player until the set is
            // cleared by a new blood moon or by reset().
            triggerFirstDiscoveryEffect(player);
            discoveredPlayers.add(player.m_20148_());
        }
        // 增加注视效果持续时间
        increaseGazeEffect(player);
    }

    /*
     * 如果有多个血月僵尸则逐一尝试发现
     */
    private static boolean isPlayerBeingWatched(ServerLevel level, Player player) {
        // 扩大搜索范围以匹配最大检测距离
        AABB searchBox = player.m_20191_().m_82400_(GAZE_CHECK_RANGE);
        List<BloodZombieEntity> zombies = level.m_45976_(BloodZombieEntity.class, searchBox);
        for (BloodZombieEntity zombie : zombies) {
            // Stops at the first zombie that passes, so several zombies watching at once add
            // nothing beyond one.
            if (isZombieGazingAtPlayer(zombie, player)) return true;
        }
        return false;
    }

    /**
     * 核心判定逻辑（基于原版实体视线系统）
     * 僵尸须以该玩家为目标、玩家在其视野内，且视线未被固体方块遮挡
     */
    private static boolean isZombieGazingAtPlayer(BloodZombieEntity zombie, Player player) {
        // Identity comparison: a zombie with another target, or none, is rejected before the
        // view-cone and sight checks run.
        if (zombie.m_5448_() != player) return false;
        if (!isInFieldOfView(zombie, player)) return false;
        return zombie.m_142582_(player);
    }

    /**
     * 检查target是否在entity的视野范围内
     * 使用entity的水平朝向与指向目标的水平方向进行计算
     * 
     * @param entity 观察的实体
     * @param target 被观察的目标
     * @return true 如果目标在视野范围内
     */
    private static boolean isInFieldOfView(LivingEntity entity, Entity target) {
        // 获取实体->目标的水平方向（忽略Y轴）
        Vec3 toTarget = target.m_20182_().m_82546_(entity.m_20182_());
        Vec3 toTargetHorizontal = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
        // 如果太近则认为是视野内的（避免计算问题）
        if (toTargetHorizontal.m_82556_() < 0.01) return true;
        toTargetHorizontal = toTargetHorizontal.m_82541_();
        // 获取实体的水平朝向向量
        // m_146908_() 返回yaw角度
        double yawRadians = Math.toRadians(-entity.m_146908_());
        // Negating yaw gives lookDir = (-sin yaw, 0, cos yaw): yaw 0 faces +Z, and yaw 90 faces
        // -X.
        Vec3 lookDir = new Vec3(Math.sin(yawRadians), 0, Math.cos(yawRadians));
        // 计算实体朝向与目标方向的点积
        double dot = lookDir.m_82526_(toTargetHorizontal);
        // 点积大于阈值表示目标在视野范围内
        return dot >= FIELD_OF_VIEW_COS;
    }

    /**
     * 触发首次被发现的效果
     * - 恶心（nausea）I级，持续2s
     * - 缓慢（slowness）V级，持续1s
     */
    private static void triggerFirstDiscoveryEffect(ServerPlayer player) {
        // 给玩家发送消息
        player.m_213846_(
                Component.m_237115_("destructive_moon.blood_moon_gaze.discovered")
        );
        // 施加恶心效果 (2秒，I级)
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19604_, // NAUSEA
                NAUSEA_DURATION,
                0,
                false, // ambient
                true,  // visible
                true   // showIcon
        ));
        // 施加缓慢效果 (1秒，SLOWNESS_AMPLIFIER)
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, // SLOWNESS
                SLOWNESS_DURATION,
                SLOWNESS_AMPLIFIER,
                false, // ambient
                true,  // visible
                true   // showIcon
        ));
        DestructiveMoon.LOGGER.debug("玩家 {} 首次被血月僵尸发现",
                player.m_7755_().getString()
        );
    }

    /**
     * 增加注视效果的持续时间和等级
     * 持续时间和等级一起更新（amplifier只升不降）
     */
    private static void increaseGazeEffect(ServerPlayer player) {
        MobEffectInstance currentEffect = player.m_21124_(ModMobEffects.BLOOD_MOON_GAZE.get());
        // No gaze yet: start at 60 ticks with amplifier 0, and skip the increment for this check.
        if (currentEffect == null) {
            player.m_7292_(new MobEffectInstance(
                    ModMobEffects.BLOOD_MOON_GAZE.get(),
                    CHECK_INTERVAL * 3,
                    0,
                    false,
                    true,true
            ));
            return;
        }
        // 计算新的持续时间和amplifier
        int currentDuration = currentEffect.m_19557_();
        int currentAmplifier = currentEffect.m_19564_();
        // 每次略微延长
        int newDuration = currentDuration + DURATION_INCREMENT_PER_SECOND;
        int newAmplifier = currentAmplifier;
        // 如果时间增加到后期阶段，则升级到II级
        if (newDuration >= LEVEL_2_THRESHOLD_TICKS && currentAmplifier < 1) {
            newAmplifier = 1;
            // 成就
            ModCriteriaTriggers.GAZE_ABYSS.trigger(player);
            DestructiveMoon.LOGGER.debug("玩家 {} 的血月注视效果升级为II级",
                    player.m_7755_().getString());
        }
        // 重新应用效果，同时更新两个参数
        player.m_7292_(new MobEffectInstance(
                ModMobEffects.BLOOD_MOON_GAZE.get(),
                newDuration,
                newAmplifier,
                false,
                true,true
        ));
    }

    /**
     * Day number is day time divided by 24000, e.g. 50000 gives day 2. Because lastBloodMoonDay
     * starts at -1, the first blood moon seen always resets. Outside a blood moon nothing is
     * cleared.
     */
    private static void checkAndResetForNewBloodMoon(ServerLevel level) {
        // 获取当前游戏日（day time / 24000）
        long currentDay = level.m_46468_() / 24000L;
        // 如果当前是血月且与上次记录的血月日期不同，则视为新血月
        if (LunarEventHelper.isBloodMoon(level) && lastBloodMoonDay != currentDay) {
            // 清空已被发现的玩家列表
            discoveredPlayers.clear();
            lastBloodMoonDay = currentDay;
            // Restarts the one-second cadence from the new blood moon's first tick.
            tickCounter = 0; // 重置计数器
            DestructiveMoon.LOGGER.debug("新血月开始，注视追踪器已重置");
        }
    }

    /**
     * 重置追踪器状态
     */
    public static void reset() {
        // Putting the day back to -1 makes the next blood-moon tick count as a new blood moon and
        // reset once more.
        discoveredPlayers.clear();
        lastBloodMoonDay = -1L;
        tickCounter = 0;
    }
}
