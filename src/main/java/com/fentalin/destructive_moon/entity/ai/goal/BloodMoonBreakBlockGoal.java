/*
 * Makes a mob dig toward its current target while LunarEventHelper reports a blood moon and
 * AIUtils says the target cannot be attacked directly. m_8036_ asks AIUtils which action is needed
 * and picks a break type, a direction and a first block. m_8056_ sets how long that block takes,
 * and m_8037_ advances the progress on each call until the block goes; checkAndContinue then picks
 * the next block or sends the mob back to pathing. m_8041_ clears the crack overlays and all
 * state, sets a short cooldown and repaths. Ordinary mobs break one block at a time, while a
 * shambler gathers a set of blocks, winds up for a fixed count, then phases them all out at once.
 * That burst damages nearby players and heals entities that pass m_21222_.
 */
package com.fentalin.destructive_moon.entity.ai.goal;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.util.AIUtils;
import com.fentalin.destructive_moon.util.BloodBlockTracker;
import com.fentalin.destructive_moon.util.ShamblerPhasedBlockTracker;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Blood Moon exclusive block breaking.
 *
 * Mobs break blocks based on simple action classification.
 *
 * Handles:
 * - BREAK_HORIZONTAL: target at same height - break blocks in front
 * - BREAK_DOWN: target below - dig down
 * - BREAK_UP: target above - break blocks above
 *
 * Blood Shamblers phase out a whole area of blocks in a single burst instead.
 */
public class BloodMoonBreakBlockGoal extends Goal {

    /**
     * Set in m_8041_; m_8036_ decrements it and refuses while it is positive, so a value of 3
     * rejects the next three calls (3→2, 2→1, 1→0) and the fourth may start.
     */
    private static final int BREAK_COOLDOWN = 3;
    /**
     * Counted up by m_8037_, checked by m_8045_ and reset by m_8056_ and m_8041_, so it caps the
     * whole session across several blocks, not a single block.
     */
    private static final int MAX_TOTAL_TICKS = 400; // Maximum ticks for entire digging session (~20 seconds)
    private static final int SOUND_INTERVAL = 4; // Ticks between break sounds
    /**
     * A shambler's breakTime is always this fixed windup, whatever the hardness of the blocks in
     * its burst.
     */
    private static final int SHAMBLER_BURST_WINDUP_TICKS = 20;
    /**
     * With a 20-tick windup, swings and windup particles fire at progress 5, 10, 15 and 20.
     */
    private static final int SHAMBLER_BURST_EFFECT_INTERVAL = 5;
    /**
     * Half-width of the search box and also the spherical cutoff; an entity 2 blocks out and 1.5
     * up has squared distance 4 + 2.25 = 6.25, which is exactly the limit and so is still hit.
     */
    private static final double SHAMBLER_BURST_RADIUS = 2.5;
    /**
     * Bounds only the box's vertical half-size; the spherical check in applyShamblerBurstAoE still
     * applies on top of it.
     */
    private static final double SHAMBLER_BURST_HEIGHT = 1.75;
    private static final float SHAMBLER_BURST_PLAYER_DAMAGE = 8.0F;
    private static final float SHAMBLER_BURST_UNDEAD_HEAL = 8.0F;
    /**
     * Gives each mob a block of 16 negative progress ids, one per burst position index.
     */
    private static final int SHAMBLER_PROGRESS_ID_MULTIPLIER = 16;

    /**
     * Picked once in m_8036_ and kept, so checkAndContinue keeps searching in the same way after
     * each block.
     */
    private enum BreakType {
        HORIZONTAL,
        DOWN,
        UP
    }

    private final Mob mob;
    /**
     * Non-null only when the mob is a BloodShamblerEntity; every shambler check below branches on
     * this field.
     */
    @Nullable
    private final BloodShamblerEntity shambler;
    /**
     * Insertion order matters: the index of each entry picks its progress id, and the first entry
     * becomes targetPos.
     */
    private final LinkedHashSet<BlockPos> shamblerBurstTargets = new LinkedHashSet<>();
    @Nullable
    private BlockPos targetPos;
    @Nullable
    private Direction breakDirection;
    @Nullable
    private Vec3 shamblerBurstCenter;
    /**
     * Number of rows above the feet scanned in front, at least 2; ceil(2.9) gives 3, so offsets
     * 0..3 (four rows) are checked.
     */
    private final int digHeight;
    private BreakType breakType = BreakType.HORIZONTAL;

    /**
     * Counts progress on the current block or windup; checkAndContinue resets it for each new
     * block.
     */
    private int breakProgress;
    private int breakTime;
    private int cooldown;
    private int totalTicks;

    public BloodMoonBreakBlockGoal(Mob mob) {
        this.mob = mob;
        this.shambler = mob instanceof BloodShamblerEntity shamblerMob ? shamblerMob : null;
        // Declares MOVE and LOOK so this goal holds both while it runs.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        this.digHeight = Math.max(2, (int) Math.ceil(mob.m_20206_()));
    }

    /**
     * The checks run in order, and the cooldown only counts down once the config, shambler and
     * blood-moon checks pass, so it does not drain outside a blood moon.
     */
    @Override
    public boolean m_8036_() {
        if (!Config.BLOOD_ZOMBIE_BLOCK_BREAKING.get())
            return false; // Config check
        if (shambler != null && !shambler.canPerformTerrainAction())
            return false;
        if (!LunarEventHelper.isBloodMoon(mob.m_9236_()))
            return false; // Blood Moon only
        if (cooldown > 0) {
            cooldown--;
            return false;
        }

        LivingEntity target = mob.m_5448_();
        if (target == null)
            return false;

        // If we can directly attack, don't break blocks
        if (AIUtils.canDirectlyAttackTarget(mob, target))
            return false;

        Direction horizontalDirection = AIUtils.getDirectionToTarget(mob, target);
        // A target at least 0.75 higher lets the horizontal search accept blocks up to 2 above
        // instead of 1; for example, a target one block up gives 2.
        int horizontalBreakMaxYOffset = AIUtils.getHeightDiff(mob, target) >= 0.75 ? 2 : 1;

        AIUtils.ActionNeeded action = AIUtils.getActionNeeded(mob, target);
        switch (action) {
            case BREAK_HORIZONTAL -> {
                if (shambler != null && !shambler.shouldExecuteTerrainAction(action))
                    return false;
                // Break blocks in front
                breakType = BreakType.HORIZONTAL;
                // A closed wooden door between mob and target takes priority, and the direction is
                // then aimed at the door rather than searched for.
                targetPos = AIUtils.findClosedWoodenDoorBetween(mob, target);
                breakDirection = targetPos != null
                        ? AIUtils.getDirectionToBlock(mob, targetPos)
                        : AIUtils.findHorizontalBreakDirection(mob, target, horizontalBreakMaxYOffset);
                // When no direction is found, fall back to the plain direction toward the target,
                // so the block-in-front scan still has an axis.
                if (breakDirection == null) {
                    breakDirection = horizontalDirection;
                }
                if (targetPos == null) {
                    targetPos = findBlockInFront();
                }
            }
            case BREAK_DOWN -> {
                if (shambler != null && !shambler.shouldExecuteTerrainAction(action))
                    return false;
                breakType = BreakType.DOWN;
                targetPos = findBlockBelow(target);
                breakDirection = resolveVerticalBreakDirection(horizontalDirection, targetPos);
            }
            case BREAK_UP -> {
                if (shambler != null && !shambler.shouldExecuteTerrainAction(action))
                    return false;
                breakType = BreakType.UP;
                targetPos = findBlockAbove(target);
                breakDirection = resolveVerticalBreakDirection(horizontalDirection, targetPos);
            }
            default -> {
                return false;
            }
        }

        // With no breakable block, a shambler asks to teleport instead; an ordinary mob simply
        // does not start.
        if (targetPos == null) {
            requestShamblerPriorityTeleport();
            return false;
        }
        // A shambler must also assemble a full burst set, which can fail and request a teleport.
        return shambler == null || prepareShamblerBurst();
    }

    /**
     * Repeats the entry checks apart from the cooldown and adds the session cap; a shambler keeps
     * going while any reachable burst block remains, an ordinary mob only while its one block is
     * still there and within reach.
     */
    @Override
    public boolean m_8045_() {
        if (!Config.BLOOD_ZOMBIE_BLOCK_BREAKING.get())
            return false;
        if (shambler != null && !shambler.canPerformTerrainAction())
            return false;
        if (!LunarEventHelper.isBloodMoon(mob.m_9236_()))
            return false;

        LivingEntity target = mob.m_5448_();
        if (target == null)
            return false;

        // Stop if we can now directly attack
        if (AIUtils.canDirectlyAttackTarget(mob, target))
            return false;

        // Stop if too long
        if (totalTicks >= MAX_TOTAL_TICKS)
            return false;

        if (targetPos == null)
            return false;
        if (shambler != null) {
            return hasRemainingShamblerTargets();
        }

        BlockState state = mob.m_9236_().m_8055_(targetPos);
        if (state.m_60795_())
            return false;

        return AIUtils.isInReach(mob, targetPos);
    }

    /**
     * An ordinary mob's break time comes from AIUtils.getBreakTime for the block's current state;
     * a shambler uses the fixed windup and starts its effects.
     */
    @Override
    public void m_8056_() {
        totalTicks = 0;
        breakProgress = 0;
        if (targetPos != null) {
            if (shambler != null) {
                breakTime = SHAMBLER_BURST_WINDUP_TICKS;
                playShamblerBurstStartEffects();
            } else {
                BlockState state = mob.m_9236_().m_8055_(targetPos);
                breakTime = AIUtils.getBreakTime(mob.m_9236_(), targetPos, state, true);
            }
            mob.m_21573_().m_26573_();

            // Push nearby mobs out of the way
            AIUtils.pushAwayNearbyMobs(mob, 2.0, 0.5);
        }
    }

    /**
     * The overlays must be cleared before targetPos and the burst set are reset, because
     * clearCurrentProgress uses them to know which positions to clear.
     */
    @Override
    public void m_8041_() {
        clearCurrentProgress();

        targetPos = null;
        breakProgress = 0;
        cooldown = BREAK_COOLDOWN;
        breakDirection = null;
        totalTicks = 0;
        shamblerBurstTargets.clear();
        shamblerBurstCenter = null;
        if (shambler != null) {
            // Lets the shambler end its terrain request and open its follow-up assault window.
            shambler.clearTerrainActionRequest();
            shambler.startPostTerrainAssaultWindow();
        }

        // Update navigation path after breaking blocks
        // This tells the mob to recalculate pathfinding now that blocks are cleared
        LivingEntity target = mob.m_5448_();
        if (target != null) {
            // Repaths at speed 1.0 so navigation can use the gaps just opened.
            mob.m_21573_().m_5624_(target, 1.0);
        }
    }

    /**
     * Shamblers take the burst path and return; the rest of this method handles the one-block
     * break of ordinary mobs.
     */
    @Override
    public void m_8037_() {
        if (targetPos == null)
            return;

        totalTicks++;

        if (shambler != null) {
            tickShamblerBurst();
            return;
        }

        Level level = mob.m_9236_();
        BlockState state = level.m_8055_(targetPos);

        // A block that fails the m_60795_ check is already gone, so move straight to the next
        // candidate without adding progress.
        if (state.m_60795_()) {
            checkAndContinue();
            return;
        }

        mob.m_21563_().m_24946_(
                targetPos.m_123341_() + 0.5,
                targetPos.m_123342_() + 0.5,
                targetPos.m_123343_() + 0.5);

        breakProgress++;

        // Show break animation
        int stage = Math.min((int) ((float) breakProgress / breakTime * 10.0F), 9);
        level.m_6801_(mob.m_19879_(), targetPos, stage);

        // Plays the block's hit sound at pitch 0.8 and swings the main hand at progress 4, 8, 12
        // and so on.
        if (breakProgress % SOUND_INTERVAL == 0) {
            SoundType soundType = state.getSoundType(level, targetPos, mob);
            level.m_5594_(null, targetPos, soundType.m_56778_(),
                    SoundSource.BLOCKS, 1.0F, 0.8F);
            mob.m_6674_(InteractionHand.MAIN_HAND);
        }

        if (breakProgress >= breakTime) {
            // Drop any tracking record for the broken block
            BloodBlockTracker.removeRecord(level, targetPos);
            // On failure the overlay is cleared and targetPos set to null, which makes m_8045_ end
            // the session.
            if (!finishBreakingTarget(level, targetPos, state)) {
                level.m_6801_(mob.m_19879_(), targetPos, -1);
                targetPos = null;
                return;
            }

            level.m_6801_(mob.m_19879_(), targetPos, -1);
            checkAndContinue();
        }
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * Each exit that sets targetPos to null ends the session at the next m_8045_ check; the exits
     * that repath at 1.2 hand the mob back to chasing.
     */
    private void checkAndContinue() {
        LivingEntity target = mob.m_5448_();
        breakProgress = 0;

        if (target == null) {
            targetPos = null;
            return;
        }

        // If we can attack now, do so
        if (AIUtils.canDirectlyAttackTarget(mob, target)) {
            targetPos = null;
            mob.m_21573_().m_5624_(target, 1.2);
            return;
        }

        // Find next position based on break type
        BlockPos nextPos = null;

        switch (breakType) {
            case HORIZONTAL -> {
                // Check if a real melee obstacle still blocks the direct route first.
                if (!AIUtils.hasBlockingMeleeObstacle(mob, target)) {
                    targetPos = null;
                    mob.m_21573_().m_5624_(target, 1.2);
                    return;
                }

                if (breakDirection != null && !AIUtils.isPathBlocked(mob, breakDirection)) {
                    targetPos = null;
                    mob.m_21573_().m_5624_(target, 1.2);
                    return;
                }

                // Look for the next block in front
                nextPos = findNextBlockInFront();
            }
            case DOWN -> {
                // Continue looking for vertical targets down
                nextPos = findBlockBelow(target);
                // The vertical search is redone from the current position, and the direction is
                // resolved again for the new block.
                breakDirection = resolveVerticalBreakDirection(AIUtils.getDirectionToTarget(mob, target), nextPos);
            }
            case UP -> {
                // Continue looking for vertical targets up
                nextPos = findBlockAbove(target);
                breakDirection = resolveVerticalBreakDirection(AIUtils.getDirectionToTarget(mob, target), nextPos);
            }
        }

        if (nextPos == null) {
            targetPos = null;
            mob.m_21573_().m_5624_(target, 1.2);
            return;
        }

        // A block out of reach ends the session; a shambler also asks to teleport, and for other
        // mobs that call does nothing.
        if (AIUtils.isInReach(mob, nextPos)) {
            targetPos = nextPos;
            if (shambler != null) {
                // A shambler rebuilds its burst set around the new block, and if that fails it
                // stops.
                if (!prepareShamblerBurst()) {
                    targetPos = null;
                    return;
                }
                breakTime = SHAMBLER_BURST_WINDUP_TICKS;
            } else {
                BlockState nextState = mob.m_9236_().m_8055_(targetPos);
                // An ordinary mob needs a fresh break time, since the next block may be harder or
                // softer.
                breakTime = AIUtils.getBreakTime(mob.m_9236_(), targetPos, nextState, true);
            }
        } else {
            requestShamblerPriorityTeleport();
            targetPos = null;
        }
    }

    /**
     * Drives the shambler windup; the blocks are phased out only when the windup completes, not
     * over time.
     */
    private void tickShamblerBurst() {
        Level level = mob.m_9236_();
        if (shambler == null || targetPos == null) {
            return;
        }

        // With no reachable burst block left, the overlays are cleared and the next step chosen.
        if (!hasRemainingShamblerTargets()) {
            clearCurrentProgress();
            checkAndContinue();
            return;
        }

        Vec3 center = shamblerBurstCenter != null ? shamblerBurstCenter : Vec3.m_82512_(targetPos);
        mob.m_21563_().m_24946_(center.f_82479_, center.f_82480_, center.f_82481_);
        breakProgress++;

        // Same stage mapping as the one-block path; in a 20-tick windup, progress 10 gives stage
        // 5.
        int stage = Math.min((int) ((float) breakProgress / breakTime * 10.0F), 9);
        updateShamblerProgress(stage);

        if (breakProgress % SHAMBLER_BURST_EFFECT_INTERVAL == 0) {
            mob.m_6674_(InteractionHand.MAIN_HAND);
            emitShamblerWindupParticles();
        }

        if (breakProgress >= breakTime) {
            clearCurrentProgress();
            // The burst only runs on a ServerLevel; elsewhere, or when nothing is phased,
            // targetPos is cleared and the session ends.
            if (!(level instanceof ServerLevel serverLevel) || !performShamblerBurst(serverLevel)) {
                targetPos = null;
                return;
            }
            checkAndContinue();
        }
    }

    @Nullable
    private BlockPos findBlockInFront() {
        return findBlockInFrontAtDistance(1);
    }

    @Nullable
    private BlockPos findNextBlockInFront() {
        BlockPos pos = findBlockInFrontAtDistance(1);
        if (pos == null) {
            pos = findBlockInFrontAtDistance(2);
        }
        return pos;
    }

    @Nullable
    private BlockPos findBlockInFrontAtDistance(int dist) {
        if (breakDirection == null)
            return null;

        Level level = mob.m_9236_();
        BlockPos mobPos = AIUtils.getFeetBlockPos(mob);
        BlockPos frontPos = mobPos.m_5484_(breakDirection, dist);

        for (int y = 0; y <= digHeight; y++) {
            BlockPos checkPos = frontPos.m_6630_(y);
            BlockState state = level.m_8055_(checkPos);

            if (state.m_60795_() || state.m_60812_(level, checkPos).m_83281_())
                continue;
            if (!canProcessBlock(level, checkPos, state))
                continue;
            if (!AIUtils.isInReach(mob, checkPos))
                continue;

            // Do not select the supporting ground block as an obstacle candidate.
            if (!isBeneathFeet(checkPos)) {
                return checkPos;
            }
        }

        return null;
    }

    /**
     * Rejects the supporting block and the one below it, so a horizontal search never digs out the
     * mob's own floor.
     */
    private boolean isBeneathFeet(BlockPos pos) {
        BlockPos feetBlock = AIUtils.getSupportingBlockPos(mob);
        return pos.equals(feetBlock) || pos.equals(feetBlock.m_7495_());
    }

    @Nullable
    private BlockPos findBlockBelow(@Nullable LivingEntity target) {
        BlockPos candidatePos = AIUtils.findBreakDownTarget(mob, target);
        if (candidatePos == null) {
            return null;
        }

        BlockState state = mob.m_9236_().m_8055_(candidatePos);
        return canProcessBlock(mob.m_9236_(), candidatePos, state) ? candidatePos : null;
    }

    @Nullable
    private BlockPos findBlockAbove(@Nullable LivingEntity target) {
        BlockPos candidatePos = AIUtils.findBreakUpTarget(mob, target);
        if (candidatePos == null) {
            return null;
        }

        BlockState state = mob.m_9236_().m_8055_(candidatePos);
        return canProcessBlock(mob.m_9236_(), candidatePos, state) ? candidatePos : null;
    }

    /**
     * Shamblers also need ShamblerPhasedBlockTracker.canPhaseBlock, since they phase blocks out
     * instead of breaking them.
     */
    private boolean canProcessBlock(Level level, BlockPos pos, BlockState state) {
        if (!AIUtils.canBreakBlock(level, pos, state, mob)) {
            return false;
        }
        if (!(mob instanceof BloodShamblerEntity)) {
            return true;
        }
        return ShamblerPhasedBlockTracker.canPhaseBlock(level, pos, state);
    }

    /**
     * Shamblers phase the block through the tracker and need a ServerLevel for it; other mobs
     * break it with level.m_46953_ passing true and themselves.
     */
    private boolean finishBreakingTarget(Level level, BlockPos pos, BlockState state) {
        if (mob instanceof BloodShamblerEntity) {
            if (level instanceof ServerLevel serverLevel) {
                return ShamblerPhasedBlockTracker.phaseOutBlock(serverLevel, pos, state);
            }
            return false;
        }
        return level.m_46953_(pos, true, mob);
    }

    /**
     * All or nothing: one solid block in the area that cannot be broken or phased aborts the whole
     * burst and requests a teleport, while an area with no solid blocks just fails. On success,
     * targetPos moves to the first collected block.
     */
    private boolean prepareShamblerBurst() {
        if (shambler == null || targetPos == null) {
            return false;
        }

        shamblerBurstTargets.clear();
        Level level = mob.m_9236_();
        for (BlockPos pos : collectShamblerBurstArea()) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60812_(level, pos).m_83281_()) {
                continue;
            }
            if (!AIUtils.canBreakBlock(level, pos, state, mob) || !ShamblerPhasedBlockTracker.canPhaseBlock(level, pos, state)) {
                requestShamblerPriorityTeleport();
                shamblerBurstCenter = null;
                return false;
            }
            shamblerBurstTargets.add(pos.m_7949_());
        }

        if (shamblerBurstTargets.isEmpty()) {
            shamblerBurstCenter = null;
            return false;
        }

        targetPos = shamblerBurstTargets.iterator().next();
        shamblerBurstCenter = computeBurstCenter(shamblerBurstTargets);
        return true;
    }

    /**
     * Horizontal areas are anchored at the mob's feet; vertical ones at targetPos.
     */
    private LinkedHashSet<BlockPos> collectShamblerBurstArea() {
        LinkedHashSet<BlockPos> positions = new LinkedHashSet<>();
        BlockPos mobPos = AIUtils.getFeetBlockPos(mob);

        switch (breakType) {
            case HORIZONTAL -> addHorizontalBurstPositions(positions, mobPos);
            case DOWN, UP -> addVerticalBurstPositions(positions, targetPos);
        }
        return positions;
    }

    /**
     * A closed door becomes its base plus the upper half when that passes DoorBlock.m_52817_.
     * Otherwise a 2-wide, 2-high wall is placed across the break axis; with m_20185_() at 10.3,
     * minX = floor(9.8) = 9, giving columns 9 and 10 at the feet row and one row above.
     */
    private void addHorizontalBurstPositions(LinkedHashSet<BlockPos> positions, BlockPos mobPos) {
        if (breakDirection == null || targetPos == null) {
            return;
        }

        BlockPos closedDoorPos = AIUtils.getClosedWoodenDoorBase(mob.m_9236_(), targetPos);
        if (closedDoorPos != null) {
            positions.add(closedDoorPos.m_7949_());
            BlockState upperState = mob.m_9236_().m_8055_(closedDoorPos.m_7494_());
            if (DoorBlock.m_52817_(upperState)) {
                positions.add(closedDoorPos.m_7494_().m_7949_());
            }
            return;
        }

        int distance = resolveHorizontalBurstDistance(mobPos);
        BlockPos frontPos = mobPos.m_5484_(breakDirection, distance);
        int baseY = mobPos.m_123342_();

        if (breakDirection.m_122434_() == Direction.Axis.Z) {
            int minX = Mth.m_14107_(mob.m_20185_() - 0.5);
            for (int dx = 0; dx < 2; dx++) {
                for (int dy = 0; dy < 2; dy++) {
                    positions.add(new BlockPos(minX + dx, baseY + dy, frontPos.m_123343_()));
                }
            }
            return;
        }

        int minZ = Mth.m_14107_(mob.m_20189_() - 0.5);
        for (int dz = 0; dz < 2; dz++) {
            for (int dy = 0; dy < 2; dy++) {
                positions.add(new BlockPos(frontPos.m_123341_(), baseY + dy, minZ + dz));
            }
        }
    }

    /**
     * Distance along the break axis from the feet to targetPos, at least 1; feet x 5 and target x
     * 8 give 3, and the same x gives 1, so the wall lands on the column of the found block.
     */
    private int resolveHorizontalBurstDistance(BlockPos mobPos) {
        if (breakDirection == null || targetPos == null) {
            return 1;
        }

        if (breakDirection.m_122434_() == Direction.Axis.X) {
            return Math.max(1, Math.abs(targetPos.m_123341_() - mobPos.m_123341_()));
        }

        return Math.max(1, Math.abs(targetPos.m_123343_() - mobPos.m_123343_()));
    }

    /**
     * Uses the mob's own footprint at the origin's height, or the forward footprint when a break
     * direction is set.
     */
    private void addVerticalBurstPositions(LinkedHashSet<BlockPos> positions, BlockPos origin) {
        if (origin == null) {
            return;
        }

        int y = origin.m_123342_();
        List<BlockPos> footprint = breakDirection == null
                ? AIUtils.getMobFootprintPositionsAtY(mob, y)
                : AIUtils.getForwardFootprintPositionsAtY(mob, breakDirection, y);
        for (BlockPos pos : footprint) {
            positions.add(pos.m_7949_());
        }
    }

    @Nullable
    private Direction resolveVerticalBreakDirection(@Nullable Direction preferredDirection, @Nullable BlockPos verticalTarget) {
        if (preferredDirection == null || verticalTarget == null) {
            return null;
        }
        if (AIUtils.isWithinMobFootprintAtY(mob, verticalTarget)) {
            return null;
        }

        return AIUtils.getForwardFootprintPositionsAtY(mob, preferredDirection, verticalTarget.m_123342_()).contains(verticalTarget)
                ? preferredDirection
                : null;
    }

    /**
     * Blocks out of reach are ignored; any reachable one that can no longer be broken or phased
     * requests a teleport and returns false. Otherwise the result is true only if at least one
     * reachable solid block remains.
     */
    private boolean hasRemainingShamblerTargets() {
        if (shambler == null || shamblerBurstTargets.isEmpty()) {
            return false;
        }

        Level level = mob.m_9236_();
        boolean hasReachableTarget = false;
        for (BlockPos pos : shamblerBurstTargets) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60812_(level, pos).m_83281_()) {
                continue;
            }
            if (!AIUtils.isInReach(mob, pos)) {
                continue;
            }
            hasReachableTarget = true;
            if (!AIUtils.canBreakBlock(level, pos, state, mob) || !ShamblerPhasedBlockTracker.canPhaseBlock(level, pos, state)) {
                requestShamblerPriorityTeleport();
                return false;
            }
        }
        return hasReachableTarget;
    }

    /**
     * Averages the block centres; blocks at (0,64,0) and (1,64,0) give (1.0, 64.5, 0.5).
     */
    private Vec3 computeBurstCenter(LinkedHashSet<BlockPos> positions) {
        if (positions.isEmpty()) {
            return targetPos != null ? Vec3.m_82512_(targetPos) : mob.m_20182_();
        }

        double sumX = 0.0;
        double sumY = 0.0;
        double sumZ = 0.0;
        for (BlockPos pos : positions) {
            sumX += pos.m_123341_() + 0.5;
            sumY += pos.m_123342_() + 0.5;
            sumZ += pos.m_123343_() + 0.5;
        }

        double count = positions.size();
        return new Vec3(sumX / count, sumY / count, sumZ / count);
    }

    /**
     * Particles and sound both need shamblerBurstCenter, so no effects play when it is null.
     */
    private void playShamblerBurstStartEffects() {
        emitShamblerWindupParticles();
        if (shamblerBurstCenter == null) {
            return;
        }
        mob.m_9236_().m_5594_(
                null,
                BlockPos.m_274446_(shamblerBurstCenter),
                SoundEvents.f_11837_,
                SoundSource.HOSTILE,
                0.7F,
                0.8F);
    }

    /**
     * Only a ServerLevel spawns these particles, as two bursts of 12 and 8 around the centre.
     */
    private void emitShamblerWindupParticles() {
        if (!(mob.m_9236_() instanceof ServerLevel serverLevel) || shamblerBurstCenter == null) {
            return;
        }
        serverLevel.m_8767_(
                ParticleTypes.f_123789_,
                shamblerBurstCenter.f_82479_,
                shamblerBurstCenter.f_82480_,
                shamblerBurstCenter.f_82481_,
                12,
                0.6,
                0.45,
                0.6,
                0.02);
        serverLevel.m_8767_(
                ParticleTypes.f_123762_,
                shamblerBurstCenter.f_82479_,
                shamblerBurstCenter.f_82480_,
                shamblerBurstCenter.f_82481_,
                8,
                0.55,
                0.3,
                0.55,
                0.01);
    }

    /**
     * The index also advances for skipped positions, so each position keeps the same id on every
     * call, and clearCurrentProgress clears with exactly those ids.
     */
    private void updateShamblerProgress(int stage) {
        int index = 0;
        for (BlockPos pos : shamblerBurstTargets) {
            BlockState state = mob.m_9236_().m_8055_(pos);
            if (state.m_60795_() || state.m_60812_(mob.m_9236_(), pos).m_83281_()) {
                index++;
                continue;
            }
            mob.m_9236_().m_6801_(getShamblerProgressId(index), pos, stage);
            index++;
        }
    }

    /**
     * An ordinary mob clears its single overlay under its entity id; a shambler clears every
     * position in the set, including blocks already gone.
     */
    private void clearCurrentProgress() {
        Level level = mob.m_9236_();
        if (shambler == null) {
            if (targetPos != null) {
                level.m_6801_(mob.m_19879_(), targetPos, -1);
            }
            return;
        }

        int index = 0;
        for (BlockPos pos : shamblerBurstTargets) {
            level.m_6801_(getShamblerProgressId(index), pos, -1);
            index++;
        }
    }

    private int getShamblerProgressId(int index) {
        // Mob id 5 gives ids -81..-96 for indexes 0..15. Being negative, they never equal the
        // entity id another mob breaks with on the normal path. Mob 6 starts at -97, so ids stay
        // unique only for indexes below 16.
        return -(mob.m_19879_() * SHAMBLER_PROGRESS_ID_MULTIPLIER + index + 1);
    }

    /**
     * The set is rebuilt first so it matches the world after the windup; the burst succeeds only
     * if at least one block was actually phased, and only then do the sound, particles and area
     * effect play.
     */
    private boolean performShamblerBurst(ServerLevel serverLevel) {
        if (!prepareShamblerBurst() || shamblerBurstTargets.isEmpty()) {
            return false;
        }

        boolean phasedAny = false;
        for (BlockPos pos : shamblerBurstTargets) {
            BlockState state = serverLevel.m_8055_(pos);
            if (state.m_60795_() || state.m_60812_(serverLevel, pos).m_83281_()) {
                continue;
            }
            BloodBlockTracker.removeRecord(serverLevel, pos);
            phasedAny |= ShamblerPhasedBlockTracker.phaseOutBlock(serverLevel, pos, state, false);
        }

        if (!phasedAny) {
            return false;
        }

        Vec3 center = shamblerBurstCenter != null ? shamblerBurstCenter : Vec3.m_82512_(targetPos);
        serverLevel.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9F, 0.95F);
        serverLevel.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.2, 0.2, 0.2, 0.0);
        serverLevel.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_, center.f_82481_, 28, 0.8, 0.6, 0.8, 0.04);
        applyShamblerBurstAoE(serverLevel, center);
        return true;
    }

    /**
     * The box pre-filters and the squared distance makes the reach spherical. Players take
     * SHAMBLER_BURST_PLAYER_DAMAGE from a source built from this mob and are never healed, while
     * others passing m_21222_ are healed; nothing excludes the shambler itself.
     */
    private void applyShamblerBurstAoE(ServerLevel level, Vec3 center) {
        AABB burstBox = new AABB(center, center).m_82377_(SHAMBLER_BURST_RADIUS, SHAMBLER_BURST_HEIGHT, SHAMBLER_BURST_RADIUS);
        double burstRadiusSqr = SHAMBLER_BURST_RADIUS * SHAMBLER_BURST_RADIUS;
        List<LivingEntity> nearbyEntities = level.m_6443_(
                LivingEntity.class,
                burstBox,
                living -> living.m_6084_() && living.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= burstRadiusSqr);

        for (LivingEntity living : nearbyEntities) {
            if (living instanceof Player) {
                living.m_6469_(level.m_269111_().m_269333_(mob), SHAMBLER_BURST_PLAYER_DAMAGE);
                continue;
            }
            if (living.m_21222_()) {
                living.m_5634_(SHAMBLER_BURST_UNDEAD_HEAL);
            }
        }
    }

    /**
     * Does nothing for ordinary mobs, so shared paths can call it unconditionally.
     */
    private void requestShamblerPriorityTeleport() {
        if (shambler == null) {
            return;
        }
        shambler.requestPriorityTeleport();
    }
}
