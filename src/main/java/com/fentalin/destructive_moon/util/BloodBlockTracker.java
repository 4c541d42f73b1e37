/*
 * Keeps a static, per-dimension map from block position to the game time a blood block was placed
 * there. Callers can then ask whether one is younger than 300 ticks, or how long ago it was
 * placed. recordPlacement writes entries and removeRecord drops one. cleanup prunes entries older
 * than 600 ticks or whose position no longer holds a blood block, and clearDimension and clearAll
 * wipe whole maps. The writers skip client levels, but the two query methods do not check the
 * side. Queries read only recorded times, so the world is consulted only during cleanup.
 */
package com.fentalin.destructive_moon.util;

import com.fentalin.destructive_moon.DestructiveMoon;
import com.fentalin.destructive_moon.block.ModBlocks;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Tracks recently placed blood blocks per dimension so fresh blood can be
 * told apart from older blood blocks.
 */
public class BloodBlockTracker {

    /** Age in ticks below which a placed blood block counts as fresh. */
    public static final long FRESH_BLOCK_THRESHOLD_TICKS = 300L;

    /**
     * Twice the fresh threshold, so cleanup never drops a record that could still count as fresh.
     * If cleanup runs every CLEANUP_INTERVAL_TICKS, a record can linger until almost 1200 ticks
     * old.
     */
    private static final long RECORD_EXPIRATION_TICKS = 600L;

    /**
     * Concurrent maps at both levels. computeIfAbsent creates a dimension map once, and cleanup's
     * iterator removal does not throw on concurrent writes.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> PLACED_BLOCKS =
            new ConcurrentHashMap<>();

    /** Records a newly placed blood block. */
    public static void recordPlacement(Level level, BlockPos pos) {
        if (level.m_5776_()) {
            return;
        }
        ResourceKey<Level> dimension = level.m_46472_();
        long gameTime = level.m_46467_();

        // The immutable copy of pos is stored so a mutable position the caller reuses cannot
        // change the key. Placing again at the same spot overwrites the time and restarts its
        // freshness.
        PLACED_BLOCKS
                .computeIfAbsent(dimension, k -> new ConcurrentHashMap<>())
                .put(pos.m_7949_(), gameTime);

        DestructiveMoon.LOGGER.debug("记录血块放置: 维度={}, 位置={}, 时间={}",
                dimension.m_135782_(), pos, gameTime);
    }

    /**
     * Returns {@code true} when the block was recorded and is still younger
     * than the fresh threshold.
     */
    public static boolean isFreshBloodBlock(Level level, BlockPos pos) {
        ResourceKey<Level> dimension = level.m_46472_();
        Map<BlockPos, Long> blocks = PLACED_BLOCKS.get(dimension);

        if (blocks == null) {
            return false;
        }

        // Lookup compares positions by coordinates, so a mutable pos works here.
        Long placedTime = blocks.get(pos);
        if (placedTime == null) {
            return false;
        }

        long currentTime = level.m_46467_();
        long elapsedTime = currentTime - placedTime;
        // Example: a block placed at tick 1000 is fresh when checked at 1299 (299 < 300) and not
        // fresh at 1300. A block broken since then still reads as fresh until removeRecord or
        // cleanup drops it.
        return elapsedTime < FRESH_BLOCK_THRESHOLD_TICKS;
    }

    /** Returns how long the block has existed, or {@code -1} if unknown. */
    public static long getPlacedDuration(Level level, BlockPos pos) {
        ResourceKey<Level> dimension = level.m_46472_();
        Map<BlockPos, Long> blocks = PLACED_BLOCKS.get(dimension);

        if (blocks == null) {
            return -1;
        }

        Long placedTime = blocks.get(pos);
        if (placedTime == null) {
            return -1;
        }

        // Can exceed RECORD_EXPIRATION_TICKS when cleanup has not yet run for this dimension.
        return level.m_46467_() - placedTime;
    }

    /** Removes a cached record for the given position. */
    public static void removeRecord(Level level, BlockPos pos) {
        if (level.m_5776_()) {
            return;
        }
        ResourceKey<Level> dimension = level.m_46472_();
        Map<BlockPos, Long> blocks = PLACED_BLOCKS.get(dimension);
        if (blocks != null) {
            // Does nothing when the dimension or the position has no record.
            blocks.remove(pos);
        }
    }

    /** Cleans up expired or invalid block records. */
    public static void cleanup(Level level) {
        if (level.m_5776_()) {
            return;
        }

        ResourceKey<Level> dimension = level.m_46472_();
        Map<BlockPos, Long> blocks = PLACED_BLOCKS.get(dimension);

        if (blocks == null || blocks.isEmpty()) {
            return;
        }

        long currentTime = level.m_46467_();
        int removedCount = 0;

        // Removal goes through the entry iterator, which the concurrent map supports while
        // iterating.
        Iterator<Map.Entry<BlockPos, Long>> iterator = blocks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Long> entry = iterator.next();
            BlockPos pos = entry.getKey();
            long placedTime = entry.getValue();

            // Strictly greater: an entry 600 ticks old is kept, and one 601 ticks old is removed.
            boolean isExpired = currentTime - placedTime > RECORD_EXPIRATION_TICKS;
            // Also drops young records whose position now holds something other than a blood
            // block.
            boolean blockGone = !level.m_8055_(pos).m_60713_(ModBlocks.BLOOD_BLOCK.get());

            if (isExpired || blockGone) {
                iterator.remove();
                removedCount++;
            }
        }

        if (removedCount > 0) {
            DestructiveMoon.LOGGER.debug("清理血块记录: 维度={}, 移除数量={}, 剩余数量={}",
                    dimension.m_135782_(), removedCount, blocks.size());
        }
    }

    /** Clears every blood record for one dimension. */
    public static void clearDimension(ResourceKey<Level> dimension) {
        // The whole inner map is removed in one step. A later recordPlacement creates a fresh one.
        Map<BlockPos, Long> removed = PLACED_BLOCKS.remove(dimension);
        if (removed != null && !removed.isEmpty()) {
            DestructiveMoon.LOGGER.debug("清除维度血块记录: 维度={}, 数量={}",
                    dimension.m_135782_(), removed.size());
        }
    }

    public static void clearAll() {
        // The total is summed before clear. Writes racing with this call can make the logged count
        // differ from what was actually removed.
        int totalRecords = PLACED_BLOCKS.values().stream().mapToInt(Map::size).sum();
        PLACED_BLOCKS.clear();
        if (totalRecords > 0) {
            DestructiveMoon.LOGGER.debug("清除所有血块记录: 数量={}", totalRecords);
        }
    }

    public static int getRecordCount(ResourceKey<Level> dimension) {
        Map<BlockPos, Long> blocks = PLACED_BLOCKS.get(dimension);
        // Returns 0 for a dimension that has never been recorded or has been cleared.
        return blocks == null ? 0 : blocks.size();
    }

    /** Interval used by the periodic cleanup task. */
    public static final int CLEANUP_INTERVAL_TICKS = 600;
}
