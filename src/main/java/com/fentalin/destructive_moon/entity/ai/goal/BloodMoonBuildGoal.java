package com.fentalin.destructive_moon.entity.ai.goal;

import com.fentalin.destructive_moon.block.ModBlocks;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.util.AIUtils;
import com.fentalin.destructive_moon.util.BloodBlockTracker;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * BloodMoonBuildGoal - The shambler's mechanism for crossing obstacles.
 * <p>
 * Handles two modes:
 * <ul>
 *   <li>BUILD_UP: jump + place a block at feet level to stack upward</li>
 *   <li>BRIDGE: place a block on the ground ahead toward the target</li>
 * </ul>
 * <p>
 * Build-up sequence:
 * <ol>
 *   <li>PREPARE_JUMP: compute the block position at the mob's feet and launch the jump</li>
 *   <li>JUMPING: once the mob has risen high enough, place the block; horizontal motion
 *       is locked to zero so the mob doesn't drift off the landing spot</li>
 *   <li>STABILIZE: wait for the mob to be on the ground</li>
 *   <li>CHECK: decide whether to continue stacking or stop</li>
 * </ol>
 * <p>
 * Bridge mode:
 * <ul>
 *   <li>PLACE_BRIDGE: computes position as the ground block under the mob moved one step
 *       toward the target, i.e. the block in front of the mob's current foothold</li>
 * </ul>
 * Not started or continued when a Blood Shambler cannot perform terrain actions.
 */
public class BloodMoonBuildGoal extends Goal {
    /**
     * Caps on placedBlocks for the current mode. The count resets on start but not on a mode
     * switch in CHECK. After 25 blocks upward, a switch to bridging ends the goal at once, because
     * 25 >= MAX_BRIDGE.
     */
    private static final int MAX_BUILD_UP = 30;
    private static final int MAX_BRIDGE = 20;
    /** ticks to wait after placing a bridge block before stepping onto it */
    private static final int WAIT_TICKS = 5;
    /** max ticks to spend trying to reach the just-placed block */
    private static final int STEP_ONTO_TICKS = 20;
    /** max ticks spent in the jumping state before forcing a stabilize */
    private static final int JUMP_TIMEOUT_TICKS = 25;
    /** ticks waiting for mob to settle on ground before checking again */
    private static final int STABILIZE_TICKS = 8;
    /** global safety cap - absolute max goal duration */
    private static final int MAX_TOTAL_TICKS = 600;
    /**
     * Number of start checks rejected after a stop. It only counts down on calls that pass the
     * terrain-action and Blood Moon checks.
     */
    private static final int STOP_COOLDOWN = 5;
    /**
     * The mob must rise more than this above its launch Y before the feet block is placed.
     */
    private static final double MIN_JUMP_HEIGHT = 0.8;
    private static final int MAX_JUMP_ATTEMPTS = 4;

    /** What the goal is doing right now. */
    private enum BuildType {
        NONE,
        BUILD_UP,
        BRIDGE
    }

    private enum BuildState {
        IDLE,
        /** About to launch a jump - waiting for mob on ground, then computing the place position */
        PREPARE_JUMP,
        /** In the air, waiting to rise high enough then place block */
        JUMPING,
        /** Bridge mode: about to place the next bridge block ahead */
        PLACE_BRIDGE,
        /** Place has happened - wait a few ticks before stepping onto it */
        WAIT,
        /** Waiting for the mob to physically reach the just-placed block */
        STEP_ONTO,
        /** Wait until the mob is grounded */
        STABILIZE,
        /** Decide next action (continue stacking, start bridging, or stop) */
        CHECK
    }

    private final Mob mob;
    private BuildType buildType = BuildType.NONE;
    private BuildState state = BuildState.IDLE;
    @Nullable
    private Direction buildDirection;
    @Nullable
    private BlockPos lastPlacedPos;

    // Jump-specific state
    /** The block position that will be filled during this jump */
    @Nullable
    private BlockPos jumpPlacePos;
    /** The Y position the mob was at when the jump launched */
    private double jumpStartY;
    /** Whether the block has been placed during the current jump */
    private boolean hasPlacedDuringJump;

    /**
     * Every state change resets stateTimer to 0, so each state measures its own ticks. totalTicks
     * spans the whole run and is capped at MAX_TOTAL_TICKS (600 ticks, 30 seconds at 20 ticks per
     * second).
     */
    private int stateTimer;
    private int placedBlocks;
    private int cooldown;

    // Total lifetime tracker to force stop
    private int totalTicks;

    public BloodMoonBuildGoal(Mob mob) {
        this.mob = mob;
        // Holding move, jump and look keeps goals that share these flags from steering the mob
        // while it builds.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Each rejection below happens before the cooldown check, so a failed call leaves the
        // cooldown untouched.
        if (mob instanceof BloodShamblerEntity shambler && !shambler.canPerformTerrainAction()) {
            return false;
        }
        if (!LunarEventHelper.isBloodMoon(mob.m_9236_()))
            return false;
        if (cooldown > 0) {
            cooldown--;
            return false;
        }

        LivingEntity target = mob.m_5448_();
        if (target == null) {
            return false;
        }

        // Only BUILD_UP and BRIDGE start the goal. Every other action is rejected.
        AIUtils.ActionNeeded action = AIUtils.getActionNeeded(mob, target);

        switch (action) {
            case BUILD_UP -> {
                if (mob instanceof BloodShamblerEntity shambler && !shambler.shouldExecuteTerrainAction(action)) {
                    return false;
                }
                this.buildType = BuildType.BUILD_UP;
                // The direction is fixed when the goal starts and refreshed on every CHECK.
                this.buildDirection = AIUtils.getDirectionToTarget(mob, target);
                return true;
            }
            case BRIDGE -> {
                if (mob instanceof BloodShamblerEntity shambler && !shambler.shouldExecuteTerrainAction(action)) {
                    return false;
                }
                this.buildType = BuildType.BRIDGE;
                this.buildDirection = AIUtils.getDirectionToTarget(mob, target);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean m_8045_() {
        if (mob instanceof BloodShamblerEntity shambler && !shambler.canPerformTerrainAction()) {
            return false;
        }
        if (!LunarEventHelper.isBloodMoon(mob.m_9236_()))
            return false;
        if (mob.m_5448_() == null)
            return false;
        // Hard cap, whatever state the run is in.
        if (totalTicks >= MAX_TOTAL_TICKS)
            return false;

        // Check limits
        if (buildType == BuildType.BUILD_UP && placedBlocks >= MAX_BUILD_UP)
            return false;
        if (buildType == BuildType.BRIDGE && placedBlocks >= MAX_BRIDGE)
            return false;

        // tickCheck sets buildType to NONE once the obstacle is cleared or no action fits, and
        // this line then ends the goal.
        return buildType != BuildType.NONE;
    }

    @Override
    public void m_8056_() {
        // Only BUILD_UP or BRIDGE can reach this point, so every other case here is bridging.
        if (this.buildType == BuildType.BUILD_UP) {
            this.state = BuildState.PREPARE_JUMP;
        } else {
            this.state = BuildState.PLACE_BRIDGE;
        }
        this.stateTimer = 0;
        this.placedBlocks = 0;
        this.totalTicks = 0;
        this.lastPlacedPos = null;
        resetJumpFields();
        // Stopping navigation keeps path following from pulling the mob off the build spot.
        mob.m_21573_().m_26573_();
        // Terrain work opens with a crowd shove so the bridge / pillar
        // never ends up beneath or on top of a nearby mob.
        AIUtils.pushAwayNearbyMobs(mob, 2.5, 0.6);
    }

    @Override
    public void m_8041_() {
        this.buildType = BuildType.NONE;
        this.state = BuildState.IDLE;
        this.buildDirection = null;
        this.lastPlacedPos = null;
        this.stateTimer = 0;
        this.placedBlocks = 0;
        this.totalTicks = 0;
        // Blocks an immediate restart for STOP_COOLDOWN start checks.
        this.cooldown = STOP_COOLDOWN;
        if (mob instanceof BloodShamblerEntity shambler) {
            shambler.clearTerrainActionRequest();
            shambler.startPostTerrainAssaultWindow();
        }
        resetJumpFields();

        // Resume chasing
        LivingEntity target = mob.m_5448_();
        if (target != null) {
            mob.m_21573_().m_5624_(target, 1.0);
        }
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        // With no target the timers do not advance, and the continue check ends the goal.
        if (target == null) {
            return;
        }

        stateTimer++;
        totalTicks++;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // Periodically shove nearby mobs away from the build site.
        if ((totalTicks % 20) == 0) {
            AIUtils.pushAwayNearbyMobs(mob, 2.0, 0.4);
        }

        switch (state) {
            case PREPARE_JUMP -> tickPrepareJump();
            case JUMPING -> tickJumping();
            case PLACE_BRIDGE -> tickPlaceBridge();
            case WAIT -> tickWait();
            case STEP_ONTO -> tickStepOnto();
            case STABILIZE -> tickStabilize();
            case CHECK -> tickCheck(target);
            default -> {
            }
        }
    }

    @Override
    public boolean m_183429_() {
        // The timers count ticks, so this goal must run every tick to keep its timing.
        return true;
    }

    // =====================================================================
    //  PREPARE_JUMP: compute the place pos at feet level, then launch
    // =====================================================================

    private void tickPrepareJump() {
        Level level = mob.m_9236_();

        // Wait for mob to be on the ground (not already jumping / falling)
        if (!mob.m_20096_()) {
            // If timeout, something wrong - drop to CHECK
            if (stateTimer >= 10) {
                state = BuildState.CHECK;
                stateTimer = 0;
            }
            return;
        }

        // Two blocks of headroom are needed because the mob ends one block higher.
        if (!AIUtils.hasHeadRoom(mob, 2)) {
            state = BuildState.CHECK;
            stateTimer = 0;
            return;
        }

        // Compute the block position at the mob's feet
        jumpPlacePos = calculateBuildUpPlacePosition(level);
        if (jumpPlacePos == null) {
            state = BuildState.CHECK;
            stateTimer = 0;
            return;
        }

        // Launch the jump. Remember start Y so we can measure the rise.
        jumpStartY = mob.m_20186_();
        hasPlacedDuringJump = false;
        mob.m_21573_().m_26573_();
        // Zeroing horizontal speed before the jump keeps the mob over jumpPlacePos.
        mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0); // keep vertical, zero horizontal
        mob.m_21569_().m_24901_();

        stateTimer = 0;
        state = BuildState.JUMPING;
    }

    // =====================================================================
    //  JUMPING: wait until high enough, then place. Lock horizontal motion.
    // =====================================================================

    private void tickJumping() {
        // Lock horizontal movement so the mob doesn't drift off the landing spot
        mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);

        // Retry the jump if the mob is still on the ground shortly after launch
        if (mob.m_20096_() && stateTimer < MAX_JUMP_ATTEMPTS) {
            mob.m_21569_().m_24901_();
        }

        // Try to place the block once the mob has risen high enough; there is
        // no requirement that it is already descending.
        if (!hasPlacedDuringJump && jumpPlacePos != null) {
            if (canPlaceBlockDuringJump() && tryPlaceBlock(jumpPlacePos)) {
                hasPlacedDuringJump = true;
                lastPlacedPos = jumpPlacePos;
                placedBlocks++;
            }
        }

        // Once we're back on the ground, stabilize then re-check.
        if (stateTimer > 5 && mob.m_20096_()) {
            state = BuildState.STABILIZE;
            stateTimer = 0;
            return;
        }

        // Timeout - jump failed, settle and re-check
        if (stateTimer >= JUMP_TIMEOUT_TICKS) {
            state = BuildState.STABILIZE;
            stateTimer = 0;
        }
    }

    /**
     * Is the mob airborne and high enough above its jump start that the
     * block at its former feet position can be placed without overlapping it?
     */
    private boolean canPlaceBlockDuringJump() {
        if (jumpPlacePos == null) {
            return false;
        }

        // If mob is already on the ground, don't place
        if (mob.m_20096_()) {
            return false;
        }

        double currentY = mob.m_20186_();
        // Must have risen some height
        if (currentY <= jumpStartY + MIN_JUMP_HEIGHT) {
            return false;
        }

        // Check the mob's BB is clear of the place position
        return isClearOfPosition(jumpPlacePos);
    }

    // =====================================================================
    //  BRIDGE MODE: place exactly one block on the current ground, 1 step ahead
    // =====================================================================

    private void tickPlaceBridge() {
        Level level = mob.m_9236_();

        // Compute the bridge position: the block just in front of where we're standing
        // on the ground.
        BlockPos placePos = calculateBridgePosition(level);
        if (placePos == null) {
            state = BuildState.CHECK;
            stateTimer = 0;
            return;
        }

        // Safety: verify the specific position can take a bridge block
        if (!AIUtils.canPlaceBloodBlockForBridge(level, placePos)) {
            state = BuildState.CHECK;
            stateTimer = 0;
            return;
        }

        // Stop any horizontal movement BEFORE placing so the mob stays stable for STEP_ONTO
        mob.m_21573_().m_26573_();
        mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);

        // A failed placement is not counted and goes straight to CHECK.
        if (tryPlaceBlock(placePos)) {
            lastPlacedPos = placePos;
            placedBlocks++;
            stateTimer = 0;
            state = BuildState.WAIT;
        } else {
            state = BuildState.CHECK;
            stateTimer = 0;
        }
    }

    // =====================================================================
    //  WAIT: hold still for a few ticks after a place
    // =====================================================================

    private void tickWait() {
        // Stop all movement during the wait
        mob.m_21573_().m_26573_();
        mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
        if (stateTimer >= WAIT_TICKS) {
            stateTimer = 0;
            state = BuildState.STEP_ONTO;
        }
    }

    // =====================================================================
    //  STEP_ONTO: walk directly to the just-placed block
    // =====================================================================

    private void tickStepOnto() {
        if (lastPlacedPos == null) {
            state = BuildState.CHECK;
            stateTimer = 0;
            return;
        }

        // Target block-top standing position
        BlockPos targetStandPos = lastPlacedPos.m_7494_();
        double targetX = targetStandPos.m_123341_() + 0.5;
        double targetZ = targetStandPos.m_123343_() + 0.5;

        double dx = targetX - mob.m_20185_();
        double dz = targetZ - mob.m_20189_();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);

        // If close enough, we're on it - move to stabilize
        if (horizontalDist < 0.3) {
            mob.m_21573_().m_26573_();
            mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
            state = BuildState.STABILIZE;
            stateTimer = 0;
            return;
        }

        // Issue a slow direct move toward the block top during the first few ticks
        if (stateTimer <= 2) {
            mob.m_21566_().m_6849_(targetX, targetStandPos.m_123342_(), targetZ, 0.25);
        }

        // Timeout - something's blocking us. Stop and check.
        if (stateTimer >= STEP_ONTO_TICKS) {
            mob.m_21573_().m_26573_();
            state = BuildState.STABILIZE;
            stateTimer = 0;
        }
    }

    // =====================================================================
    //  STABILIZE: wait until the mob has finished falling to rest
    // =====================================================================

    private void tickStabilize() {
        // Actively stop any residual horizontal motion
        mob.m_21573_().m_26573_();
        mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);

        // Exit once the mob has waited long enough and is on the ground
        if (stateTimer >= STABILIZE_TICKS && mob.m_20096_()) {
            state = BuildState.CHECK;
            stateTimer = 0;
        }

        // Hard timeout - if we've been stabilizing for too long, just move on
        if (stateTimer >= STABILIZE_TICKS * 2 + 2) {
            state = BuildState.CHECK;
            stateTimer = 0;
        }
    }

    // =====================================================================
    //  CHECK: decide next action
    // =====================================================================

    private void tickCheck(LivingEntity target) {
        // Refreshed because crossing or climbing may have shifted the mob relative to the target.
        this.buildDirection = AIUtils.getDirectionToTarget(mob, target);

        AIUtils.ActionNeeded action = AIUtils.getActionNeeded(mob, target);

        // The state stays CHECK, and the continue check ends the goal on the next evaluation.
        if (action == AIUtils.ActionNeeded.NONE) {
            // Success - we've cleared the obstacle
            this.buildType = BuildType.NONE;
            return;
        }

        // Continue build up if we're already climbing
        if (buildType == BuildType.BUILD_UP && action == AIUtils.ActionNeeded.BUILD_UP) {
            resetJumpFields();
            state = BuildState.PREPARE_JUMP;
            stateTimer = 0;
            return;
        }

        // Continue bridging if we're already crossing
        if (buildType == BuildType.BRIDGE && action == AIUtils.ActionNeeded.BRIDGE) {
            state = BuildState.PLACE_BRIDGE;
            stateTimer = 0;
            return;
        }

        // Action changed - switch mode based on the new action
        if (action == AIUtils.ActionNeeded.BRIDGE) {
            this.buildType = BuildType.BRIDGE;
            state = BuildState.PLACE_BRIDGE;
            stateTimer = 0;
        } else if (action == AIUtils.ActionNeeded.BUILD_UP) {
            this.buildType = BuildType.BUILD_UP;
            resetJumpFields();
            state = BuildState.PREPARE_JUMP;
            stateTimer = 0;
        } else {
            this.buildType = BuildType.NONE;
        }
    }

    // =====================================================================
    //  POSITION CALCULATORS
    // =====================================================================

    /**
     * Block position AT the mob's feet level, to be filled while the mob
     * is in the air so it lands one block higher.
     * <p>
     * Returns null if the feet position is not air or replaceable, or the
     * block below it is not a support block.
     */
    @Nullable
    private BlockPos calculateBuildUpPlacePosition(Level level) {
        BlockPos mobPos = AIUtils.getFeetBlockPos(mob);
        BlockState feetState = level.m_8055_(mobPos);
        BlockState belowState = level.m_8055_(mobPos.m_7495_());

        // The place position is AT the mob's current feet level.
        // If it's empty or replaceable, we can place there.
        if (feetState.m_60795_() && AIUtils.isSupportBlock(level, mobPos.m_7495_(), belowState)) {
            return mobPos;
        }
        if (feetState.m_247087_() && AIUtils.isSupportBlock(level, mobPos.m_7495_(), belowState)) {
            return mobPos;
        }

        return null;
    }

    /**
     * Block position for a bridge: the supporting ground block shifted one step
     * toward the target. This gives a path that is exactly 1 block wide.
     */
    @Nullable
    private BlockPos calculateBridgePosition(Level level) {
        if (buildDirection == null) {
            return null;
        }

        // The bridge cell sits at the same height as the supporting block, one step along
        // buildDirection. Each step lays one block, so the path is one block wide.
        BlockPos currentGround = AIUtils.getSupportingBlockPos(mob);
        BlockPos bridgePos = currentGround.m_121945_(buildDirection);

        BlockState currentGroundState = level.m_8055_(currentGround);
        // Refuses to bridge unless the mob stands on a support block.
        if (!AIUtils.isSupportBlock(level, currentGround, currentGroundState)) {
            return null;
        }

        BlockState bridgeState = level.m_8055_(bridgePos);
        if (!bridgeState.m_60795_() && !bridgeState.m_247087_()) {
            return null;
        }

        return bridgePos;
    }

    /**
     * Conservative clearance check - compares the mob's BB against the full
     * target block and rejects any overlap.
     */
    private boolean isClearOfPosition(BlockPos pos) {
        AABB mobBox = mob.m_20191_();
        // Unit cube filling the target cell.
        AABB blockBox = new AABB(
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                pos.m_123341_() + 1.0, pos.m_123342_() + 1.0, pos.m_123343_() + 1.0);
        // Faces that only touch do not count as overlap. A mob whose feet rest exactly on the
        // block top is therefore clear.
        return !mobBox.m_82381_(blockBox);
    }

    /**
     * Core placement method. Performs the same safety checks regardless of
     * whether we're called from the jumping or bridge contexts.
     *
     * @return true if the block was placed successfully.
     */
    private boolean tryPlaceBlock(BlockPos pos) {
        Level level = mob.m_9236_();

        // Re-verify clearance (position may have become occupied)
        if (!isClearOfPosition(pos)) {
            return false;
        }

        // Re-verify the target is currently empty/replaceable
        BlockState currentState = level.m_8055_(pos);
        if (!currentState.m_60795_() && !currentState.m_247087_()) {
            return false;
        }

        // Re-verify the Blood Moon is still active
        if (!LunarEventHelper.isBloodMoon(level)) {
            return false;
        }

        // Place the blood block
        BlockState bloodBlock = ModBlocks.BLOOD_BLOCK.get().m_49966_();
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, bloodBlock, 3);

        // Record this placement with the blood block tracker
        BloodBlockTracker.recordPlacement(level, pos);

        // Play the standard block place sound (so the player hears it)
        SoundType sound = bloodBlock.getSoundType(level, pos, mob);
        // A null player makes the sound audible to all nearby players, the mob's own area
        // included.
        level.m_5594_(null, pos, sound.m_56777_(), SoundSource.BLOCKS, 1.0F, 1.0F);

        // Swing the arm for animation
        mob.m_6674_(InteractionHand.MAIN_HAND);

        return true;
    }

    /**
     * Runs before each new jump so a stale jumpPlacePos or placement flag never carries over.
     */
    private void resetJumpFields() {
        jumpPlacePos = null;
        jumpStartY = 0.0;
        hasPlacedDuringJump = false;
    }
}
