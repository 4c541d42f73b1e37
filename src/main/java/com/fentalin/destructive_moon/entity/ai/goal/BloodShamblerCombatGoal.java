/*
 * Drives a blood shambler's melee pursuit of its bound target each tick by trying a fixed ladder
 * of strategies and acting on the first that applies. Two multi-tick commitments, a close assault
 * and a descent toward a lower target, carry state across ticks and are checked before any other
 * step. A started commitment keeps control until its tick budget runs out or its exit test fails.
 * Teleports, terrain actions, edge drops and repositioning are only started while LunarEventHelper
 * reports a blood moon; otherwise the goal attacks in range or paths toward the target, with a
 * periodic stuck check. Candidate cells come from square rings or the eight neighbours of a cell,
 * filtered by AIUtils.canStandAt and ranked by squared distances.
 */
package com.fentalin.destructive_moon.entity.ai.goal;

import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.util.AIUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BloodShamblerCombatGoal extends Goal {
    private static final double MOVE_SPEED = 1.1D;
    private static final double FAR_MOVE_SPEED = 1.2D;
    private static final double CLOSE_CHASE_SPEED = 1.15D;
    /**
     * Squared, like every *_SQ constant: 2.5 * 2.5 = 6.25, so the range fallback in
     * canAttackTarget is 2.5 blocks, used when m_217066_ does not already accept the target.
     */
    private static final double ATTACK_DISTANCE_SQ = 2.5D * 2.5D;
    /**
     * Limits the gap between the two bodies' vertical centres, not their feet.
     */
    private static final double ATTACK_HEIGHT_TOLERANCE = 1.75D;
    private static final double DROP_CHASE_HORIZONTAL_DISTANCE = 2.5D;
    private static final double DROP_CHASE_MAX_HEIGHT = 4.5D;
    private static final double IMMEDIATE_BREAK_HORIZONTAL_DISTANCE = 4.5D;
    /**
     * 9 * 9 = 81. At or beyond 9 blocks, paths use FAR_MOVE_SPEED. Within it, m_21561_ stays set
     * even when no attack is possible.
     */
    private static final double FAR_DISTANCE_SQ = 9.0D * 9.0D;
    private static final double IMMEDIATE_BUILD_HEIGHT_DIFF = 1.25D;
    private static final double IMMEDIATE_BUILD_HORIZONTAL_DISTANCE = 2.5D;
    private static final double IMMEDIATE_BRIDGE_HORIZONTAL_DISTANCE = 3.5D;
    private static final double VERTICAL_CHASE_TELEPORT_SUPPRESS_HORIZONTAL_DISTANCE = 3.5D;
    private static final double VERTICAL_CHASE_TELEPORT_SUPPRESS_MAX_HEIGHT = 5.0D;
    private static final double DIRECT_CLOSE_ADVANCE_HORIZONTAL_DISTANCE = 3.25D;
    /**
     * Tighter limits used when the m_148306_ check fails, so pushes without it only happen within
     * 1.85 blocks and 1.10 of height.
     */
    private static final double DIRECT_CLOSE_ADVANCE_NO_LOS_HORIZONTAL_DISTANCE = 1.85D;
    private static final double DIRECT_CLOSE_ADVANCE_NO_LOS_HEIGHT_TOLERANCE = 1.10D;
    private static final double DIRECT_CLOSE_ADVANCE_HEIGHT_TOLERANCE = 1.50D;
    private static final double DIRECT_CLOSE_ADVANCE_PUSH_SPEED = 0.18D;
    private static final double CLOSE_ASSAULT_COMMIT_HORIZONTAL_DISTANCE = 3.75D;
    private static final double CLOSE_ASSAULT_COMMIT_HEIGHT_TOLERANCE = 1.85D;
    private static final double CLOSE_ASSAULT_FALLBACK_HORIZONTAL_DISTANCE = 2.40D;
    private static final double CLOSE_ASSAULT_FALLBACK_HEIGHT_TOLERANCE = 1.35D;
    /**
     * With a current squared distance of 4.0, a neighbour anchor needs a value under 3.95 to
     * count.
     */
    private static final double CLOSE_ASSAULT_ANCHOR_IMPROVEMENT_EPSILON = 0.05D;
    private static final double DESCENT_PREPARE_HORIZONTAL_DISTANCE = 4.5D;
    private static final double DESCENT_PREPARE_MAX_HEIGHT = 5.0D;
    private static final double BREAK_DOWN_REPOSITION_HORIZONTAL_DISTANCE = 8.0D;
    private static final double BREAK_DOWN_REPOSITION_MAX_HEIGHT = 8.0D;
    private static final double VERTICAL_REPOSITION_HORIZONTAL_TOLERANCE = 1.85D;
    private static final double VERTICAL_REPOSITION_MIN_HEIGHT_DIFF = 1.50D;
    private static final int DESCENT_EDGE_SEARCH_RADIUS = 4;
    private static final int BREAK_DOWN_ANCHOR_SEARCH_RADIUS = 3;
    private static final int BREAK_DOWN_ANCHOR_VERTICAL_RADIUS = 3;
    private static final int FORCED_DESCENT_MAX_DROP = 5;
    private static final double FORCED_DESCENT_PUSH_SPEED = 0.24D;
    private static final double FORCED_DESCENT_DISTANCE_TOLERANCE_SQ = 1.0D;
    /**
     * Tick budgets; each commit is refilled to its budget when it is started again.
     */
    private static final int CLOSE_ASSAULT_COMMIT_TICKS = 12;
    private static final int DESCEND_COMMIT_TICKS = 18;
    private static final int ATTACK_INTERVAL_TICKS = 12;
    /**
     * Floor of the repath cooldown; navigateTowardsTarget adds m_217043_().m_188503_(4) to it
     * after each path request.
     */
    private static final int BASE_REPATH_COOLDOWN = 6;
    private static final int MOB_PUSH_INTERVAL = 20;
    /**
     * Stuck samples are taken every 10 calls. A squared move of 0.04 is 0.2 blocks horizontally,
     * and a squared distance drop of 0.5 between samples counts as progress.
     */
    private static final int STUCK_CHECK_INTERVAL = 10;
    private static final int STUCK_TRIGGER_COUNT = 4;
    private static final double STUCK_MOVE_THRESHOLD_SQ = 0.04D;
    private static final double STUCK_PROGRESS_THRESHOLD_SQ = 0.50D;

    private final BloodShamblerEntity shambler;
    private int attackCooldownTicks = 0;
    private int repathCooldownTicks = 0;
    private int stuckCheckTicks = 0;
    private int stuckCounter = 0;
    /**
     * Ticks left in a close assault. Any exit test, an attack in range, the terrain gate or a stop
     * zeroes it.
     */
    private int closeAssaultCommitTicks = 0;
    /**
     * Budget of the descent commit. The commit holds either descendCommitLanding or
     * descendCommitEdge, and tickCommittedDescend handles a landing first.
     */
    private int descendCommitTicks = 0;
    /**
     * Position and squared target distance at the last stuck sample. resetStuckTracking refreshes
     * them whenever another strategy moved the shambler this tick.
     */
    private double lastCheckX;
    private double lastCheckZ;
    private double lastTargetDistanceSq;
    @Nullable
    private Vec3 descendCommitLanding;
    @Nullable
    private BlockPos descendCommitEdge;

    public BloodShamblerCombatGoal(BloodShamblerEntity shambler) {
        this.shambler = shambler;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    /**
     * m_8036_ and m_8045_ run the same test, so the goal starts and keeps running on exactly the
     * same isValidTarget conditions.
     */
    @Override
    public boolean m_8036_() {
        return this.isValidTarget(this.shambler.m_5448_());
    }

    @Override
    public boolean m_8045_() {
        return this.isValidTarget(this.shambler.m_5448_());
    }

    /**
     * Clears every counter and commit so nothing from an earlier run carries over. It also takes
     * the first stuck sample from the current position and distance; a null target gives a
     * baseline of 0.
     */
    @Override
    public void m_8056_() {
        this.attackCooldownTicks = 0;
        this.repathCooldownTicks = 0;
        this.stuckCheckTicks = 0;
        this.stuckCounter = 0;
        this.closeAssaultCommitTicks = 0;
        this.descendCommitTicks = 0;
        this.descendCommitLanding = null;
        this.descendCommitEdge = null;
        this.lastCheckX = this.shambler.m_20185_();
        this.lastCheckZ = this.shambler.m_20189_();
        LivingEntity target = this.shambler.m_5448_();
        this.lastTargetDistanceSq = target != null ? this.shambler.m_20280_(target) : 0.0D;
        this.shambler.m_21561_(true);
    }

    /**
     * Stops the path and clears m_21561_, the stuck counters, the close assault and the descent
     * commit. attackCooldownTicks is not touched here, but m_8056_ zeroes it on the next start.
     */
    @Override
    public void m_8041_() {
        this.shambler.m_21573_().m_26573_();
        this.shambler.m_21561_(false);
        this.stuckCounter = 0;
        this.stuckCheckTicks = 0;
        this.closeAssaultCommitTicks = 0;
        this.clearDescendCommit();
    }

    /**
     * Each strategy that acts returns early, so the order of this method is the priority order.
     * Every strategy that moved the shambler calls resetStuckTracking, so its motion is not judged
     * as a lack of progress.
     */
    @Override
    public void m_8037_() {
        LivingEntity target = this.shambler.m_5448_();
        // Returns before the cooldowns count down, so they freeze while the target is invalid.
        if (!this.isValidTarget(target)) {
            return;
        }

        if (this.attackCooldownTicks > 0) {
            --this.attackCooldownTicks;
        }
        if (this.repathCooldownTicks > 0) {
            --this.repathCooldownTicks;
        }

        // Runs before the terrain gate, so the shambler keeps facing the target even on ticks when
        // it stands still.
        this.shambler.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // While canPerformTerrainAction is false, the shambler halts and drops both commitments,
        // so neither resumes when the gate reopens.
        if (!this.shambler.canPerformTerrainAction()) {
            this.shambler.m_21573_().m_26573_();
            this.shambler.m_21561_(false);
            this.closeAssaultCommitTicks = 0;
            this.clearDescendCommit();
            return;
        }

        // An active descent outranks everything else, including a close assault and attacks.
        if (this.tickCommittedDescend(target)) {
            this.resetStuckTracking();
            return;
        }

        // This can fire while a commit is still counting down, which refills it to 12.
        if (this.shouldStartCloseAssaultCommit(target)) {
            this.closeAssaultCommitTicks = CLOSE_ASSAULT_COMMIT_TICKS;
        }

        if (this.tickCloseAssaultCommit(target)) {
            this.resetStuckTracking();
            return;
        }

        // Every teleport, terrain and descent step below is gated on this flag. Outside a blood
        // moon the tick falls straight through to attacking and pathing.
        boolean bloodMoon = LunarEventHelper.isBloodMoon(this.shambler.m_9236_());

        if (bloodMoon && this.shambler.shouldTriggerPriorityTeleport(target)) {
            this.shambler.requestPriorityTeleport();
            return;
        }

        // Computed once for the blood-moon steps; canAttackTarget and the other helpers call
        // getActionNeeded again on their own.
        AIUtils.ActionNeeded immediateAction = bloodMoon ? AIUtils.getActionNeeded(this.shambler, target) : AIUtils.ActionNeeded.NONE;

        boolean preferDescendPursuit = bloodMoon && this.shouldPreferDescendPursuit(target);
        // A forced descent, meaning a landing reachable from the current cell, is tried before
        // preparing one, which means walking to an edge first.
        if (bloodMoon && preferDescendPursuit && this.tryForcedDescendToTarget(target)) {
            this.resetStuckTracking();
            return;
        }

        if (bloodMoon && preferDescendPursuit && this.tryPrepareDescendToTarget(target)) {
            this.resetStuckTracking();
            return;
        }

        // Moves toward a cell near the target's column while the target is lower but too far for
        // the immediate BREAK_DOWN test, which only accepts 2.0 blocks.
        if (bloodMoon && this.tryRepositionForBreakDown(target, immediateAction, preferDescendPursuit)) {
            this.resetStuckTracking();
            return;
        }

        if (bloodMoon && this.shouldAttemptVerticalPursuitReposition(target, immediateAction) && this.tryVerticalPursuitReposition(target)) {
            this.resetStuckTracking();
            return;
        }

        // The terrain action replaces movement, so the path is stopped once the action is
        // requested.
        if (bloodMoon && this.shouldStartImmediateTerrainAction(immediateAction, target)) {
            this.shambler.requestTerrainAction(immediateAction);
            this.shambler.m_21573_().m_26573_();
            return;
        }

        if (bloodMoon && this.shambler.shouldTriggerRegularTeleport(target)) {
            this.shambler.beginTeleportWindup();
            return;
        }

        // Fires when f_19797_ is a multiple of 20, passing 2.0 and 0.3 to pushAwayNearbyMobs.
        if (this.shambler.f_19797_ % MOB_PUSH_INTERVAL == 0) {
            AIUtils.pushAwayNearbyMobs(this.shambler, 2.0D, 0.3D);
        }

        boolean canAttack = this.canAttackTarget(target);
        // m_21561_ is true while attacking or within 9 blocks (squared 81), and false farther out.
        this.shambler.m_21561_(canAttack || this.shambler.m_20280_(target) <= FAR_DISTANCE_SQ);

        // Being in range ends both commitments. The swing and m_7327_ run only once the 12-tick
        // cooldown has expired, but the shambler keeps closing in on every tick.
        if (canAttack) {
            this.closeAssaultCommitTicks = 0;
            this.clearDescendCommit();
            if (this.attackCooldownTicks <= 0) {
                this.shambler.m_6674_(InteractionHand.MAIN_HAND);
                this.shambler.m_7327_(target);
                this.attackCooldownTicks = ATTACK_INTERVAL_TICKS;
            }

            this.advanceTowardsTarget(target, CLOSE_CHASE_SPEED);
            this.resetStuckTracking();
            return;
        }

        // Stuck recovery only runs on ticks that reach pathing, so commits, attacks and the other
        // strategies never count toward it.
        this.navigateTowardsTarget(target);
        this.tickStuckRecovery(target, bloodMoon);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * The null check comes first, so callers can pass m_5448_() directly.
     */
    private boolean isValidTarget(LivingEntity target) {
        return target != null
                && target.m_6084_()
                && this.shambler.isBoundTo(target)
                && !target.m_5833_();
    }

    /**
     * An attack needs the m_148306_ check, no pending terrain action, a centre-height gap of at
     * most 1.75, and then reach.
     */
    private boolean canAttackTarget(LivingEntity target) {
        if (!this.shambler.m_21574_().m_148306_(target)) {
            return false;
        }

        if (AIUtils.getActionNeeded(this.shambler, target) != AIUtils.ActionNeeded.NONE) {
            return false;
        }

        // Example: feet at 64 and 66 with heights 2.0 and 1.8 give centres of 65.0 and 66.9. The
        // gap of 1.9 is over 1.75, so the attack is refused.
        double centerHeightDiff = Math.abs(
                (target.m_20186_() + target.m_20206_() * 0.5D)
                        - (this.shambler.m_20186_() + this.shambler.m_20206_() * 0.5D));
        if (centerHeightDiff > ATTACK_HEIGHT_TOLERANCE) {
            return false;
        }

        return this.shambler.m_217066_(target) || this.shambler.m_20280_(target) <= ATTACK_DISTANCE_SQ;
    }

    /**
     * While a path is live, new path requests wait for the cooldown. A true result from m_26571_()
     * lifts that wait at once.
     */
    private void navigateTowardsTarget(LivingEntity target) {
        if (this.repathCooldownTicks > 0 && !this.shambler.m_21573_().m_26571_()) {
            return;
        }

        // A close assault started here takes its first step immediately. The cooldown is left at
        // zero, so pathing can resume on the next tick if the assault ends.
        if (this.shouldStartCloseAssaultCommit(target)) {
            this.closeAssaultCommitTicks = CLOSE_ASSAULT_COMMIT_TICKS;
            if (this.tickCloseAssaultCommit(target)) {
                this.repathCooldownTicks = 0;
                return;
            }
        }

        if (this.shouldUseDirectCloseAdvance(target)) {
            this.forceDirectAdvance(target, CLOSE_CHASE_SPEED);
            this.repathCooldownTicks = 0;
            return;
        }

        double distanceSq = this.shambler.m_20280_(target);
        // Example: 10 blocks gives 100 >= 81 and speed 1.2, while 5 blocks gives 1.15. Without a
        // passing m_148306_ check, either speed becomes 1.1.
        double speed = distanceSq >= FAR_DISTANCE_SQ ? FAR_MOVE_SPEED : CLOSE_CHASE_SPEED;

        if (!this.shambler.m_21574_().m_148306_(target)) {
            speed = MOVE_SPEED;
        }

        // The direct push is only a fallback when m_5624_ returns false. If the push does not
        // apply either, the cooldown is still set below.
        if (!this.shambler.m_21573_().m_5624_(target, speed) && this.shouldUseDirectCloseAdvance(target)) {
            this.forceDirectAdvance(target, speed);
            this.repathCooldownTicks = 0;
            return;
        }

        this.repathCooldownTicks = BASE_REPATH_COOLDOWN + this.shambler.m_217043_().m_188503_(4);
    }

    /**
     * Entry needs the shambler grounded, no attack possible, no preferred descent or priority
     * teleport, the target within 3.75 blocks and 1.85 height, and no break action pending. It
     * then accepts a post-terrain window, an improving anchor, or a finished path with the target
     * inside the tighter 2.4 / 1.35 fallback.
     */
    private boolean shouldStartCloseAssaultCommit(LivingEntity target) {
        if (!this.shambler.m_20096_()) {
            return false;
        }

        if (this.canAttackTarget(target) || this.shouldPreferDescendPursuit(target) || this.shambler.shouldTriggerPriorityTeleport(target)) {
            return false;
        }

        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = Math.abs(AIUtils.getHeightDiff(this.shambler, target));
        if (horizontalDistance > CLOSE_ASSAULT_COMMIT_HORIZONTAL_DISTANCE || heightDiff > CLOSE_ASSAULT_COMMIT_HEIGHT_TOLERANCE) {
            return false;
        }

        AIUtils.ActionNeeded actionNeeded = AIUtils.getActionNeeded(this.shambler, target);
        if (actionNeeded == AIUtils.ActionNeeded.BREAK_HORIZONTAL
                || actionNeeded == AIUtils.ActionNeeded.BREAK_UP
                || actionNeeded == AIUtils.ActionNeeded.BREAK_DOWN) {
            return false;
        }

        BlockPos closeAssaultAnchor = this.findCloseAssaultAnchorFeetPos(target);
        return this.shambler.hasPostTerrainAssaultWindow()
                || closeAssaultAnchor != null
                || (this.shambler.m_21573_().m_26571_()
                && horizontalDistance <= CLOSE_ASSAULT_FALLBACK_HORIZONTAL_DISTANCE
                && heightDiff <= CLOSE_ASSAULT_FALLBACK_HEIGHT_TOLERANCE);
    }

    /**
     * The exit limits are looser than the entry limits: 3.75 * 1.2 = 4.5 blocks and 2.35 height,
     * against 3.75 and 1.85. A target drifting just outside the entry box therefore does not
     * cancel a running assault.
     */
    private boolean tickCloseAssaultCommit(LivingEntity target) {
        if (this.closeAssaultCommitTicks <= 0) {
            return false;
        }

        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = Math.abs(AIUtils.getHeightDiff(this.shambler, target));
        if (!this.shambler.m_20096_()
                || this.canAttackTarget(target)
                || horizontalDistance > CLOSE_ASSAULT_COMMIT_HORIZONTAL_DISTANCE * 1.2D
                || heightDiff > 2.35D
                || this.shouldPreferDescendPursuit(target)
                || this.shambler.shouldTriggerPriorityTeleport(target)) {
            this.closeAssaultCommitTicks = 0;
            return false;
        }

        --this.closeAssaultCommitTicks;
        // The anchor is searched again on every tick, so the goal cell follows the target. Without
        // an anchor, the shambler pushes straight at the target with jumps allowed.
        BlockPos closeAssaultAnchor = this.findCloseAssaultAnchorFeetPos(target);
        if (closeAssaultAnchor != null) {
            this.forceAdvanceTowards(Vec3.m_82539_(closeAssaultAnchor), target, CLOSE_CHASE_SPEED, false);
        } else {
            this.forceDirectAdvance(target, CLOSE_CHASE_SPEED);
        }
        return true;
    }

    /**
     * Needs heightDiff of -1 or less, the target within 2.5 blocks horizontally, a feet gap of at
     * most 4.5, and m_20096_() true. Because of that last test, it turns false in mid-air.
     */
    private boolean shouldDropChase(LivingEntity target) {
        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = AIUtils.getHeightDiff(this.shambler, target);
        return heightDiff <= -1.0D
                && horizontalDistance <= DROP_CHASE_HORIZONTAL_DISTANCE
                && this.shambler.m_20186_() - target.m_20186_() <= DROP_CHASE_MAX_HEIGHT
                && this.shambler.m_20096_();
    }

    private void tickStuckRecovery(LivingEntity target, boolean bloodMoon) {
        // A sample is taken every 10 calls. The counter also restarts whenever resetStuckTracking
        // runs.
        ++this.stuckCheckTicks;
        if (this.stuckCheckTicks < STUCK_CHECK_INTERVAL) {
            return;
        }
        this.stuckCheckTicks = 0;

        double dx = this.shambler.m_20185_() - this.lastCheckX;
        double dz = this.shambler.m_20189_() - this.lastCheckZ;
        double horizontalMovedSq = dx * dx + dz * dz;

        double currentDistanceSq = this.shambler.m_20280_(target);
        double distanceImprovementSq = this.lastTargetDistanceSq - currentDistanceSq;

        this.lastCheckX = this.shambler.m_20185_();
        this.lastCheckZ = this.shambler.m_20189_();
        this.lastTargetDistanceSq = currentDistanceSq;

        // If the shambler is still closing distance, treat it as active pursuit and do not escalate to stuck recovery.
        if (distanceImprovementSq >= STUCK_PROGRESS_THRESHOLD_SQ) {
            this.stuckCounter = 0;
            return;
        }

        // Moving at least 0.2 blocks while the path is not finished counts as partial progress. It
        // lowers the counter by one, never below zero, instead of raising it.
        boolean barelyMoved = horizontalMovedSq < STUCK_MOVE_THRESHOLD_SQ;
        if (!barelyMoved && !this.shambler.m_21573_().m_26571_()) {
            this.stuckCounter = Math.max(0, this.stuckCounter - 1);
            return;
        }

        // Four failing samples are needed, and partial-progress samples push the count back, so
        // recovery takes at least 40 calls.
        ++this.stuckCounter;
        if (this.stuckCounter < STUCK_TRIGGER_COUNT) {
            return;
        }

        this.stuckCounter = 0;

        AIUtils.ActionNeeded actionNeeded = AIUtils.getActionNeeded(this.shambler, target);
        // With no terrain action needed, a forced descent or a vertical step is tried first. Close
        // or vertical-chase cases only reset tracking, and a priority teleport is requested only
        // when none of these apply.
        if (bloodMoon && actionNeeded == AIUtils.ActionNeeded.NONE) {
            if (this.tryForcedDescendToTarget(target) || this.tryVerticalPursuitReposition(target)) {
                this.repathCooldownTicks = 0;
                this.resetStuckTracking();
                return;
            }

            if (this.shouldUseDirectCloseAdvance(target) || this.isNearVerticalChaseScenario(target)) {
                this.repathCooldownTicks = 0;
                this.resetStuckTracking();
                return;
            }

            this.shambler.requestPriorityTeleport();
        } else if (bloodMoon && actionNeeded != AIUtils.ActionNeeded.NONE) {
            if (this.shouldPreferDescendPursuit(target) && (this.tryForcedDescendToTarget(target) || this.tryPrepareDescendToTarget(target))) {
                this.repathCooldownTicks = 0;
                this.resetStuckTracking();
                return;
            }
            this.shambler.requestTerrainAction(actionNeeded);
            this.shambler.m_21573_().m_26573_();
            this.repathCooldownTicks = 0;
        } else {
            this.repathCooldownTicks = 0;
            this.shambler.m_21573_().m_5624_(target, FAR_MOVE_SPEED);
        }
    }

    /**
     * Starts a fresh stuck window from the current position and squared distance, so movement
     * caused by another strategy is not measured against an old sample.
     */
    private void resetStuckTracking() {
        this.stuckCounter = 0;
        this.stuckCheckTicks = 0;
        this.lastCheckX = this.shambler.m_20185_();
        this.lastCheckZ = this.shambler.m_20189_();
        LivingEntity target = this.shambler.m_5448_();
        this.lastTargetDistanceSq = target != null ? this.shambler.m_20280_(target) : 0.0D;
    }

    /**
     * Each action fires only within its own range. BUILD_UP needs heightDiff of at least 1.25
     * within 2.5 blocks and the shambler grounded. BRIDGE needs 3.5 blocks and no preferred
     * descent. BREAK_HORIZONTAL needs 4.5 blocks and 2.25 height, plus a failed m_148306_ check or
     * a melee obstacle. Any other value returns false.
     */
    private boolean shouldStartImmediateTerrainAction(AIUtils.ActionNeeded actionNeeded, LivingEntity target) {
        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = AIUtils.getHeightDiff(this.shambler, target);
        boolean preferDescendPursuit = this.shouldPreferDescendPursuit(target);
        boolean hasBlockingMeleeObstacle = AIUtils.hasBlockingMeleeObstacle(this.shambler, target);

        return switch (actionNeeded) {
            case BUILD_UP -> heightDiff >= IMMEDIATE_BUILD_HEIGHT_DIFF
                    && horizontalDistance <= IMMEDIATE_BUILD_HORIZONTAL_DISTANCE
                    && this.shambler.m_20096_();
            case BRIDGE -> horizontalDistance <= IMMEDIATE_BRIDGE_HORIZONTAL_DISTANCE && !preferDescendPursuit;
            case BREAK_HORIZONTAL -> horizontalDistance <= IMMEDIATE_BREAK_HORIZONTAL_DISTANCE
                    && Math.abs(heightDiff) <= 2.25D
                    && (!this.shambler.m_21574_().m_148306_(target) || hasBlockingMeleeObstacle);
            // Its 2.0-block range matches the cut-off in shouldSeekBreakDownAnchor, so only one of
            // the two handles a given distance.
            case BREAK_DOWN -> heightDiff <= -1.0D
                    && horizontalDistance <= 2.0D
                    && this.shambler.m_20096_()
                    && !preferDescendPursuit;
            // A heightDiff as small as 0.35 is accepted only when AIUtils reports a melee
            // obstacle.
            case BREAK_UP -> this.shambler.m_20096_()
                    && horizontalDistance <= 1.75D
                    && (heightDiff >= 1.0D || (heightDiff >= 0.35D && hasBlockingMeleeObstacle));
            default -> false;
        };
    }

    /**
     * Called only while in range, so a path request can repeat every tick without the repath
     * cooldown.
     */
    private void advanceTowardsTarget(LivingEntity target, double speed) {
        if (this.shouldUseDirectCloseAdvance(target)) {
            this.forceDirectAdvance(target, speed);
        } else {
            this.shambler.m_21573_().m_5624_(target, speed);
        }
    }

    private boolean shouldUseDirectCloseAdvance(LivingEntity target) {
        double heightDiff = Math.abs(AIUtils.getHeightDiff(this.shambler, target));
        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        AIUtils.ActionNeeded actionNeeded = AIUtils.getActionNeeded(this.shambler, target);

        // A pending terrain action blocks the direct push unless canOverrideCloseAdvanceTerrain
        // allows it.
        if (actionNeeded != AIUtils.ActionNeeded.NONE && !this.canOverrideCloseAdvanceTerrain(target, actionNeeded)) {
            return false;
        }

        if (this.shambler.m_21574_().m_148306_(target)) {
            return heightDiff <= DIRECT_CLOSE_ADVANCE_HEIGHT_TOLERANCE
                    && horizontalDistance <= DIRECT_CLOSE_ADVANCE_HORIZONTAL_DISTANCE;
        }

        if (heightDiff > DIRECT_CLOSE_ADVANCE_NO_LOS_HEIGHT_TOLERANCE
                || horizontalDistance > DIRECT_CLOSE_ADVANCE_NO_LOS_HORIZONTAL_DISTANCE) {
            return false;
        }

        // Without a passing m_148306_ check, the push also needs no gap ahead, and then an open
        // path, a passable one-block step, or the target within 1.10 blocks.
        Direction direction = AIUtils.getDirectionToTarget(this.shambler, target);
        return !AIUtils.hasGapAhead(this.shambler, direction)
                && (!AIUtils.isPathBlocked(this.shambler, direction)
                || AIUtils.canTraverseSingleBlockStep(this.shambler, direction)
                || horizontalDistance <= 1.10D);
    }

    /**
     * Mirrors the entry test of a close assault. Break actions and a preferred descent are never
     * overridden, and the 2.4 / 1.35 fallback only applies once m_26571_() is true.
     */
    private boolean canOverrideCloseAdvanceTerrain(LivingEntity target, AIUtils.ActionNeeded actionNeeded) {
        if (actionNeeded == AIUtils.ActionNeeded.BREAK_HORIZONTAL
                || actionNeeded == AIUtils.ActionNeeded.BREAK_UP
                || actionNeeded == AIUtils.ActionNeeded.BREAK_DOWN
                || this.shouldPreferDescendPursuit(target)) {
            return false;
        }

        if (this.shambler.hasPostTerrainAssaultWindow()) {
            return true;
        }

        if (this.findCloseAssaultAnchorFeetPos(target) != null) {
            return true;
        }

        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = Math.abs(AIUtils.getHeightDiff(this.shambler, target));
        return this.shambler.m_21573_().m_26571_()
                && horizontalDistance <= CLOSE_ASSAULT_FALLBACK_HORIZONTAL_DISTANCE
                && heightDiff <= CLOSE_ASSAULT_FALLBACK_HEIGHT_TOLERANCE;
    }

    /**
     * Jumps toward the target are allowed only on the straight approach. A move to an anchor jumps
     * only when the anchor sits more than 0.45 above the feet.
     */
    private void forceDirectAdvance(LivingEntity target, double speed) {
        BlockPos closeAssaultAnchor = this.findCloseAssaultAnchorFeetPos(target);
        if (closeAssaultAnchor != null) {
            this.forceAdvanceTowards(Vec3.m_82539_(closeAssaultAnchor), target, speed, false);
        } else {
            this.forceAdvanceTowards(target.m_20182_(), target, speed, true);
        }
    }

    /**
     * Sets an 18-tick landing commit and takes its first step now, so the caller learns whether
     * movement started. The landing check inside can end the commit on this same call.
     */
    private boolean tryForcedDescendToTarget(LivingEntity target) {
        Vec3 descendTarget = this.findForcedDescendTarget(target);
        if (descendTarget == null) {
            return false;
        }

        this.descendCommitLanding = descendTarget;
        this.descendCommitEdge = null;
        this.descendCommitTicks = DESCEND_COMMIT_TICKS;
        return this.tickCommittedDescend(target);
    }

    private boolean tryPrepareDescendToTarget(LivingEntity target) {
        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = AIUtils.getHeightDiff(this.shambler, target);
        // Preparing needs heightDiff of -1 or less, the target within 4.5 blocks, at most 5.0
        // below, and the shambler grounded. The edge commit then walks there and switches to a
        // landing once close.
        if (heightDiff > -1.0D || horizontalDistance > DESCENT_PREPARE_HORIZONTAL_DISTANCE
                || this.shambler.m_20186_() - target.m_20186_() > DESCENT_PREPARE_MAX_HEIGHT || !this.shambler.m_20096_()) {
            return false;
        }

        BlockPos descendEdge = this.findDescendEdgeFeetPos(target);
        if (descendEdge == null) {
            return false;
        }

        this.descendCommitEdge = descendEdge;
        this.descendCommitLanding = null;
        this.descendCommitTicks = DESCEND_COMMIT_TICKS;
        return this.tickCommittedDescend(target);
    }

    /**
     * Cheaper checks run first. Descent is preferred only when a drop chase applies, an open fall
     * column reaches a cell by the target, and either a landing or an edge exists.
     */
    private boolean shouldPreferDescendPursuit(LivingEntity target) {
        if (!this.shouldDropChase(target)) {
            return false;
        }

        if (!this.hasOpenDescentWindowNearTarget(target)) {
            return false;
        }

        return this.findForcedDescendTarget(target) != null
                || this.findDescendEdgeFeetPos(target) != null;
    }

    /**
     * Returns true whenever it issued a move, even when only the fallback push ran. It returns
     * false when the shambler already stands on the anchor, so later steps can act.
     */
    private boolean tryRepositionForBreakDown(LivingEntity target, AIUtils.ActionNeeded actionNeeded, boolean preferDescendPursuit) {
        if (!this.shouldSeekBreakDownAnchor(target, actionNeeded, preferDescendPursuit)) {
            return false;
        }

        BlockPos anchorFeetPos = this.findBreakDownAnchorFeetPos(target);
        if (anchorFeetPos == null) {
            return false;
        }

        BlockPos currentFeetPos = AIUtils.getFeetBlockPos(this.shambler);
        if (anchorFeetPos.equals(currentFeetPos)) {
            return false;
        }

        Vec3 center = Vec3.m_82539_(anchorFeetPos);
        boolean moved = this.shambler.m_21573_().m_26519_(center.f_82479_, center.f_82480_, center.f_82481_, CLOSE_CHASE_SPEED);
        // A failed or already finished path falls back to the move control plus a 0.18 horizontal
        // push toward the anchor.
        if (!moved || this.shambler.m_21573_().m_26571_()) {
            this.shambler.m_21566_().m_6849_(center.f_82479_, center.f_82480_, center.f_82481_, CLOSE_CHASE_SPEED);
            this.pushTowards(center.f_82479_, center.f_82481_, DIRECT_CLOSE_ADVANCE_PUSH_SPEED);
        }

        return true;
    }

    private boolean shouldSeekBreakDownAnchor(LivingEntity target, AIUtils.ActionNeeded actionNeeded, boolean preferDescendPursuit) {
        if (preferDescendPursuit || !this.shambler.m_20096_()) {
            return false;
        }

        double heightDiff = AIUtils.getHeightDiff(this.shambler, target);
        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        if (heightDiff > -1.0D || horizontalDistance > BREAK_DOWN_REPOSITION_HORIZONTAL_DISTANCE
                || this.shambler.m_20186_() - target.m_20186_() > BREAK_DOWN_REPOSITION_MAX_HEIGHT) {
            return false;
        }

        // Within 2.0 blocks with BREAK_DOWN needed, the immediate terrain action takes over
        // instead.
        return actionNeeded != AIUtils.ActionNeeded.BREAK_DOWN || horizontalDistance > 2.0D;
    }

    /**
     * Scans square rings around the target's column out to radius 3, at feet heights from 3 below
     * to 3 above the shambler's. Horizontal closeness is weighted by 4, favouring cells near the
     * target's column. Example: squared distance 0.25, moveCost 3 and a 2-level change score 1 + 3
     * + 1 = 5. The strict comparison keeps the earlier, inner cell on ties.
     */
    @Nullable
    private BlockPos findBreakDownAnchorFeetPos(LivingEntity target) {
        BlockPos currentFeetPos = AIUtils.getFeetBlockPos(this.shambler);
        int targetX = Mth.m_14107_(target.m_20185_());
        int targetZ = Mth.m_14107_(target.m_20189_());
        BlockPos bestCandidate = null;
        double bestScore = Double.POSITIVE_INFINITY;

        for (int radius = 0; radius <= BREAK_DOWN_ANCHOR_SEARCH_RADIUS; ++radius) {
            for (int dx = -radius; dx <= radius; ++dx) {
                for (int dz = -radius; dz <= radius; ++dz) {
                    // Skips cells inside the current ring, so each cell is visited once across all
                    // radii; radius 0 is only the target's column.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }

                    for (int dy = -BREAK_DOWN_ANCHOR_VERTICAL_RADIUS; dy <= BREAK_DOWN_ANCHOR_VERTICAL_RADIUS; ++dy) {
                        BlockPos candidateFeetPos = new BlockPos(targetX + dx, currentFeetPos.m_123342_() + dy, targetZ + dz);
                        if (!this.canStandAt(candidateFeetPos)) {
                            continue;
                        }

                        double targetHorizontalDistanceSq = this.horizontalDistanceSqTo(target, candidateFeetPos);
                        double moveCost = candidateFeetPos.m_123333_(currentFeetPos);
                        double verticalCost = Math.abs(candidateFeetPos.m_123342_() - currentFeetPos.m_123342_()) * 0.5D;
                        double score = targetHorizontalDistanceSq * 4.0D + moveCost + verticalCost;
                        if (score < bestScore) {
                            bestScore = score;
                            bestCandidate = candidateFeetPos.m_7949_();
                        }
                    }
                }
            }
        }

        return bestCandidate;
    }

    private boolean tickCommittedDescend(LivingEntity target) {
        if (this.descendCommitTicks <= 0) {
            return false;
        }

        // A landing commit survives a false shouldDropChase, which matters because that test
        // requires m_20096_() and fails during the fall. An edge commit ends as soon as the drop
        // chase stops applying.
        if (!this.shouldDropChase(target) && this.descendCommitLanding == null) {
            this.clearDescendCommit();
            return false;
        }

        if (this.canAttackTarget(target)) {
            this.clearDescendCommit();
            return false;
        }

        --this.descendCommitTicks;

        if (this.descendCommitLanding != null) {
            // Finished once grounded no more than 0.25 above the landing's y with heightDiff above
            // -0.75.
            if (this.shambler.m_20096_()
                    && this.shambler.m_20186_() <= this.descendCommitLanding.f_82480_ + 0.25D
                    && AIUtils.getHeightDiff(this.shambler, target) > -0.75D) {
                this.clearDescendCommit();
                return false;
            }

            // The path is stopped so it does not compete with the move control and the 0.24
            // horizontal push toward the landing.
            this.shambler.m_21573_().m_26573_();
            this.shambler.m_21566_().m_6849_(this.descendCommitLanding.f_82479_, this.descendCommitLanding.f_82480_, this.descendCommitLanding.f_82481_, CLOSE_CHASE_SPEED);
            this.pushTowards(this.descendCommitLanding.f_82479_, this.descendCommitLanding.f_82481_, FORCED_DESCENT_PUSH_SPEED);
            return true;
        }

        if (this.descendCommitEdge == null) {
            this.clearDescendCommit();
            return false;
        }

        Vec3 center = Vec3.m_82539_(this.descendCommitEdge);
        boolean moved = this.shambler.m_21573_().m_26519_(center.f_82479_, center.f_82480_, center.f_82481_, CLOSE_CHASE_SPEED);
        if (!moved || this.shambler.m_21573_().m_26571_()) {
            this.shambler.m_21566_().m_6849_(center.f_82479_, center.f_82480_, center.f_82481_, CLOSE_CHASE_SPEED);
            this.pushTowards(center.f_82479_, center.f_82481_, DIRECT_CLOSE_ADVANCE_PUSH_SPEED);
        }

        // Within squared distance 1.25, about 1.12 blocks, of the edge centre, the commit switches
        // to a landing with a fresh 18 ticks and steps it at once. The landing branch never
        // recurses, so this nests once at most.
        if (this.shambler.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= 1.25D) {
            Vec3 descendTarget = this.findForcedDescendTarget(target);
            if (descendTarget != null) {
                this.descendCommitLanding = descendTarget;
                this.descendCommitEdge = null;
                this.descendCommitTicks = DESCEND_COMMIT_TICKS;
                return this.tickCommittedDescend(target);
            }
        }

        // Still walking to the edge counts as acting, even before the edge is reached.
        return true;
    }

    private void clearDescendCommit() {
        this.descendCommitTicks = 0;
        this.descendCommitLanding = null;
        this.descendCommitEdge = null;
    }

    /**
     * Tries the eight neighbours at the same level and one up, keeping standable cells that beat
     * the current cell's squared distance by more than 0.05. The score adds half the move cost, so
     * squared distance 2.5 with moveCost 2 scores 3.5. Null means no neighbour improves, and
     * callers then push straight at the target.
     */
    @Nullable
    private BlockPos findCloseAssaultAnchorFeetPos(LivingEntity target) {
        BlockPos currentFeetPos = AIUtils.getFeetBlockPos(this.shambler);
        double currentDistanceSq = target.m_20275_(
                currentFeetPos.m_123341_() + 0.5D,
                currentFeetPos.m_123342_(),
                currentFeetPos.m_123343_() + 0.5D);
        BlockPos bestCandidate = null;
        double bestScore = Double.POSITIVE_INFINITY;

        for (BlockPos candidateFeetPos : this.getPreferredAdjacentFeetPositions(currentFeetPos, target)) {
            for (int stepUp = 0; stepUp <= 1; ++stepUp) {
                BlockPos adjustedCandidateFeetPos = candidateFeetPos.m_6630_(stepUp);
                if (!AIUtils.canStandAt(this.shambler.m_9236_(), adjustedCandidateFeetPos)) {
                    continue;
                }

                double candidateDistanceSq = target.m_20275_(
                        adjustedCandidateFeetPos.m_123341_() + 0.5D,
                        adjustedCandidateFeetPos.m_123342_(),
                        adjustedCandidateFeetPos.m_123343_() + 0.5D);

                // Only snap to the anchor when it is meaningfully closer than wherever the shambler stands now.
                if (candidateDistanceSq >= currentDistanceSq - CLOSE_ASSAULT_ANCHOR_IMPROVEMENT_EPSILON) {
                    continue;
                }

                double moveCost = adjustedCandidateFeetPos.m_123333_(currentFeetPos);
                double score = candidateDistanceSq + moveCost * 0.5D;
                if (score < bestScore) {
                    bestScore = score;
                    bestCandidate = adjustedCandidateFeetPos.m_7949_();
                }
            }
        }

        return bestCandidate;
    }

    private void forceAdvanceTowards(Vec3 destination, LivingEntity target, double speed, boolean allowJumpTowardsTarget) {
        this.shambler.m_21573_().m_26573_();
        this.shambler.m_21566_().m_6849_(destination.f_82479_, destination.f_82480_, destination.f_82481_, speed);
        // A jump is considered when allowed or when the destination is more than 0.45 above the
        // feet. It is issued only when grounded within 1.85 blocks, with either a passable
        // one-block step or a grounded target at heightDiff above 0.85.
        if (allowJumpTowardsTarget || destination.f_82480_ > this.shambler.m_20186_() + 0.45D) {
            Direction directionToTarget = AIUtils.getDirectionToTarget(this.shambler, target);
            double heightDiff = AIUtils.getHeightDiff(this.shambler, target);
            double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);

            if (this.shambler.m_20096_()
                    && horizontalDistance <= DIRECT_CLOSE_ADVANCE_NO_LOS_HORIZONTAL_DISTANCE
                    && (AIUtils.canTraverseSingleBlockStep(this.shambler, directionToTarget)
                    || (heightDiff > 0.85D && target.m_20096_()))) {
                this.shambler.m_21569_().m_24901_();
            }
        }
        // The push runs even after a jump, replacing horizontal velocity for this tick.
        this.pushTowards(destination.f_82479_, destination.f_82481_, DIRECT_CLOSE_ADVANCE_PUSH_SPEED);
    }

    /**
     * Replaces horizontal velocity with a vector of length speed toward (x, z), keeping the
     * vertical part. Example: offsets of 3 and 4 at speed 0.18 give 0.108 and 0.144. Within 0.01
     * blocks (squared 0.0001) nothing changes, so a near-zero vector is never normalised.
     */
    private void pushTowards(double x, double z, double speed) {
        Vec3 horizontal = new Vec3(x - this.shambler.m_20185_(), 0.0D, z - this.shambler.m_20189_());
        if (horizontal.m_82556_() <= 0.0001D) {
            return;
        }

        Vec3 push = horizontal.m_82541_().m_82490_(speed);
        this.shambler.m_20334_(push.f_82479_, this.shambler.m_20184_().f_82480_, push.f_82481_);
    }

    /**
     * Sets both a path and a move-control target, and returns true whatever the path request
     * returned.
     */
    private boolean tryVerticalPursuitReposition(LivingEntity target) {
        BlockPos candidate = this.findVerticalRepositionFeetPos(target);
        if (candidate == null) {
            return false;
        }

        Vec3 center = Vec3.m_82539_(candidate);
        this.shambler.m_21573_().m_26519_(center.f_82479_, center.f_82480_, center.f_82481_, CLOSE_CHASE_SPEED);
        this.shambler.m_21566_().m_6849_(center.f_82479_, center.f_82480_, center.f_82481_, CLOSE_CHASE_SPEED);
        return true;
    }

    /**
     * Applies only when grounded, within 1.85 blocks and with heightDiff of at least 1.5. BREAK_UP
     * still allows it beyond 0.75 blocks.
     */
    private boolean shouldAttemptVerticalPursuitReposition(LivingEntity target, AIUtils.ActionNeeded actionNeeded) {
        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = AIUtils.getHeightDiff(this.shambler, target);
        if (heightDiff < VERTICAL_REPOSITION_MIN_HEIGHT_DIFF
                || horizontalDistance > VERTICAL_REPOSITION_HORIZONTAL_TOLERANCE) {
            return false;
        }

        if (!this.shambler.m_20096_()) {
            return false;
        }

        return actionNeeded == AIUtils.ActionNeeded.NONE
                || (actionNeeded == AIUtils.ActionNeeded.BREAK_UP && horizontalDistance > 0.75D);
    }

    /**
     * Returns the first acceptable neighbour in target-nearest order, not a scored best. The cell
     * must be standable, pass hasHeadRoomAt with 2, and raise the squared distance by no more than
     * 2.0.
     */
    @Nullable
    private BlockPos findVerticalRepositionFeetPos(LivingEntity target) {
        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = AIUtils.getHeightDiff(this.shambler, target);
        if (horizontalDistance > VERTICAL_REPOSITION_HORIZONTAL_TOLERANCE
                || heightDiff < VERTICAL_REPOSITION_MIN_HEIGHT_DIFF) {
            return null;
        }

        BlockPos currentFeetPos = AIUtils.getFeetBlockPos(this.shambler);
        for (BlockPos candidateFeetPos : this.getPreferredAdjacentFeetPositions(currentFeetPos, target)) {
            if (!this.canStandAt(candidateFeetPos)) {
                continue;
            }

            if (!AIUtils.hasHeadRoomAt(this.shambler.m_9236_(), candidateFeetPos, 2)) {
                continue;
            }

            double candidateDistanceSq = target.m_20275_(
                    candidateFeetPos.m_123341_() + 0.5D,
                    candidateFeetPos.m_123342_(),
                    candidateFeetPos.m_123343_() + 0.5D);
            double currentDistanceSq = this.shambler.m_20280_(target);
            // Skip cells that would take the shambler noticeably farther from the target.
            if (candidateDistanceSq > currentDistanceSq + 2.0D) {
                continue;
            }

            return candidateFeetPos;
        }

        return null;
    }

    /**
     * Tries a drop from the shambler's own cell first. Then it tries cells at or around the
     * target's feet that are standable, below the shambler's feet and at most 1.0 farther
     * (squared) than now.
     */
    @Nullable
    private Vec3 findForcedDescendTarget(LivingEntity target) {
        if (!this.shouldDropChase(target)) {
            return null;
        }

        BlockPos mobPos = AIUtils.getFeetBlockPos(this.shambler);
        double currentDistanceSq = this.shambler.m_20280_(target);

        Vec3 immediateLanding = this.findImmediateDropLandingFrom(mobPos, target);
        if (immediateLanding != null) {
            return immediateLanding;
        }

        for (BlockPos candidateFeetPos : this.collectDropLandingCandidates(target)) {
            if (!this.canStandAt(candidateFeetPos)) {
                continue;
            }

            // A cell at or above the shambler's feet level is not a descent.
            if (candidateFeetPos.m_123342_() >= mobPos.m_123342_()) {
                continue;
            }

            Vec3 landing = Vec3.m_82539_(candidateFeetPos);
            double landingDistanceSq = target.m_20275_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
            if (landingDistanceSq > currentDistanceSq + FORCED_DESCENT_DISTANCE_TOLERANCE_SQ) {
                continue;
            }

            return landing;
        }

        return null;
    }

    /**
     * Scans rings out to 4 blocks at the shambler's feet level for standable cells that have an
     * immediate drop landing. The score is 2 * moveCost plus the landing's squared distance, so an
     * edge at moveCost 2 with a landing at 3 scores 7. Radius 0 is the shambler's own cell.
     */
    @Nullable
    private BlockPos findDescendEdgeFeetPos(LivingEntity target) {
        BlockPos currentFeetPos = AIUtils.getFeetBlockPos(this.shambler);
        BlockPos bestCandidate = null;
        double bestScore = Double.POSITIVE_INFINITY;

        for (int radius = 0; radius <= DESCENT_EDGE_SEARCH_RADIUS; ++radius) {
            for (int dx = -radius; dx <= radius; ++dx) {
                for (int dz = -radius; dz <= radius; ++dz) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }

                    BlockPos candidateFeetPos = currentFeetPos.m_7918_(dx, 0, dz);
                    if (!this.canStandAt(candidateFeetPos)) {
                        continue;
                    }

                    Vec3 landing = this.findImmediateDropLandingFrom(candidateFeetPos, target);
                    if (landing == null) {
                        continue;
                    }

                    double moveCost = candidateFeetPos.m_123333_(currentFeetPos);
                    double landingCost = target.m_20275_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
                    double score = moveCost * 2.0D + landingCost;
                    if (score < bestScore) {
                        bestScore = score;
                        bestCandidate = candidateFeetPos.m_7949_();
                    }
                }
            }
        }

        return bestCandidate;
    }

    /**
     * Neighbours are tried nearest the target first, and each drop depth from 1 to 5 down the open
     * column, never past a blocked cell. The first standable cell within tolerance wins. The
     * tolerance uses the shambler's present distance, even when startFeetPos is another cell.
     */
    @Nullable
    private Vec3 findImmediateDropLandingFrom(BlockPos startFeetPos, LivingEntity target) {
        double currentDistanceSq = this.shambler.m_20280_(target);
        for (BlockPos edgePos : this.getPreferredAdjacentFeetPositions(startFeetPos, target)) {
            if (!this.isOpenDropColumn(edgePos)) {
                continue;
            }

            for (int drop = 1; drop <= FORCED_DESCENT_MAX_DROP; ++drop) {
                BlockPos landingFeetPos = edgePos.m_6625_(drop);
                if (!this.isOpenDropColumn(landingFeetPos)) {
                    // A blocked cell ends this column, since nothing below it can be fallen to.
                    break;
                }
                if (!this.canStandAt(landingFeetPos)) {
                    // Open but not standable means the fall goes on, so the next depth is tried.
                    continue;
                }

                Vec3 landing = Vec3.m_82539_(landingFeetPos);
                double landingDistanceSq = target.m_20275_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
                if (landingDistanceSq <= currentDistanceSq + FORCED_DESCENT_DISTANCE_TOLERANCE_SQ) {
                    return landing;
                }
            }
        }

        return null;
    }

    /**
     * The target's feet cell comes first, then its eight neighbours nearest-first; LinkedHashSet
     * keeps that order and drops repeats.
     */
    private LinkedHashSet<BlockPos> collectDropLandingCandidates(LivingEntity target) {
        LinkedHashSet<BlockPos> candidates = new LinkedHashSet<>();
        BlockPos targetFeetPos = BlockPos.m_274561_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        candidates.add(targetFeetPos);

        for (BlockPos adjacentFeetPos : this.getPreferredAdjacentFeetPositions(targetFeetPos, target)) {
            candidates.add(adjacentFeetPos);
        }

        return candidates;
    }

    /**
     * A candidate counts when it is below the shambler's feet level, standable, and has an open
     * column straight up to that level.
     */
    private boolean hasOpenDescentWindowNearTarget(LivingEntity target) {
        int topFeetY = AIUtils.getFeetBlockPos(this.shambler).m_123342_();
        for (BlockPos candidateFeetPos : this.collectDropLandingCandidates(target)) {
            if (candidateFeetPos.m_123342_() >= topFeetY || !this.canStandAt(candidateFeetPos)) {
                continue;
            }

            if (this.hasOpenVerticalFallColumn(candidateFeetPos, topFeetY)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the isOpenDropColumn test to every feet level from the landing up to topFeetY
     * inclusive. A landing at 60 with a top of 64 checks feet 60 to 64 and heads 61 to 65.
     */
    private boolean hasOpenVerticalFallColumn(BlockPos landingFeetPos, int topFeetY) {
        Level level = this.shambler.m_9236_();
        for (int feetY = landingFeetPos.m_123342_(); feetY <= topFeetY; ++feetY) {
            BlockPos feetPos = new BlockPos(landingFeetPos.m_123341_(), feetY, landingFeetPos.m_123343_());
            BlockPos headPos = feetPos.m_7494_();
            if (!level.m_6425_(feetPos).m_76178_() || !level.m_6425_(headPos).m_76178_()) {
                return false;
            }

            if (!level.m_8055_(feetPos).m_60812_(level, feetPos).m_83281_()
                    || !level.m_8055_(headPos).m_60812_(level, headPos).m_83281_()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Measures to the cell's centre in x and z only.
     */
    private double horizontalDistanceSqTo(LivingEntity target, BlockPos feetPos) {
        double dx = target.m_20185_() - (feetPos.m_123341_() + 0.5D);
        double dz = target.m_20189_() - (feetPos.m_123343_() + 0.5D);
        return dx * dx + dz * dz;
    }

    /**
     * Used by stuck recovery to skip the priority teleport when the target is within 3.5 blocks
     * and 1 to 5 levels away.
     */
    private boolean isNearVerticalChaseScenario(LivingEntity target) {
        double horizontalDistance = AIUtils.getHorizontalDistance(this.shambler, target);
        double heightDiff = Math.abs(AIUtils.getHeightDiff(this.shambler, target));
        return horizontalDistance <= VERTICAL_CHASE_TELEPORT_SUPPRESS_HORIZONTAL_DISTANCE
                && heightDiff >= 1.0D
                && heightDiff <= VERTICAL_CHASE_TELEPORT_SUPPRESS_MAX_HEIGHT;
    }

    /**
     * Returns the eight neighbours at origin's level, sorted by the target's squared distance to
     * each cell centre taken at the target's own y, so only the horizontal offset sets the order.
     * List.sort is stable, so ties keep the dx-then-dz loop order.
     */
    private List<BlockPos> getPreferredAdjacentFeetPositions(BlockPos origin, LivingEntity target) {
        List<BlockPos> positions = new ArrayList<>(8);
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
                if (dx == 0 && dz == 0) {
                    continue;
                }

                positions.add(origin.m_7918_(dx, 0, dz));
            }
        }

        positions.sort(Comparator.comparingDouble(pos -> target.m_20275_(pos.m_123341_() + 0.5D, target.m_20186_(), pos.m_123343_() + 0.5D)));
        return positions;
    }

    /**
     * Passes when m_76178_ holds for m_6425_ of both this cell and the one above, and both
     * m_60812_ shapes pass m_83281_.
     */
    private boolean isOpenDropColumn(BlockPos feetPos) {
        Level level = this.shambler.m_9236_();
        BlockPos headPos = feetPos.m_7494_();
        if (!level.m_6425_(feetPos).m_76178_() || !level.m_6425_(headPos).m_76178_()) {
            return false;
        }

        return level.m_8055_(feetPos).m_60812_(level, feetPos).m_83281_()
                && level.m_8055_(headPos).m_60812_(level, headPos).m_83281_();
    }

    private boolean canStandAt(BlockPos feetPos) {
        return AIUtils.canStandAt(this.shambler.m_9236_(), feetPos);
    }
}
