/*
 * Keeps a mob locked onto one player while a blood moon lasts and the config switch is on. The
 * start check and the keep-going check share the lockedTarget/isLocked pair. The first check picks
 * the nearest valid player through findNearestPlayer. The second check drops the lock once the
 * player fails isValidTarget, the moon ends or the switch turns off. While running, each tick
 * either pushes the locked player to the mob through m_6710_ again or searches for a new one.
 */
package com.fentalin.destructive_moon.entity.ai.target;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.compat.LunarEventHelper;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * 血月僵尸的持久化玩家追踪目标 AI。
 *
 * 特性：
 * 1. 血月期间持久追踪玩家（可配置开关）。
 * 2. 目标一旦锁定，只有在死亡/移除/旁观或创造模式/超距时才释放。
 * 3. 非血月时不锁定。
 */
public class PersistentPlayerTargetGoal extends TargetGoal {

    /**
     * Range in blocks used by both the search and the validity check; the check squares it, so 64
     * allows a squared distance of up to 4096.
     */
    private static final double BLOOD_MOON_FOLLOW_RANGE = 64.0D;
    private static final double NORMAL_FOLLOW_RANGE = 16.0D;

    @Nullable
    private Player lockedTarget;
    /**
     * Kept in step with lockedTarget: every place that sets one sets the other, and clearLock
     * resets both together.
     */
    private boolean isLocked;

    public PersistentPlayerTargetGoal(Mob mob) {
        super(mob, false, false);
        // 仅声明 TARGET 标志，与 targetSelector 中其他 TargetGoal 的 Flag 互斥
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (!Config.BLOOD_ZOMBIE_PERSISTENT_TRACKING.get()) {
            // Must run before clearLock, because the comparison in clearMobTargetIfLocked needs
            // the locked player still stored.
            clearMobTargetIfLocked();
            clearLock();
            return false;
        }

        if (!LunarEventHelper.isBloodMoon(this.f_26135_.m_9236_())) {
            // Here only the lock is dropped; the mob's own target is left as it is.
            if (this.isLocked) {
                clearLock();
            }
            return false;
        }

        // An existing valid lock wins over any closer player, so the mob does not switch to
        // someone nearer.
        if (this.isLocked && isValidTarget(this.lockedTarget)) {
            return true;
        }

        if (this.isLocked) {
            clearLock();
        }

        // When no valid player is found, nothing is locked and the method returns false.
        Player target = findNearestPlayer();
        if (target != null) {
            this.lockedTarget = target;
            this.isLocked = true;
            return true;
        }

        return false;
    }

    @Override
    public boolean m_8045_() {
        if (!Config.BLOOD_ZOMBIE_PERSISTENT_TRACKING.get()) {
            clearMobTargetIfLocked();
            clearLock();
            return false;
        }

        if (!LunarEventHelper.isBloodMoon(this.f_26135_.m_9236_())) {
            clearLock();
            return false;
        }

        if (!isValidTarget(this.lockedTarget)) {
            clearLock();
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        if (this.lockedTarget != null) {
            // Hands the lock to the mob before the base start logic runs.
            this.f_26135_.m_6710_(this.lockedTarget);
        }
        super.m_8056_();
    }

    @Override
    public void m_8041_() {
        // The mob's target is cleared here only when the moon has ended or the switch is off; a
        // stop for any other reason leaves it untouched in this method.
        if (!LunarEventHelper.isBloodMoon(this.f_26135_.m_9236_()) || !Config.BLOOD_ZOMBIE_PERSISTENT_TRACKING.get()) {
            clearMobTargetIfLocked();
            clearLock();
        }
        super.m_8041_();
    }

    @Override
    public void m_8037_() {
        // Re-applies the lock every tick, which overrides any other target the mob was given since
        // the previous tick.
        if (this.isLocked && isValidTarget(this.lockedTarget)) {
            this.f_26135_.m_6710_(this.lockedTarget);
        } else if (LunarEventHelper.isBloodMoon(this.f_26135_.m_9236_())) {
            Player newTarget = findNearestPlayer();
            if (newTarget != null) {
                this.lockedTarget = newTarget;
                this.isLocked = true;
                this.f_26135_.m_6710_(newTarget);
            }
        }
    }

    @Nullable
    private Player findNearestPlayer() {
        double searchRange = LunarEventHelper.isBloodMoon(this.f_26135_.m_9236_()) ? BLOOD_MOON_FOLLOW_RANGE : NORMAL_FOLLOW_RANGE;
        // The vertical reach is half the horizontal one: during a blood moon the values are 64,
        // 32, 64. A player 40 blocks straight up is missed by this search, yet an already locked
        // player at that spot still passes isValidTarget (1600 ≤ 4096).
        AABB searchBox = this.f_26135_.m_20191_().m_82377_(searchRange, searchRange / 2.0D, searchRange);
        // Using isValidTarget as the filter means every candidate has already passed all its
        // checks, so the loop below only has to pick the closest.
        List<Player> players = this.f_26135_.m_9236_().m_6443_(Player.class, searchBox, this::isValidTarget);

        Player nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (Player player : players) {
            double distSq = this.f_26135_.m_20280_(player);
            // Strict less-than keeps the first of two equally close players in list order.
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = player;
            }
        }
        return nearest;
    }

    private boolean isValidTarget(@Nullable Player player) {
        if (player == null) return false;
        // Each of these checks rejects the player outright; distance is only tested once all of
        // them pass.
        if (!player.m_6084_()) return false;
        if (player.m_5833_()) return false;
        if (player.m_7500_()) return false;
        if (player.m_213877_()) return false;

        double searchRange = LunarEventHelper.isBloodMoon(this.f_26135_.m_9236_()) ? BLOOD_MOON_FOLLOW_RANGE : NORMAL_FOLLOW_RANGE;
        // Comparing squared distances avoids a square root; outside a blood moon the limit is 16 ×
        // 16 = 256.
        return this.f_26135_.m_20280_(player) <= searchRange * searchRange;
    }

    private void clearLock() {
        this.lockedTarget = null;
        this.isLocked = false;
    }

    private void clearMobTargetIfLocked() {
        // An identity comparison; when lockedTarget is already null, this only clears a mob target
        // that was null anyway.
        if (this.f_26135_.m_5448_() == this.lockedTarget) {
            this.f_26135_.m_6710_(null);
        }
    }
}
