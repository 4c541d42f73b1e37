/*
 * Lets server code remove blocks temporarily, remembering each removed position's block state per
 * dimension, then put them all back in one restoreAll pass. phaseOutBlock snapshots the block,
 * plus the other half of a two-high block, checks every part, records it, and only then removes it
 * from the world. restoreAll takes the dimension's whole map out and places states back in three
 * passes. It skips positions that are no longer air, together with their partner half.
 * canPhaseBlock applies the same rules up front, and phaseOutBlock repeats them itself. Records
 * stay until restoreAll, clearDimension or clearAll.
 */
package com.fentalin.destructive_moon.util;

import com.fentalin.destructive_moon.DestructiveMoon;
import com.fentalin.destructive_moon.block.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Stores blocks temporarily phased out by shamblers, per dimension, so they
 * can be restored later.
 *
 * <p>Supports two-high blocks (with a double block half) by tracking the
 * companion half and restoring both halves in order.
 */
public final class ShamblerPhasedBlockTracker {

    /**
     * STAGED_RESTORE_FLAGS goes to setBlock in the first two restore passes, and
     * FINALIZE_RESTORE_FLAGS only in the third. Changing either changes which updates that pass
     * triggers.
     */
    private static final int STAGED_RESTORE_FLAGS = 18;
    private static final int FINALIZE_RESTORE_FLAGS = 3;

    private static final Map<ResourceKey<Level>, Map<BlockPos, BlockState>> PHASED_BLOCKS =
            new ConcurrentHashMap<>();

    private ShamblerPhasedBlockTracker() {
    }

    /** Returns whether a block can be safely removed and tracked for restoration. */
    public static boolean canPhaseBlock(Level level, BlockPos pos, BlockState state) {
        if (level.m_5776_()) {
            return false;
        }
        // Rejects air and any state carrying a fluid, such as a waterlogged block.
        if (state.m_60795_() || !state.m_60819_().m_76178_()) {
            return false;
        }
        // Only the BlockState is stored, so a block entity's data would not come back after
        // restore. Such blocks are refused.
        if (state.m_155947_()) {
            return false;
        }
        if (state.m_60713_(ModBlocks.BLOOD_BLOCK.get())) {
            return false;
        }

        // getOrDefault with Map.of() avoids creating a dimension map just to answer a query. Only
        // this position is checked, not a companion half.
        return !PHASED_BLOCKS.getOrDefault(level.m_46472_(), Map.of()).containsKey(pos);
    }

    /** Stores the block and its structured companion as phased, removes them and plays effects. */
    public static boolean phaseOutBlock(ServerLevel level, BlockPos pos, BlockState state) {
        return phaseOutBlock(level, pos, state, true);
    }

    /**
     * Stores the block and its structured companion as phased, removes them immediately, and optionally plays effects.
     *
     * @param playEffects whether to play sound and spawn particles
     */
    public static boolean phaseOutBlock(ServerLevel level, BlockPos pos, BlockState state, boolean playEffects) {
        // The dimension map is created even when this call later returns false.
        Map<BlockPos, BlockState> phasedBlocks = PHASED_BLOCKS.computeIfAbsent(
                level.m_46472_(),
                ignored -> new ConcurrentHashMap<>());

        // First, validate the entire structure before touching any block.
        LinkedHashMap<BlockPos, BlockState> snapshot = collectTrackedStructure(level, pos, state);
        // Empty when the starting state itself fails canTrackState.
        if (snapshot.isEmpty()) {
            return false;
        }
        // The whole snapshot is checked before any write, so one half that is already tracked
        // rejects the entire structure. A companion that fails canTrackState was already left out
        // of the snapshot by collectTrackedState rather than failing here.
        for (Map.Entry<BlockPos, BlockState> entry : snapshot.entrySet()) {
            if (!canTrackState(entry.getValue())) {
                return false;
            }
            if (phasedBlocks.containsKey(entry.getKey())) {
                return false;
            }
        }

        // Store all restoration data before any in-world mutation.
        for (Map.Entry<BlockPos, BlockState> entry : snapshot.entrySet()) {
            phasedBlocks.putIfAbsent(entry.getKey(), entry.getValue());
        }

        // Remove all tracked blocks immediately.
        boolean removedAny = false;
        // Removal runs in the reverse of restore order. For a door with its lower half at y=64 and
        // upper at y=65, restore places 64 then 65, so removal takes 65 first, then 64.
        List<BlockPos> removalOrder = new ArrayList<>(getRestorationOrder(snapshot));
        // Remove in reverse to respect double-block constraints
        Collections.reverse(removalOrder);
        for (BlockPos trackedPos : removalOrder) {
            if (!level.m_8055_(trackedPos).m_60795_()) {
                // Positions that are already air are skipped and do not count toward removedAny.
                level.m_7471_(trackedPos, false);
                removedAny = true;
            }
        }

        if (!removedAny) {
            // Rollback: nothing actually removed, remove all stored data.
            for (Map.Entry<BlockPos, BlockState> entry : snapshot.entrySet()) {
                // The two-argument remove deletes only entries still mapped to this snapshot's
                // states.
                phasedBlocks.remove(entry.getKey(), entry.getValue());
            }
            return false;
        }

        if (!playEffects) {
            return true;
        }

        // Effects are centred on the starting position, offset by 0.5 on each axis to reach the
        // block's centre, not on any companion.
        level.m_5594_(
                null,
                pos,
                SoundEvents.f_11913_,
                SoundSource.BLOCKS,
                0.45F,
                1.35F);
        level.m_8767_(
                ParticleTypes.f_123813_,
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D,
                pos.m_123343_() + 0.5D,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D);
        level.m_8767_(
                ParticleTypes.f_123760_,
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D,
                pos.m_123343_() + 0.5D,
                18,
                0.35D,
                0.35D,
                0.35D,
                0.03D);
        return true;
    }

    /** Restores every temporarily removed block in the given dimension. */
    public static void restoreAll(ServerLevel level) {
        // Taking the map out in one remove means a second restoreAll finds nothing. Phase-outs
        // made during the restore go into a new map.
        Map<BlockPos, BlockState> phased = PHASED_BLOCKS.remove(level.m_46472_());
        if (phased == null || phased.isEmpty()) {
            return;
        }

        List<BlockPos> restoreOrder = getRestorationOrder(phased);
        // Computed before any placement, so positions this pass fills are not counted as blocked.
        Set<BlockPos> blockedPositions = collectBlockedRestorePositions(level, phased);
        LinkedHashSet<BlockPos> restoredPositions = new LinkedHashSet<>();
        int restored = 0;
        int skipped = 0;

        // Stage one: restore raw blocks without neighbor updates.
        for (BlockPos pos : restoreOrder) {
            BlockState originalState = phased.get(pos);
            if (originalState == null) {
                continue;
            }
            if (blockedPositions.contains(pos) || !level.m_8055_(pos).m_60795_()) {
                skipped++;
                continue;
            }

            level.m_7731_(pos, originalState, STAGED_RESTORE_FLAGS);
            // The set keeps the restore order and immutable keys for the next two passes.
            restoredPositions.add(pos.m_7949_());
            restored++;
        }

        // Stage two: let all restored blocks settle against the completed structure.
        for (BlockPos pos : restoredPositions) {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60795_()) {
                continue;
            }

            // Now that every half is back, each state is recomputed from its neighbours. It is
            // written again only if the result is a different state instance.
            BlockState updatedState = Block.m_49931_(currentState, level, pos);
            if (updatedState != currentState) {
                level.m_7731_(pos, updatedState, STAGED_RESTORE_FLAGS);
            }
        }

        // Stage three: notify updated restored blocks as a final consistency pass.
        for (BlockPos pos : restoredPositions) {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60795_()) {
                continue;
            }
            // Re-sets each block's current state with the final flags, even when stage two left it
            // unchanged.
            level.m_7731_(pos, currentState, FINALIZE_RESTORE_FLAGS);
        }

        DestructiveMoon.LOGGER.debug(
                "恢复踉跄者虚化方块: 维度={}, 恢复={}, 跳过={}",
                level.m_46472_().m_135782_(),
                restored,
                skipped);
    }

    private static LinkedHashMap<BlockPos, BlockState> collectTrackedStructure(
            ServerLevel level,
            BlockPos pos,
            BlockState state) {
        LinkedHashMap<BlockPos, BlockState> snapshot = new LinkedHashMap<>();
        collectTrackedState(level, pos, state, snapshot);
        return snapshot;
    }

    private static void collectTrackedState(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            Map<BlockPos, BlockState> snapshot) {
        // The containsKey check ends the recursion. Upper leads to lower, whose companion is the
        // upper half already in the snapshot.
        if (!canTrackState(state) || snapshot.containsKey(pos)) {
            return;
        }

        snapshot.put(pos.m_7949_(), state);

        BlockPos companionPos = getStructuredCompanionPos(pos, state);
        if (companionPos == null) {
            return;
        }

        // Reads whatever stands at the companion position in the world, and includes it if it
        // passes canTrackState.
        BlockState companionState = level.m_8055_(companionPos);
        if (!companionState.m_60795_()) {
            collectTrackedState(level, companionPos, companionState, snapshot);
        }
    }

    /**
     * The same rules as canPhaseBlock, without the side check and the already-tracked check.
     */
    private static boolean canTrackState(BlockState state) {
        return !state.m_60795_()
                && state.m_60819_().m_76178_()
                && !state.m_155947_()
                && !state.m_60713_(ModBlocks.BLOOD_BLOCK.get());
    }

    @Nullable
    private static BlockPos getStructuredCompanionPos(BlockPos pos, BlockState state) {
        if (!state.m_61138_(BlockStateProperties.f_61401_)) {
            return null;
        }

        DoubleBlockHalf half = state.m_61143_(BlockStateProperties.f_61401_);
        // An upper half pairs with the block below it, and any other half value pairs with the
        // block above.
        return half == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos.m_7494_();
    }

    /**
     * Sorts by priority first, then y, x and z. All lower halves (0) come before all plain blocks
     * (1), whatever their height, and upper halves (2) come last.
     */
    private static List<BlockPos> getRestorationOrder(Map<BlockPos, BlockState> states) {
        return states.entrySet().stream()
                .sorted(Comparator
                        .comparingInt((Map.Entry<BlockPos, BlockState> entry) -> getStructurePriority(entry.getValue()))
                        .thenComparingInt(entry -> entry.getKey().m_123342_())
                        .thenComparingInt(entry -> entry.getKey().m_123341_())
                        .thenComparingInt(entry -> entry.getKey().m_123343_()))
                .map(Map.Entry::getKey)
                .toList();
    }

    private static int getStructurePriority(BlockState state) {
        if (!state.m_61138_(BlockStateProperties.f_61401_)) {
            return 1;
        }
        return state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ? 0 : 2;
    }

    private static Set<BlockPos> collectBlockedRestorePositions(ServerLevel level, Map<BlockPos, BlockState> phased) {
        HashSet<BlockPos> blocked = new HashSet<>();
        for (Map.Entry<BlockPos, BlockState> entry : phased.entrySet()) {
            BlockPos pos = entry.getKey();
            if (!level.m_8055_(pos).m_60795_()) {
                blocked.add(pos);
            }
        }
        if (blocked.isEmpty()) {
            return blocked;
        }

        // Halves of one structured block must stay pairwise consistent during restoration.
        LinkedHashSet<BlockPos> expandedBlocked = new LinkedHashSet<>(blocked);
        // Loops over the original set while adding to the copy, so the set being iterated never
        // changes. The expansion follows one companion only, and only if that companion was also
        // phased.
        for (BlockPos pos : blocked) {
            BlockState phasedState = phased.get(pos);
            if (phasedState == null) {
                continue;
            }

            BlockPos companionPos = getStructuredCompanionPos(pos, phasedState);
            if (companionPos != null && phased.containsKey(companionPos)) {
                expandedBlocked.add(companionPos.m_7949_());
            }
        }
        return expandedBlocked;
    }

    /** Clears the tracked blocks of one dimension. */
    public static void clearDimension(ResourceKey<Level> dimension) {
        // Drops the records without restoring anything, so removed blocks in this dimension stay
        // gone.
        PHASED_BLOCKS.remove(dimension);
    }

    public static void clearAll() {
        // Same as clearDimension, but for every dimension.
        PHASED_BLOCKS.clear();
    }
}
