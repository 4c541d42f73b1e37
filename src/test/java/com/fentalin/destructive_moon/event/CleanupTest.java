/*
 * Checks that the mod's world state is cleared at the right moments. BloodBlockTracker records are
 * swept on a 600-tick cycle in every dimension and dropped on server stop. Phased blocks are
 * restored on level unload. Test mode and the purified mark reset only when the overworld unloads.
 * Shamblers bound to a player go when that player leaves the level. Forge events are posted
 * straight to MinecraftForge.EVENT_BUS rather than caused by real shutdown or unload.
 */
package com.fentalin.destructive_moon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.block.ModBlocks;
import com.fentalin.destructive_moon.compat.BloodMoonTracker;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.entity.ModEntities;
import com.fentalin.destructive_moon.util.BloodBlockTracker;
import com.fentalin.destructive_moon.util.ShamblerPhasedBlockTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

/** Issue 8: clean-up on server ticks, server stop, level unload and dimension change. */
class CleanupTest {
    /**
     * The solid block just under the ground level, used as the block to phase out.
     */
    private static final BlockPos GRASS = new BlockPos(3, Scene.GROUND - 1, 3);
    /**
     * A nether block at y 31; entities and records in the nether use y 32, one above it.
     */
    private static final BlockPos NETHER_GROUND = new BlockPos(3, 31, 3);

    /** Phases the ground block at pos out of the level; returns the block it was. */
    private static BlockState phase(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // The phase-out must succeed, or the later restore checks would prove nothing.
        assertTrue(ShamblerPhasedBlockTracker.phaseOutBlock(level, pos, state, false));
        // After phasing, the position reads as air until something restores it.
        assertTrue(level.m_8055_(pos).m_60795_());
        return state;
    }

    @Test
    void bloodBlockRecordsAreCleanedEvery600Ticks() {
        try (Scene scene = Scene.start()) {
            ServerLevel nether = scene.server.m_129880_(Level.f_46429_);
            BloodBlockTracker.recordPlacement(scene.level, new BlockPos(1, Scene.GROUND, 0));
            BloodBlockTracker.recordPlacement(nether, new BlockPos(1, 32, 0));
            // After 599 ticks both records, overworld and nether, are still there.
            scene.tick(599);
            assertEquals(1, BloodBlockTracker.getRecordCount(Level.f_46428_));
            assertEquals(1, BloodBlockTracker.getRecordCount(Level.f_46429_));

            // The 600th tick sweeps both dimensions, not only the overworld.
            scene.tick(1);
            assertEquals(0, BloodBlockTracker.getRecordCount(Level.f_46428_));
            assertEquals(0, BloodBlockTracker.getRecordCount(Level.f_46429_));
        }
    }

    @Test
    void serverStoppedClearsTheBloodBlockAndPhasedBlockTrackers() {
        try (Scene scene = Scene.start()) {
            BlockPos blood = new BlockPos(2, Scene.GROUND, 0);
            // The block is placed with flag 3 before it is recorded, so the record points at a
            // real blood block.
            scene.level.m_7731_(blood, ModBlocks.BLOOD_BLOCK.get().m_49966_(), 3);
            BloodBlockTracker.recordPlacement(scene.level, blood);
            BlockState grass = phase(scene.level, GRASS);

            MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(scene.server));
            assertEquals(0, BloodBlockTracker.getRecordCount(Level.f_46428_));
            // After the stop event the tracker no longer holds GRASS, so it can be phased again.
            assertTrue(ShamblerPhasedBlockTracker.canPhaseBlock(scene.level, GRASS, grass), "no longer tracked");
            ShamblerPhasedBlockTracker.restoreAll(scene.level);
            // The record was dropped without restoring, so restoreAll finds nothing and the spot
            // stays air.
            assertTrue(scene.level.m_8055_(GRASS).m_60795_(), "nothing left to restore");
        }
    }

    @Test
    void unloadingTheOverworldResetsStateAndAnyUnloadRestoresPhasedBlocks() {
        try (Scene scene = Scene.start()) {
            ServerLevel nether = scene.server.m_129880_(Level.f_46429_);
            // Turns on test mode for the scene's player so the overworld reset has something to
            // clear.
            scene.run("/destructive_moon shambler_test on 16");
            // After this call, wasBloodMoonPurified reports true until the overworld unloads.
            BloodMoonTracker.clearBloodMoonMark();
            BlockState grass = phase(scene.level, GRASS);
            BlockState netherGround = phase(nether, NETHER_GROUND);

            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(nether));
            // Unloading the nether restores only the nether's phased block.
            assertEquals(netherGround, nether.m_8055_(NETHER_GROUND));
            assertTrue(GameEventHandler.isShamblerTestEnabled(scene.player), "only the overworld resets state");
            assertTrue(BloodMoonTracker.wasBloodMoonPurified());
            // The overworld's phased block is still air, so an unload restores only its own level.
            assertTrue(scene.level.m_8055_(GRASS).m_60795_());

            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(scene.level));
            // Unloading the overworld restores its block and also clears test mode and the
            // purified mark.
            assertEquals(grass, scene.level.m_8055_(GRASS));
            assertFalse(GameEventHandler.isShamblerTestEnabled(scene.player));
            assertFalse(BloodMoonTracker.wasBloodMoonPurified());
        }
    }

    @Test
    void changingDimensionRemovesTheShamblersBoundToThatPlayerInTheLevelLeft() {
        try (Scene scene = Scene.start()) {
            // A second player, so binding and removal can be told apart per player.
            ServerPlayer other = scene.server.addPlayer("Other", 20.5, Scene.GROUND, 0.5, GameType.SURVIVAL, 0);
            BloodShamblerEntity bound = scene.spawn(ModEntities.BLOOD_SHAMBLER.get(), 6.5, Scene.GROUND, 0.5, MobSpawnType.EVENT);
            BloodShamblerEntity others = scene.spawn(ModEntities.BLOOD_SHAMBLER.get(), 14.5, Scene.GROUND, 0.5, MobSpawnType.EVENT);
            bound.bindToPlayer(scene.player);
            others.bindToPlayer(other);

            scene.player.changeDimension(scene.server.m_129880_(Level.f_46429_), 0.5, 32, 0.5);
            // The shambler bound to the player who left is removed; the other player's shambler
            // stays.
            assertTrue(bound.m_213877_());
            assertFalse(others.m_213877_());
        }
    }
}
