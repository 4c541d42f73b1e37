/*
 * Decides how a Blood Zombie mob should get at a target, and supplies the block queries behind
 * that choice. getActionNeeded is the main entry: it first tests direct melee reach, then gathers
 * door, horizontal-obstacle, break-down and break-up candidates and walks a fixed order of height,
 * gap and obstacle cases to return one ActionNeeded value. Almost every positional query starts
 * from getSupportingBlockPos, whose result plus one is the feet block, and scans the mob's
 * bounding-box footprint shifted by a direction and a Y offset. Break permission runs through
 * canBreakBlockBasic, and Blood Blocks are further filtered by the mob's own support and by
 * BloodBlockTracker freshness. Nothing is cached: every call reads the level afresh.
 */
package com.fentalin.destructive_moon.util;

import com.fentalin.destructive_moon.block.ModBlocks;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;

import java.util.LinkedHashSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The core utility class for all Blood Zombie AI actions including block breaking,
 * scaffolding, bridging, and pathfinding evaluation.
 */
public class AIUtils {

    /**
     * canBreakBlockBasic refuses any block whose hardness is above this value or negative.
     */
    private static final float MAX_BREAKABLE_HARDNESS = 50.0f;
    /**
     * Lower clamp for getBreakTime: hardness 0 gives a base of 0 ticks, which is raised to 10.
     */
    private static final int MIN_BREAK_TIME = 10;
    /**
     * Upper clamp for getBreakTime: hardness 50 gives 2000 ticks, which is cut to 200, so any
     * hardness of 5 or more ends at 200 outside a Blood Moon.
     */
    private static final int MAX_BREAK_TIME = 200;
    /**
     * Integer division: a 20-tick base becomes 6 during a Blood Moon, and the MIN_BREAK_TIME clamp
     * then raises it to 10.
     */
    private static final int BLOOD_MOON_BREAK_SPEED_DIVISOR = 3;
    /**
     * Used with strict less-than, both for direct attacks and for deciding whether breaking
     * downward is worth considering.
     */
    private static final double ATTACK_DISTANCE = 2.0;
    private static final double ATTACK_HEIGHT_TOLERANCE = 0.6;
    /**
     * Squared so it can be compared with dx*dx + dz*dz without a square root; the value is 20.25.
     */
    private static final double REACH_DISTANCE_SQ = 4.5 * 4.5;
    private static final double REACH_HEIGHT = 3.0;
    /**
     * A neighbouring standable cell counts as progress only if it lowers the squared distance to
     * the target by more than this, so ties and tiny gains are ignored.
     */
    private static final double LOCAL_ADVANCE_IMPROVEMENT_EPSILON = 0.05;
    /**
     * Also reused in getActionNeeded as the height difference at which the target counts as above
     * the mob.
     */
    private static final double STEP_SURFACE_MIN_HEIGHT = 0.5;
    private static final double STEP_SURFACE_MIN_WIDTH = 0.5;
    private static final double STEP_SURFACE_MIN_DEPTH = 0.5;
    /**
     * Tolerance for floating-point bounds of collision shapes, so a top of exactly 1.0 or a width
     * of exactly 0.5 is not rejected by rounding.
     */
    private static final double SHAPE_EPSILON = 1.0E-4;
    /**
     * One scored scan direction: obstaclePos is the first block with collision, breakTarget is the
     * first breakable one (it can differ from obstaclePos or be null), and a lower score is
     * better.
     */
    private record HorizontalObstacleCandidate(Direction direction, BlockPos obstaclePos, @Nullable BlockPos breakTarget, double score) {}

    /**
     * Result of getActionNeeded; a caller gets exactly one value per evaluation.
     */
    public enum ActionNeeded {
        NONE,           // No action needed, can attack directly
        /**
         * Break a block at or above foot level in a horizontal direction, either a door or a front
         * obstacle.
         */
        BREAK_HORIZONTAL,
        BREAK_DOWN,     // Need to break blocks below to descend
        BREAK_UP,       // Need to break blocks above to ascend
        BUILD_UP,       // Need to place scaffolding to ascend
        BRIDGE          // Need to place blocks to cross a gap
    }

    /**
     * Check whether a zombie can break a block.
     */

    public static boolean canBreakBlock(Level level, BlockPos pos, BlockState state) {
        // Without a mob there is no support to protect, so this overload refuses every Blood
        // Block, fresh or not.
        if (!canBreakBlockBasic(level, pos, state)) {
            return false;
        }

        // Never break Blood Blocks
        return !state.m_60713_(ModBlocks.BLOOD_BLOCK.get());
    }

    /**
     * Context-aware break check that protects each mob's current support block.
     */
    public static boolean canBreakBlock(Level level, BlockPos pos, BlockState state, @Nullable Mob mob) {
        // Same base checks as the context-free overload, but Blood Blocks are not refused
        // outright.
        if (!canBreakBlockBasic(level, pos, state)) {
            return false;
        }
        
        // Blood Block has its own context-aware protection logic
        if (state.m_60713_(ModBlocks.BLOOD_BLOCK.get())) {
            // With a null mob only the freshness test in canBreakBloodBlock applies.
            return canBreakBloodBlock(level, pos, mob);
        }
        
        return true;
    }

    /**
     * Basic break check without entity context.
     * Used internally by the full canBreakBlock methods.
     */
    private static boolean canBreakBlockBasic(Level level, BlockPos pos, BlockState state) {
        // Check if block is air or fluid
        if (state.m_60795_() || !state.m_60819_().m_76178_()) {
            return false;
        }

        // Check hardness (bedrock, unbreakable blocks have -1 hardness)
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0 || hardness > MAX_BREAKABLE_HARDNESS) {
            return false;
        }

        // Check blacklist
        Block block = state.m_60734_();
        return !isBlacklistedBlock(block);
    }

    /**
     * Protects two cells under the mob so that it never digs out its own footing. Example: for a
     * mob supported at (10,64,5), both (10,64,5) and (10,63,5) are refused.
     */
    private static boolean canBreakBloodBlock(Level level, BlockPos pos, @Nullable Mob mob) {
        if (mob != null) {
            // Never break the block the mob is standing on, nor the block directly below that support.
            BlockPos supportPos = getSupportingBlockPos(mob);
            if (pos.equals(supportPos)) {
                return false;
            }

            BlockPos belowPos = supportPos.m_7495_();
            if (pos.equals(belowPos)) {
                return false;
            }
        }

        // Never break fresh Blood Blocks
        // If a zombie placed a Blood Block, it should stay there
        if (BloodBlockTracker.isFreshBloodBlock(level, pos)) {
            return false;
        }

        // Blood Blocks that are no longer fresh can be broken
        return true;
    }

    /**
     * Check if a block is in the blacklist.
     */
    private static boolean isBlacklistedBlock(Block block) {
        // Identity comparison against ten fixed Block instances; a match is refused whatever its
        // hardness.
        return block == Blocks.f_50752_
                || block == Blocks.f_50258_
                || block == Blocks.f_50257_
                || block == Blocks.f_50142_
                || block == Blocks.f_50272_
                || block == Blocks.f_50448_
                || block == Blocks.f_50447_
                || block == Blocks.f_50375_
                || block == Blocks.f_50677_
                || block == Blocks.f_50678_;
    }

    /**
     * Calculate the time needed to break a block.
     * 
     * @param level The level
     * @param pos The block position
     * @param state The block state
     * @param isBloodMoon Whether it's Blood Moon (faster breaking)
     * @return Break time in ticks
     */
    public static int getBreakTime(Level level, BlockPos pos, BlockState state, boolean isBloodMoon) {
        // Hardness is not range-checked here; a negative value gives a negative base, which the
        // final clamp raises to MIN_BREAK_TIME.
        float hardness = state.m_60800_(level, pos);

        // Base break time: hardness * 40 (2 seconds per hardness point in ticks)
        int baseTime = (int) (hardness * 40);

        // Blood Moon makes breaking faster
        if (isBloodMoon) {
            // Example: hardness 1.5 gives 60 ticks, or 20 during a Blood Moon; hardness 3 gives
            // 120, or 40.
            baseTime = baseTime / BLOOD_MOON_BREAK_SPEED_DIVISOR;
        }

        // Clamp between min and max
        return Math.max(MIN_BREAK_TIME, Math.min(baseTime, MAX_BREAK_TIME));
    }

    /**
     * Get horizontal distance to target.
     */
    public static double getHorizontalDistance(Mob mob, LivingEntity target) {
        // Uses only X and Z, so a target straight overhead has distance 0.
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Get height difference to target (positive = target is higher).
     */
    public static double getHeightDiff(Mob mob, LivingEntity target) {
        // Compares the two entities' Y coordinates; a negative result means the target is below.
        return target.m_20186_() - mob.m_20186_();
    }

    /**
     * Check if the mob can attack the target directly.
     */
    public static boolean canDirectlyAttackTarget(Mob mob, LivingEntity target) {
        if (target == null) return false;
        // Fails early whenever the mob's m_21574_() check on the target does not pass, before any
        // distance is measured.
        if (!mob.m_21574_().m_148306_(target)) return false;
        
        double distance = mob.m_20270_(target);
        double heightDiff = Math.abs(target.m_20186_() - mob.m_20186_());
        
        // Both limits are strict. Example: distance 1.9 with a height gap of 0.5 passes, but a
        // target one block up (gap 1.0) fails even when adjacent.
        if (distance >= ATTACK_DISTANCE || heightDiff >= ATTACK_HEIGHT_TOLERANCE) {
            return false;
        }

        // Being in range is not enough: a door or a wall that cannot be stepped over between the
        // two also rules out a direct hit.
        return !hasBlockingMeleeObstacle(mob, target);
    }

    /**
     * Shares the door and obstacle scans with getActionNeeded, so an obstacle reported here is one
     * getActionNeeded can act on.
     */
    public static boolean hasBlockingMeleeObstacle(Mob mob, LivingEntity target) {
        if (target == null) return false;

        double horizontalDist = getHorizontalDistance(mob, target);
        // With the target under 0.2 blocks away horizontally the direction toward it is unstable,
        // so no obstacle is reported.
        if (horizontalDist < 0.2) {
            return false;
        }

        // A qualifying door between the two always counts as blocking, before any terrain test.
        if (findClosedWoodenDoorBetween(mob, target) != null) {
            return true;
        }

        // When the target is 0.75 or more above or below, the front scan covers Y offsets 0 to 2
        // instead of 0 to 1, to catch a block above head height.
        int obstacleMaxYOffset = Math.abs(getHeightDiff(mob, target)) >= 0.75 ? 2 : 1;
        Direction toTarget = getDirectionToTarget(mob, target);
        Direction obstacleDirection = findHorizontalObstacleDirection(mob, target, obstacleMaxYOffset);
        // Falls back to the single-column foot and head check straight toward the target when the
        // footprint scan found nothing.
        if (obstacleDirection == null && isPathBlocked(mob, toTarget)) {
            obstacleDirection = toTarget;
        }

        if (obstacleDirection == null) {
            return false;
        }

        double heightDiff = Math.abs(getHeightDiff(mob, target));
        // An obstacle blocks only if the target is more than 1.25 blocks away vertically or the
        // mob cannot step onto it. Example: a level target behind a single full block with air
        // above it is not blocked, because the mob can climb.
        return heightDiff > 1.25 || !canTraverseSingleBlockStep(mob, obstacleDirection);
    }

    /**
     * Check whether a block is within break range.
     */
    public static boolean isInReach(Mob mob, BlockPos pos) {
        // Measures horizontally from the block centre but vertically from the block's bottom face
        // to the mob's Y.
        double dx = mob.m_20185_() - (pos.m_123341_() + 0.5);
        double dy = mob.m_20186_() - pos.m_123342_();
        double dz = mob.m_20189_() - (pos.m_123343_() + 0.5);
        return dx * dx + dz * dz <= REACH_DISTANCE_SQ && Math.abs(dy) <= REACH_HEIGHT;
    }

    /**
     * Get the action the zombie should take to reach the target.
     * Checks both horizontal and vertical obstructions.
     */
    public static ActionNeeded getActionNeeded(Mob mob, LivingEntity target) {
        // Checks run in a fixed order and the first match wins: direct attack, descend, ascend,
        // gap, diagonal gap, then front obstacle.
        if (target == null) return ActionNeeded.NONE;

        if (canDirectlyAttackTarget(mob, target)) {
            return ActionNeeded.NONE;
        }

        Level level = mob.m_9236_();
        BlockPos mobPos = getFeetBlockPos(mob);
        Direction toTarget = getDirectionToTarget(mob, target);
        double horizontalDist = getHorizontalDistance(mob, target);
        double heightDiff = getHeightDiff(mob, target);
        // Same rule as in hasBlockingMeleeObstacle, except only a target above (not below) widens
        // the scan to offset 2.
        int frontSearchMaxYOffset = heightDiff >= 0.75 ? 2 : 1;

        // Door and front-obstacle searches run only within 3 blocks horizontally; beyond that
        // every candidate starts as null.
        BlockPos doorBreakTarget = horizontalDist <= 3.0
                ? findClosedWoodenDoorBetween(mob, target)
                : null;
        Direction doorBreakDirection = doorBreakTarget != null
                ? getDirectionToBlock(mob, doorBreakTarget)
                : null;
        // The obstacle direction does not need a breakable block, while the break direction and
        // target below it do, so the two can point different ways.
        Direction obstacleDirection = horizontalDist <= 3.0 ? findHorizontalObstacleDirection(mob, target, frontSearchMaxYOffset) : null;
        Direction frontBreakDirection = horizontalDist <= 3.0 ? findHorizontalBreakDirection(mob, target, frontSearchMaxYOffset) : null;
        BlockPos frontBreakTarget = horizontalDist <= 3.0 ? findHorizontalBreakTarget(mob, target, frontSearchMaxYOffset) : null;

        // A door overrides the general candidates and, when its direction is known, forces both
        // direction fields to face it.
        if (doorBreakTarget != null) {
            frontBreakTarget = doorBreakTarget;
            if (doorBreakDirection != null) {
                obstacleDirection = doorBreakDirection;
                frontBreakDirection = doorBreakDirection;
            }
        }
        
        // Uses the plain foot and head column check toward the target when no scored obstacle was
        // found.
        if (obstacleDirection == null && isPathBlocked(mob, toTarget)) {
            obstacleDirection = toTarget;
        }
        // If nothing was chosen yet, takes the first breakable block straight toward the target
        // across the same Y offsets.
        if (frontBreakTarget == null) {
            frontBreakTarget = horizontalDist <= 3.0 ? findBreakableBlockInFront(mob, toTarget, 0, frontSearchMaxYOffset) : null;
        }
        // A break target with no direction is assumed to lie toward the target.
        if (frontBreakDirection == null && frontBreakTarget != null) {
            frontBreakDirection = toTarget;
        }

        // Step feasibility is tested toward the break direction first, then the obstacle
        // direction, then straight at the target.
        Direction terrainDirection = frontBreakDirection != null ? frontBreakDirection : (obstacleDirection != null ? obstacleDirection : toTarget);
        boolean canTraverseStep = canTraverseSingleBlockStep(mob, terrainDirection);
        boolean hasNearbyAdvanceOption = hasNearbyAdvanceOption(mob, target);
        // findBreakDownTarget repeats the height and distance gate itself, so a non-null result
        // already implies the target is at least one block below.
        BlockPos breakDownTarget = horizontalDist < ATTACK_DISTANCE ? findBreakDownTarget(mob, target) : null;
        // Only searched when the target is at least half a block above and within 3 blocks;
        // otherwise the ascent branches below see null.
        BlockPos breakUpTarget = heightDiff >= STEP_SURFACE_MIN_HEIGHT && horizontalDist <= 3.0
                ? findBreakUpTarget(mob, target)
                : null;
        // Counts as blocked only when something both stands in the way and has a breakable block
        // in the scanned front cells.
        boolean frontBlocked = obstacleDirection != null && frontBreakTarget != null;

        // Descending is tried before anything else, but only when a breakable block under the
        // footprint was found.
        if (heightDiff <= -1 && horizontalDist < ATTACK_DISTANCE) {
            if (breakDownTarget != null) {
                return ActionNeeded.BREAK_DOWN;
            }
        }

        // Target is clearly above the zombie and close enough to hit from below.
        if (heightDiff >= 1 && horizontalDist < 1.5) {
            // Only reached when the target is at least a full block higher and nearly overhead
            // (under 1.5 blocks horizontally).
            if (breakUpTarget != null) {
                return ActionNeeded.BREAK_UP;
            }
        }

        // Ascent cascade. Example: target 1.0 above and 2 blocks away, with a full block in front
        // and air over it; canTraverseStep is true, so with no breakUpTarget the heightDiff <=
        // 1.25 test returns NONE and normal pathing climbs the step.
        if (heightDiff >= STEP_SURFACE_MIN_HEIGHT && horizontalDist <= 3.0) {
            // Breaking upward wins when the step cannot be climbed, the two cells above the head
            // are not clear, or the front is blocked.
            if (breakUpTarget != null && (!canTraverseStep || !hasHeadRoom(mob, 2) || frontBlocked)) {
                return ActionNeeded.BREAK_UP;
            }
            // Breaks forward when the front is blocked and cannot be stepped over but there was
            // nothing above to break.
            if (frontBlocked && !canTraverseStep) {
                return ActionNeeded.BREAK_HORIZONTAL;
            }
            // A nearby cell that is closer to the target (same level or one up) means walking is
            // enough.
            if (heightDiff <= 1.5 && hasNearbyAdvanceOption) {
                return ActionNeeded.NONE;
            }
            if (heightDiff <= 1.25 && canTraverseStep) {
                return ActionNeeded.NONE;
            }
            // Scaffolding upward is chosen only when offsets 2 and 3 above the feet are air.
            if (hasHeadRoom(mob, 2)) {
                return ActionNeeded.BUILD_UP;
            }
            // Last resort with no headroom: with breakUpTarget set, the earlier branch already
            // returned BREAK_UP unless canTraverseStep was true and the front not blocked.
            if (breakUpTarget != null) {
                return ActionNeeded.BREAK_UP;
            }
        }

        // Check for gap in front.
        if (hasGapAhead(mob, toTarget)) {
            // A reachable closer cell beats bridging even when a gap lies straight ahead.
            if (heightDiff <= 1.5 && hasNearbyAdvanceOption) {
                return ActionNeeded.NONE;
            }
            return ActionNeeded.BRIDGE;
        }

        // If facing obliquely at the target and a side-facing gap exists, rotate and bridge.
        if (horizontalDist > 0.5 && horizontalDist <= 3.0 && Math.abs(heightDiff) < STEP_SURFACE_MIN_HEIGHT) {
            // Visits toTarget and its two neighbouring directions in Plane.HORIZONTAL order;
            // toTarget's own gap was handled above, so this mainly catches the side directions.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                if (isNearDirection(toTarget, dir) && hasGapAhead(mob, dir)) {
                    // Here the absolute height difference is under 0.5, so only
                    // hasNearbyAdvanceOption decides between NONE and BRIDGE.
                    if (heightDiff <= 1.5 && hasNearbyAdvanceOption) {
                        return ActionNeeded.NONE;
                    }
                    return ActionNeeded.BRIDGE;
                }
            }
        }

        // If there is a clearly closer walkable path nearby, keep following it instead
        // of breaking through a blocker that is only near the current line-of-sight.
        if (obstacleDirection != null && !canTraverseStep) {
            // A door in the way is always broken once the step test fails, with no search for a
            // detour first.
            if (doorBreakTarget != null) {
                return ActionNeeded.BREAK_HORIZONTAL;
            }
            // Skips breaking when a walkable cell nearby already brings the mob closer.
            if (Math.abs(heightDiff) <= 1.5 && horizontalDist <= 3.0 && hasNearbyAdvanceOption) {
                return ActionNeeded.NONE;
            }
            // The fallback scan covers only Y offsets 0 and 1, so a block found at offset 2 alone
            // is not enough here.
            if (frontBreakTarget != null || (frontBreakDirection != null && hasBreakableBlockInFront(level, mobPos, frontBreakDirection, mob))) {
                return ActionNeeded.BREAK_HORIZONTAL;
            }
        }
        
        // No case matched: ordinary movement is left to handle the approach.
        return ActionNeeded.NONE;
    }

    /**
     * Check if there is a breakable block in the specified direction.
     */
    private static boolean hasBreakableBlockInFront(Level level, BlockPos mobPos, Direction facing, Mob mob) {
        // Rebuilds the feet position from the mob and scans the forward footprint at offsets 0 and
        // 1.
        return findBreakableBlockInFront(mob, facing, 0, 1) != null;
    }

    /**
     * Accepts check itself or either of the two directions that m_122427_ and m_122428_ return for
     * it.
     */
    private static boolean isNearDirection(Direction target, Direction check) {
        return target == check || target == check.m_122427_() || target == check.m_122428_();
    }

    /**
     * Check if the mob's path is blocked by obstacles.
     */
    public static boolean isPathBlocked(Mob mob, Direction facing) {
        // Starts from the feet block derived from the support block, not from the mob's own block
        // position.
        return isPathBlockedAt(mob.m_9236_(), getFeetBlockPos(mob), facing);
    }

    /**
     * Check if the path from a given position is blocked.
     */
    public static boolean isPathBlockedAt(Level level, BlockPos pos, Direction facing) {
        // Checks one column directly ahead of pos, unlike the footprint scans, which cover every
        // block under the mob's box.
        BlockPos frontPos = pos.m_121945_(facing);
        
        // Check two blocks at foot level and head level.
        for (int y = 0; y <= 1; y++) {
            BlockPos checkPos = frontPos.m_6630_(y);
            BlockState state = level.m_8055_(checkPos);
            // A cell blocks only if it is not air and has a non-empty collision shape, so blocks
            // without collision never block.
            if (!state.m_60795_() && !state.m_60812_(level, checkPos).m_83281_()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Check if there is a gap (air in front with no support below it) in the direction the mob is facing.
     */
    public static boolean hasGapAhead(Mob mob, Direction facing) {
        // Uses the derived feet position, so a mob standing on the edge of a block is judged from
        // the block it is supported by.
        return hasGapAheadAt(mob.m_9236_(), getFeetBlockPos(mob), facing);
    }

    /**
     * Any non-air front cell, even one without collision, means no gap; otherwise a gap exists
     * when the cell below it is not a support.
     */
    public static boolean hasGapAheadAt(Level level, BlockPos standingPos, Direction facing) {
        BlockPos frontPos = standingPos.m_121945_(facing);
        BlockPos groundPos = frontPos.m_7495_();

        BlockState frontState = level.m_8055_(frontPos);
        BlockState groundState = level.m_8055_(groundPos);

        return frontState.m_60795_() && !isSupportBlock(level, groundPos, groundState);
    }

    /**
     * True only for a real step: the front block needs a standable top between 0.5 and 1.0, and
     * the two cells above it must have empty collision and no fluid. Flat ground ahead (empty
     * front shape) returns false.
     */
    public static boolean canTraverseSingleBlockStep(Mob mob, Direction facing) {
        Level level = mob.m_9236_();
        BlockPos mobPos = getFeetBlockPos(mob);
        BlockPos frontPos = mobPos.m_121945_(facing);
        BlockState frontState = level.m_8055_(frontPos);
        VoxelShape frontShape = frontState.m_60812_(level, frontPos);

        if (frontShape.m_83281_() || !hasStandableStepSurface(frontShape)) {
            return false;
        }

        if (frontShape.m_83297_(Direction.Axis.Y) > 1.0 + SHAPE_EPSILON) {
            return false;
        }

        BlockPos standPos = frontPos.m_7494_();
        BlockPos headPos = standPos.m_7494_();
        BlockState standState = level.m_8055_(standPos);
        BlockState headState = level.m_8055_(headPos);

        if (!standState.m_60812_(level, standPos).m_83281_() || !headState.m_60812_(level, headPos).m_83281_()) {
            return false;
        }

        // Fluid in either cell above the step makes it untraversable even when those cells have no
        // collision.
        return level.m_6425_(standPos).m_76178_() && level.m_6425_(headPos).m_76178_();
    }

    /**
     * Example: a shape whose top is 0.5 with a full-width box reaching it passes, while a shape
     * topping out at 0.0625 fails the height test, as does one whose top box is narrower than 0.5
     * on X or Z.
     */
    private static boolean hasStandableStepSurface(VoxelShape shape) {
        if (shape.m_83281_()) {
            return false;
        }

        double topY = shape.m_83297_(Direction.Axis.Y);
        if (topY < STEP_SURFACE_MIN_HEIGHT || topY > 1.0 + SHAPE_EPSILON) {
            return false;
        }

        // Boxes that do not reach the shape's top are skipped, because only the top surface can be
        // stood on.
        for (AABB box : shape.m_83299_()) {
            if (box.f_82292_ + SHAPE_EPSILON < topY) {
                continue;
            }
            if (box.m_82362_() + SHAPE_EPSILON >= STEP_SURFACE_MIN_WIDTH
                    && box.m_82385_() + SHAPE_EPSILON >= STEP_SURFACE_MIN_DEPTH) {
                return true;
            }
        }

        return false;
    }

    /**
     * Searches the box spanning mob and target, padded by 1 horizontally, from 1 below to 2 above,
     * for door bases that lie roughly toward the target, near the mob–target line and within
     * reach; the lowest weighted score wins, or null if none qualify.
     */
    @Nullable
    public static BlockPos findClosedWoodenDoorBetween(Mob mob, @Nullable LivingEntity target) {
        if (target == null) {
            return null;
        }

        Level level = mob.m_9236_();
        double minX = Math.min(mob.m_20185_(), target.m_20185_()) - 1.0;
        double maxX = Math.max(mob.m_20185_(), target.m_20185_()) + 1.0;
        double minY = Math.min(mob.m_20186_(), target.m_20186_()) - 1.0;
        double maxY = Math.max(mob.m_20186_(), target.m_20186_()) + 2.0;
        double minZ = Math.min(mob.m_20189_(), target.m_20189_()) - 1.0;
        double maxZ = Math.max(mob.m_20189_(), target.m_20189_()) + 1.0;
        Direction preferredDirection = getDirectionToTarget(mob, target);

        BlockPos bestDoorPos = null;
        double bestScore = Double.POSITIVE_INFINITY;

        // Bounds are floored. Example: mob at x 3.4 and target at x 6.8 give x from 2 to 7.
        for (int x = (int) Math.floor(minX); x <= (int) Math.floor(maxX); x++) {
            for (int y = (int) Math.floor(minY); y <= (int) Math.floor(maxY); y++) {
                for (int z = (int) Math.floor(minZ); z <= (int) Math.floor(maxZ); z++) {
                    BlockPos candidatePos = new BlockPos(x, y, z);
                    // Both door halves map to the same base, so a door can be scored twice with an
                    // equal score; the strict less-than keeps the first one found.
                    BlockPos doorPos = getClosedWoodenDoorBase(level, candidatePos);
                    if (doorPos == null) {
                        continue;
                    }

                    Direction directionToDoor = getDirectionToBlock(mob, doorPos);
                    // Rejects doors that are not toward the target or one of its neighbouring
                    // directions, such as a door behind the mob.
                    if (!isNearDirection(preferredDirection, directionToDoor)) {
                        continue;
                    }

                    double lineDistanceSq = distanceSqToHorizontalSegment(
                            mob.m_20185_(),
                            mob.m_20189_(),
                            target.m_20185_(),
                            target.m_20189_(),
                            doorPos.m_123341_() + 0.5,
                            doorPos.m_123343_() + 0.5
                    );
                    // Keeps doors whose centre lies within about 1.12 blocks (square root of 1.25)
                    // of the segment between the mob and the target.
                    if (lineDistanceSq > 1.25) {
                        continue;
                    }

                    double mobDistanceSq = mob.m_20275_(
                            doorPos.m_123341_() + 0.5,
                            doorPos.m_123342_() + 0.5,
                            doorPos.m_123343_() + 0.5
                    );
                    // The door centre must be within the same squared reach used for breaking.
                    if (mobDistanceSq > REACH_DISTANCE_SQ) {
                        continue;
                    }

                    double targetDistanceSq = target.m_20275_(
                            doorPos.m_123341_() + 0.5,
                            doorPos.m_123342_() + 0.5,
                            doorPos.m_123343_() + 0.5
                    );
                    // The line offset dominates the score. Example: lineSq 0.25, mobSq 4 and
                    // targetSq 9 give 1.0 + 1.2 + 1.35 = 3.55.
                    double score = lineDistanceSq * 4.0 + mobDistanceSq * 0.3 + targetDistanceSq * 0.15;
                    if (score < bestScore) {
                        bestScore = score;
                        bestDoorPos = doorPos.m_7949_();
                    }
                }
            }
        }

        return bestDoorPos;
    }

    /**
     * Maps either half of a qualifying door to its lower-half position, or returns null.
     */
    @Nullable
    public static BlockPos getClosedWoodenDoorBase(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!DoorBlock.m_52817_(state)) {
            return null;
        }

        // An upper half is mapped to the block below it, so callers always get the lower half.
        BlockPos basePos = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        BlockState baseState = level.m_8055_(basePos);
        // The lower half is read again and must itself pass m_52817_ with its f_52727_ property
        // false; otherwise null is returned.
        if (DoorBlock.m_52817_(baseState) && !baseState.m_61143_(DoorBlock.f_52727_)) {
            return basePos;
        }

        return null;
    }

    /**
     * The Y component is passed as 0, so height never decides the direction and the choice depends
     * only on the X and Z offsets to the block centre.
     */
    public static Direction getDirectionToBlock(Mob mob, BlockPos pos) {
        Vec3 toTarget = Vec3.m_82512_(pos).m_82546_(mob.m_20182_());
        return Direction.m_122366_(toTarget.f_82479_, 0, toTarget.f_82481_);
    }

    /**
     * Requires a breakable block in the scanned cells, so a direction blocked only by unbreakable
     * blocks is never returned.
     */
    @Nullable
    public static Direction findHorizontalBreakDirection(Mob mob, LivingEntity target, int maxYOffset) {
        HorizontalObstacleCandidate candidate = findBestHorizontalObstacleCandidate(mob, target, maxYOffset, true);
        return candidate != null ? candidate.direction() : null;
    }

    /**
     * Runs the same scored search as findHorizontalBreakDirection, so with identical inputs both
     * return parts of one candidate.
     */
    @Nullable
    public static BlockPos findHorizontalBreakTarget(Mob mob, LivingEntity target, int maxYOffset) {
        HorizontalObstacleCandidate candidate = findBestHorizontalObstacleCandidate(mob, target, maxYOffset, true);
        return candidate != null ? candidate.breakTarget() : null;
    }

    /**
     * Accepts any blocking direction even when nothing there can be broken.
     */
    @Nullable
    private static Direction findHorizontalObstacleDirection(Mob mob, LivingEntity target, int maxYOffset) {
        HorizontalObstacleCandidate candidate = findBestHorizontalObstacleCandidate(mob, target, maxYOffset, false);
        return candidate != null ? candidate.direction() : null;
    }

    /**
     * Scores the direction toward the target and its two neighbours, each by its first blocking
     * block, and returns the lowest score, or null if no direction is blocked.
     */
    @Nullable
    private static HorizontalObstacleCandidate findBestHorizontalObstacleCandidate(Mob mob, LivingEntity target, int maxYOffset, boolean requireBreakable) {
        if (target == null) {
            return null;
        }

        Direction preferredDirection = getDirectionToTarget(mob, target);
        HorizontalObstacleCandidate bestCandidate = null;
        double bestScore = Double.POSITIVE_INFINITY;

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!isNearDirection(preferredDirection, direction)) {
                continue;
            }

            // A direction with nothing blocking at the scanned offsets is never a candidate, even
            // if requireBreakable is false.
            BlockPos obstaclePos = findFirstBlockingBlockInFront(mob, direction, 0, maxYOffset);
            if (obstaclePos == null) {
                continue;
            }

            // The breakable block can sit above the first blocker. Example: an unbreakable block
            // at foot level with a breakable one at head level yields both positions.
            BlockPos breakTarget = findBreakableBlockInFront(mob, direction, 0, maxYOffset);
            if (requireBreakable && breakTarget == null) {
                continue;
            }

            // Scoring uses the block that would actually be broken when there is one.
            BlockPos scoringPos = breakTarget != null ? breakTarget : obstaclePos;
            double lineDistanceSq = distanceSqToHorizontalSegment(
                    mob.m_20185_(),
                    mob.m_20189_(),
                    target.m_20185_(),
                    target.m_20189_(),
                    scoringPos.m_123341_() + 0.5,
                    scoringPos.m_123343_() + 0.5
            );
            double targetDistanceSq = target.m_20275_(
                    scoringPos.m_123341_() + 0.5,
                    scoringPos.m_123342_() + 0.5,
                    scoringPos.m_123343_() + 0.5
            );

            // A side direction pays a fixed 0.0625. Example: with lineSq 0 and targetSq 4, the
            // straight direction scores 0.8 and a side one 0.8625.
            double alignmentPenalty = direction == preferredDirection ? 0.0 : 0.25 * 0.25;
            double score = lineDistanceSq * 4.0 + targetDistanceSq * 0.2 + alignmentPenalty;

            if (score < bestScore) {
                bestScore = score;
                bestCandidate = new HorizontalObstacleCandidate(
                        direction,
                        obstaclePos.m_7949_(),
                        breakTarget != null ? breakTarget.m_7949_() : null,
                        score
                );
            }
        }

        return bestCandidate;
    }

    /**
     * Find a breakable block below the mob for descending.
     */
    @Nullable
    public static BlockPos findBreakDownTarget(Mob mob) {
        // Scans the support layer (feet minus 1) and then the layer below it, returning the first
        // breakable block; the mob-aware canBreakBlock still protects a Blood Block support and
        // the block beneath it.
        Level level = mob.m_9236_();
        BlockPos feetPos = getFeetBlockPos(mob);

        for (int y = feetPos.m_123342_() - 1; y >= feetPos.m_123342_() - 2; y--) {
            for (BlockPos candidatePos : getMobFootprintPositionsAtY(mob, y)) {
                BlockState state = level.m_8055_(candidatePos);
                if (state.m_60795_() || state.m_60812_(level, candidatePos).m_83281_()) {
                    continue;
                }
                if (canBreakBlock(level, candidatePos, state, mob)) {
                    return candidatePos.m_7949_();
                }
            }
        }

        return null;
    }

    /**
     * With a target the search is gated on the target being at least one block lower and within
     * ATTACK_DISTANCE; a null target skips the gate.
     */
    @Nullable
    public static BlockPos findBreakDownTarget(Mob mob, @Nullable LivingEntity target) {
        if (target != null) {
            double heightDiff = getHeightDiff(mob, target);
            double horizontalDist = getHorizontalDistance(mob, target);
            if (heightDiff > -1 || horizontalDist >= ATTACK_DISTANCE) {
                return null;
            }
        }

        return findBreakDownTarget(mob);
    }

    /**
     * Find a breakable block above the mob for ascending.
     */
    @Nullable
    public static BlockPos findBreakUpTarget(Mob mob) {
        // Scans feet plus 2 and plus 3, the two layers just above a two-block-tall body, lowest
        // first.
        Level level = mob.m_9236_();
        BlockPos feetPos = getFeetBlockPos(mob);

        for (int y = feetPos.m_123342_() + 2; y <= feetPos.m_123342_() + 3; y++) {
            for (BlockPos candidatePos : getMobFootprintPositionsAtY(mob, y)) {
                BlockState state = level.m_8055_(candidatePos);
                if (state.m_60795_() || state.m_60812_(level, candidatePos).m_83281_()) {
                    continue;
                }
                if (canBreakBlock(level, candidatePos, state, mob)) {
                    return candidatePos.m_7949_();
                }
            }
        }

        return null;
    }

    /**
     * A block overhead is preferred; only without one, and with a target at least half a block up,
     * is the forward scan used.
     */
    @Nullable
    public static BlockPos findBreakUpTarget(Mob mob, @Nullable LivingEntity target) {
        BlockPos directTarget = findBreakUpTarget(mob);
        if (directTarget != null || target == null) {
            return directTarget;
        }

        if (getHeightDiff(mob, target) < STEP_SURFACE_MIN_HEIGHT) {
            return null;
        }

        // The forward scan checks feet plus 1 and plus 2 in the cells one step toward the target.
        return findForwardBreakUpTarget(mob, getDirectionToTarget(mob, target));
    }

    /**
     * Tries the eight neighbouring cells at the same level and one level up, measured from cell
     * centre at feet height; the first standable cell that improves the squared distance by more
     * than the epsilon returns true.
     */
    public static boolean hasNearbyAdvanceOption(Mob mob, LivingEntity target) {
        Level level = mob.m_9236_();
        BlockPos currentFeetPos = getFeetBlockPos(mob);
        double currentDistanceSq = target.m_20275_(currentFeetPos.m_123341_() + 0.5, currentFeetPos.m_123342_(), currentFeetPos.m_123343_() + 0.5);

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }

                BlockPos sameLevelCandidate = currentFeetPos.m_7918_(dx, 0, dz);
                if (canStandAt(level, sameLevelCandidate)) {
                    double candidateDistanceSq = target.m_20275_(sameLevelCandidate.m_123341_() + 0.5, sameLevelCandidate.m_123342_(), sameLevelCandidate.m_123343_() + 0.5);
                    if (candidateDistanceSq < currentDistanceSq - LOCAL_ADVANCE_IMPROVEMENT_EPSILON) {
                        return true;
                    }
                }

                BlockPos stepUpCandidate = currentFeetPos.m_7918_(dx, 1, dz);
                if (canStandAt(level, stepUpCandidate)) {
                    double stepUpDistanceSq = target.m_20275_(stepUpCandidate.m_123341_() + 0.5, stepUpCandidate.m_123342_(), stepUpCandidate.m_123343_() + 0.5);
                    if (stepUpDistanceSq < currentDistanceSq - LOCAL_ADVANCE_IMPROVEMENT_EPSILON) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Edges are pulled in by 0.001 so a box edge lying exactly on a block boundary does not add
     * the next block. Example: box x 2.2 to 2.8 covers only x 2, while 2.7 to 3.3 covers x 2 and
     * 3.
     */
    public static List<BlockPos> getMobFootprintPositionsAtY(Mob mob, int y) {
        AABB box = mob.m_20191_();
        int minX = (int) Math.floor(box.f_82288_ + 0.001);
        int maxX = (int) Math.floor(box.f_82291_ - 0.001);
        int minZ = (int) Math.floor(box.f_82290_ + 0.001);
        int maxZ = (int) Math.floor(box.f_82293_ - 0.001);

        LinkedHashSet<BlockPos> positions = new LinkedHashSet<>();
        // Insertion order is by X then Z, which fixes which block every scan returns first.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                positions.add(new BlockPos(x, y, z));
            }
        }

        // Only an extremely thin box can leave the set empty; the block at the mob's centre is
        // then used so callers always get at least one position.
        if (positions.isEmpty()) {
            positions.add(BlockPos.m_274561_(mob.m_20185_(), y, mob.m_20189_()));
        }

        return List.copyOf(positions);
    }

    public static List<BlockPos> getForwardFootprintPositionsAtY(Mob mob, Direction facing, int y) {
        LinkedHashSet<BlockPos> positions = new LinkedHashSet<>();
        for (BlockPos pos : getMobFootprintPositionsAtY(mob, y)) {
            // Shifted cells that coincide are stored once by the set.
            positions.add(pos.m_121945_(facing).m_7949_());
        }
        return List.copyOf(positions);
    }

    public static boolean isWithinMobFootprintAtY(Mob mob, BlockPos pos) {
        // Compares against the footprint at the position's own Y, so any layer can be tested.
        return getMobFootprintPositionsAtY(mob, pos.m_123342_()).contains(pos);
    }

    /**
     * Check if there is enough headroom above the mob.
     */
    public static boolean hasHeadRoom(Mob mob, int blocksNeeded) {
        return hasHeadRoomAt(mob.m_9236_(), getFeetBlockPos(mob), blocksNeeded);
    }

    /**
     * Checks offsets from 2 up, starting just above a two-block body; any non-air block fails,
     * even one without collision. Example: blocksNeeded 2 checks offsets 2 and 3, and 0 always
     * returns true.
     */
    public static boolean hasHeadRoomAt(Level level, BlockPos feetPos, int blocksNeeded) {
        for (int i = 2; i < 2 + blocksNeeded; i++) {
            BlockPos checkPos = feetPos.m_6630_(i);
            if (!level.m_8055_(checkPos).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects on the level's m_6857_ and m_151570_ checks before reading states, then requires a
     * support below, no fluid at feet or head, and empty collision in both cells.
     */
    public static boolean canStandAt(Level level, BlockPos feetPos) {
        BlockPos headPos = feetPos.m_7494_();
        BlockPos groundPos = feetPos.m_7495_();

        if (!level.m_6857_().m_61937_(feetPos)) {
            return false;
        }
        if (level.m_151570_(feetPos) || level.m_151570_(headPos) || level.m_151570_(groundPos)) {
            return false;
        }

        BlockState groundState = level.m_8055_(groundPos);
        if (!isSupportBlock(level, groundPos, groundState)) {
            return false;
        }

        if (!level.m_6425_(feetPos).m_76178_() || !level.m_6425_(headPos).m_76178_()) {
            return false;
        }

        return level.m_8055_(feetPos).m_60812_(level, feetPos).m_83281_()
                && level.m_8055_(headPos).m_60812_(level, headPos).m_83281_();
    }

    /**
     * Check if a block can be used as a support block.
     * A block is a valid support if it has a collision shape.
     */
    public static boolean isSupportBlock(Level level, BlockPos pos, BlockState state) {
        // Blood Block is always a valid support
        if (state.m_60713_(ModBlocks.BLOOD_BLOCK.get())) {
            // Accepted before the shape test, so a Blood Block's own collision shape never matters
            // here.
            return true;
        }
        
        // Other blocks need a collision shape
        return !state.m_60812_(level, pos).m_83281_();
    }

    /**
     * Check if a Blood Block can be placed at the specified position.
     * 
     * @param level The level
     * @param pos The position to place
     * @return true if a Blood Block can be placed at this position
     */
    public static boolean canPlaceBloodBlock(Level level, BlockPos pos) {
        // Check if it's a Blood Moon (required)
        if (!LunarEventHelper.isBloodMoon(level)) {
            // Outside a Blood Moon no placement is allowed, whatever the blocks around pos.
            return false;
        }

        // The target position must be air/replaceable
        BlockState currentState = level.m_8055_(pos);
        // The target cell must be air or pass m_247087_.
        if (!currentState.m_60795_() && !currentState.m_247087_()) {
            return false;
        }

        // Must have a support block below the new block.
        BlockPos below = pos.m_7495_();
        BlockState belowState = level.m_8055_(below);
        return isSupportBlock(level, below, belowState);
    }

    /**
     * Check if a Blood Block can be placed for bridging.
     * Requires at least one adjacent support instead of one below.
     * 
     * @param level The level
     * @param pos The position to place
     * @return true if a Blood Block can be placed at this position
     */
    public static boolean canPlaceBloodBlockForBridge(Level level, BlockPos pos) {
        // Check if it's a Blood Moon (required)
        if (!LunarEventHelper.isBloodMoon(level)) {
            // Same Blood Moon gate as canPlaceBloodBlock.
            return false;
        }

        // The target position must be air/replaceable
        BlockState currentState = level.m_8055_(pos);
        if (!currentState.m_60795_() && !currentState.m_247087_()) {
            return false;
        }

        // Allow it if there is at least one adjacent solid support.
        for (Direction dir : Direction.values()) {
            // All six directions count, so a support above or below the cell is enough, not only a
            // horizontal neighbour.
            BlockPos adjacent = pos.m_121945_(dir);
            BlockState adjacentState = level.m_8055_(adjacent);
            if (isSupportBlock(level, adjacent, adjacentState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the direction from the mob to the target.
     */
    public static Direction getDirectionToTarget(Mob mob, LivingEntity target) {
        // Same horizontal projection as getDirectionToBlock, but measured between the two entity
        // positions.
        Vec3 toTarget = target.m_20182_().m_82546_(mob.m_20182_());
        return Direction.m_122366_(toTarget.f_82479_, 0, toTarget.f_82481_);
    }

    /**
     * Get the block position beneath the mob's feet.
     */
    public static BlockPos getSupportingBlockPos(Mob mob) {
        // Samples nine points 0.2 below the box bottom (centre, edge midpoints, corners), then
        // picks the support with the most overlap with the box, tie-broken by distance to its
        // centre.
        Level level = mob.m_9236_();
        AABB box = mob.m_20191_();
        double sampleY = box.f_82289_ - 0.2;
        double centerX = mob.m_20185_();
        double centerZ = mob.m_20189_();
        double minX = box.f_82288_ + 0.001;
        double maxX = box.f_82291_ - 0.001;
        double minZ = box.f_82290_ + 0.001;
        double maxZ = box.f_82293_ - 0.001;

        LinkedHashSet<BlockPos> candidates = new LinkedHashSet<>();
        // The centre sample is inserted first, so on an equal score the strict greater-than keeps
        // the centre block.
        collectSupportCandidate(candidates, centerX, centerZ, sampleY);
        collectSupportCandidate(candidates, minX, centerZ, sampleY);
        collectSupportCandidate(candidates, maxX, centerZ, sampleY);
        collectSupportCandidate(candidates, centerX, minZ, sampleY);
        collectSupportCandidate(candidates, centerX, maxZ, sampleY);
        collectSupportCandidate(candidates, minX, minZ, sampleY);
        collectSupportCandidate(candidates, minX, maxZ, sampleY);
        collectSupportCandidate(candidates, maxX, minZ, sampleY);
        collectSupportCandidate(candidates, maxX, maxZ, sampleY);

        BlockPos bestPos = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (BlockPos candidate : candidates) {
            BlockState state = level.m_8055_(candidate);
            if (!isSupportBlock(level, candidate, state)) {
                continue;
            }

            double overlapX = Math.max(0.0, Math.min(box.f_82291_, candidate.m_123341_() + 1.0) - Math.max(box.f_82288_, candidate.m_123341_()));
            double overlapZ = Math.max(0.0, Math.min(box.f_82293_, candidate.m_123343_() + 1.0) - Math.max(box.f_82290_, candidate.m_123343_()));
            double overlapArea = overlapX * overlapZ;
            double centerDistanceSq = Vec3.m_82512_(candidate).m_82557_(mob.m_20182_());
            // Example: box x 10.6 to 11.2 and z 5.2 to 5.8 standing at y 65. Block x 10 overlaps
            // 0.4 by 0.6 and scores 2.4 - 0.41 = 1.99; block x 11 overlaps 0.2 by 0.6 and scores
            // 1.2 - 0.26 = 0.94, so x 10 wins.
            double score = overlapArea * 10.0 - centerDistanceSq;

            if (score > bestScore) {
                bestScore = score;
                bestPos = candidate.m_7949_();
            }
        }

        if (bestPos != null) {
            return bestPos;
        }

        // With no sampled support, the block under the mob's own block position is tried.
        BlockPos fallback = mob.m_20183_().m_7495_();
        BlockState fallbackState = level.m_8055_(fallback);
        if (isSupportBlock(level, fallback, fallbackState)) {
            return fallback;
        }

        // When nothing supports the mob, the centre sample cell is returned even though it is not
        // a support.
        return BlockPos.m_274561_(centerX, sampleY, centerZ);
    }

    /**
     * Every feet-based scan depends on this, so a mob in mid-air gets a feet position from the
     * fallback cell.
     */
    public static BlockPos getFeetBlockPos(Mob mob) {
        return getSupportingBlockPos(mob).m_7494_();
    }

    /**
     * Converts the sample point to a block position; the set drops samples that land in the same
     * block.
     */
    private static void collectSupportCandidate(LinkedHashSet<BlockPos> candidates, double x, double z, double y) {
        candidates.add(BlockPos.m_274561_(x, y, z));
    }

    /**
     * Returns the first breakable block with collision, lowest Y offset first and footprint order
     * within a layer, or null.
     */
    @Nullable
    private static BlockPos findBreakableBlockInFront(Mob mob, Direction facing, int minYOffset, int maxYOffset) {
        Level level = mob.m_9236_();
        BlockPos feetPos = getFeetBlockPos(mob);

        for (int yOffset = minYOffset; yOffset <= maxYOffset; yOffset++) {
            int y = feetPos.m_123342_() + yOffset;
            for (BlockPos checkPos : getForwardFootprintPositionsAtY(mob, facing, y)) {
                BlockState state = level.m_8055_(checkPos);
                if (state.m_60795_() || state.m_60812_(level, checkPos).m_83281_()) {
                    continue;
                }
                if (canBreakBlock(level, checkPos, state, mob)) {
                    return checkPos.m_7949_();
                }
            }
        }

        return null;
    }

    /**
     * Like findBreakableBlockInFront, but returns the first cell with collision whether or not it
     * may be broken.
     */
    @Nullable
    private static BlockPos findFirstBlockingBlockInFront(Mob mob, Direction facing, int minYOffset, int maxYOffset) {
        Level level = mob.m_9236_();
        BlockPos feetPos = getFeetBlockPos(mob);

        for (int yOffset = minYOffset; yOffset <= maxYOffset; yOffset++) {
            int y = feetPos.m_123342_() + yOffset;
            for (BlockPos checkPos : getForwardFootprintPositionsAtY(mob, facing, y)) {
                BlockState state = level.m_8055_(checkPos);
                if (!state.m_60795_() && !state.m_60812_(level, checkPos).m_83281_()) {
                    return checkPos.m_7949_();
                }
            }
        }

        return null;
    }

    /**
     * Squared distance from a point to the closest point of a segment in the XZ plane. Example:
     * segment (0,0) to (4,0) gives 1 for point (2,1), and 4 for point (6,0) after the projection
     * is clamped to the end.
     */
    private static double distanceSqToHorizontalSegment(double startX, double startZ, double endX, double endZ, double pointX, double pointZ) {
        double segmentX = endX - startX;
        double segmentZ = endZ - startZ;
        double segmentLengthSq = segmentX * segmentX + segmentZ * segmentZ;

        // A zero-length segment (mob and target in the same column) falls back to the distance
        // from the start point.
        if (segmentLengthSq <= 1.0E-6) {
            double dx = pointX - startX;
            double dz = pointZ - startZ;
            return dx * dx + dz * dz;
        }

        double projection = ((pointX - startX) * segmentX + (pointZ - startZ) * segmentZ) / segmentLengthSq;
        double clampedProjection = Math.max(0.0, Math.min(1.0, projection));
        double closestX = startX + segmentX * clampedProjection;
        double closestZ = startZ + segmentZ * clampedProjection;
        double dx = pointX - closestX;
        double dz = pointZ - closestZ;
        return dx * dx + dz * dz;
    }

    /**
     * Scans feet plus 1 and plus 2 one step ahead, head level first, and returns the first
     * breakable block or null.
     */
    @Nullable
    private static BlockPos findForwardBreakUpTarget(Mob mob, Direction forwardDirection) {
        Level level = mob.m_9236_();
        BlockPos feetPos = getFeetBlockPos(mob);

        for (int y = feetPos.m_123342_() + 1; y <= feetPos.m_123342_() + 2; y++) {
            for (BlockPos checkPos : getForwardFootprintPositionsAtY(mob, forwardDirection, y)) {
                BlockState state = level.m_8055_(checkPos);
                if (state.m_60795_() || state.m_60812_(level, checkPos).m_83281_()) {
                    continue;
                }
                if (canBreakBlock(level, checkPos, state, mob)) {
                    return checkPos.m_7949_();
                }
            }
        }

        return null;
    }

    /**
     * Push away nearby Monster entities so they do not obstruct the Blood Zombie.
     * 
     * @param bloodZombie The Blood Zombie mob
     * @param radius The radius to check for nearby Monster entities
     * @param force The push force
     */
    public static void pushAwayNearbyMobs(Mob bloodZombie, double radius, double force) {
        // Moves other monsters away so they do not crowd the Blood Zombie; other Blood Zombies are
        // never pushed.
        Level level = bloodZombie.m_9236_();

        // Get nearby Monster entities (excluding Blood Zombies)
        AABB box = bloodZombie.m_20191_().m_82400_(radius);
        // The box is the zombie's box grown by radius, so entities near its corners can be farther
        // than radius from the centre.
        List<Monster> nearbyMobs = level.m_6443_(Monster.class, box,
                entity -> entity != bloodZombie && !(entity instanceof BloodZombieEntity));

        Vec3 center = bloodZombie.m_20182_();

        for (Monster mob : nearbyMobs) {
            // Calculate the direction to push the mob away.
            Vec3 toMob = mob.m_20182_().m_82546_(center);
            double distance = toMob.m_165924_();

            // Under 0.1 apart the offset has no usable direction, so a random horizontal one is
            // used and the distance is set to 1.
            if (distance < 0.1) {
                // If the mob is too close, push it in a random direction.
                toMob = new Vec3(level.f_46441_.m_188500_() - 0.5, 0, level.f_46441_.m_188500_() - 0.5);
                distance = 1;
            }

            // Calculate push strength so nearer entities are pushed away more strongly.
            double strength = Math.max(0.1, force * (1.0 - (distance / radius)));

            // Apply the push direction plus the force.
            Vec3 pushVec = toMob.m_82541_().m_82490_(strength);
            // Strength falls linearly with distance and never drops below 0.1. Example: force 0.5
            // and radius 2 give 0.25 at distance 1, and 0.1 at distance 1.9 or beyond the radius;
            // the vertical component is always 0.1.
            mob.m_5997_(pushVec.f_82479_, 0.1, pushVec.f_82481_);

            // Interrupt the mob's pathfinding so it can resume and recalculate.
            mob.m_21573_().m_26573_();
        }
    }
}
