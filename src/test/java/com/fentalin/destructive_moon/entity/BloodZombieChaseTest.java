/*
 * Checks how blood zombies chase players on a blood moon night compared with a plain one, with
 * shamblers switched off so that only the spawned zombies act. The tests cover which player a
 * zombie locks onto and whether it keeps that lock, walking beyond the normal follow range,
 * jumping when stuck, shoving ordinary monsters aside, and following a forced target through a
 * teleport. Most cases place the zombie 50 blocks from the scene's player, who stands near (0.5,
 * 0.5).
 */
package com.fentalin.destructive_moon.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.Scene;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Issue 5: persistent pursuit, keeping at it, and following a teleport. */
class BloodZombieChaseTest {
    private static final int G = Scene.GROUND;

    /** A blood moon night (or a plain one) without shamblers. */
    private static Scene night(boolean bloodMoon) {
        Scene scene = Scene.start();
        // Shamblers are off so that a summoned shambler cannot interfere with the zombies or with
        // the player's position.
        Config.BLOOD_SHAMBLER_ENABLED.set(false);
        scene.clearForecast();
        if (bloodMoon) {
            scene.schedule("blood_moon", 0);
        }
        // 18000 is midnight; with the forecast already cleared, night(false) gives a plain night
        // with no blood moon.
        scene.level.m_8615_(18000);
        return scene;
    }

    private static BloodZombieEntity zombie(Scene scene, double x, double z) {
        return scene.spawn(ModEntities.BLOOD_ZOMBIE.get(), x, G, z, MobSpawnType.COMMAND);
    }

    @Test
    void locksOntoTheNearestSurvivalPlayerWithin64AndKeepsIt() {
        try (Scene scene = night(true)) {
            // A creative and a spectator player stand closer to the zombie at 50.5 than the
            // scene's player does, yet they are passed over.
            scene.server.addPlayer("Builder", 40.5, G, 0.5, GameType.CREATIVE, 0);
            scene.server.addPlayer("Ghost", 41.5, G, 0.5, GameType.SPECTATOR, 0);
            BloodZombieEntity zombie = zombie(scene, 50.5, 0.5);
            scene.tick(5);
            assertSame(scene.player, zombie.m_5448_());
            // A survival player who shows up only 5 blocks from the zombie does not take over a
            // lock that is already set.
            scene.server.addPlayer("Other", 45.5, G, 0.5, GameType.SURVIVAL, 0);
            scene.tick(20);
            assertSame(scene.player, zombie.m_5448_());
        }
        try (Scene scene = night(true)) {
            Config.BLOOD_ZOMBIE_PERSISTENT_TRACKING.set(false);
            BloodZombieEntity zombie = zombie(scene, 50.5, 0.5);
            scene.tick(100);
            // With persistent tracking off, the player 50 blocks away is out of reach, so the
            // zombie has no target after 100 ticks.
            assertNull(zombie.m_5448_(), "vanilla targeting reaches 35 blocks");
            ServerPlayer other = scene.server.addPlayer("Other", 40.5, G, 0.5, GameType.SURVIVAL, 0);
            // The loop waits up to 200 ticks for normal targeting to pick up the player now 10
            // blocks away.
            for (int i = 0; i < 200 && zombie.m_5448_() == null; i++) {
                scene.tick(1);
            }
            assertSame(other, zombie.m_5448_());
        }
    }

    @Test
    void itWalksTowardALockedPlayerBeyondItsFollowRange() {
        try (Scene scene = night(true)) {
            BloodZombieEntity zombie = zombie(scene, 50.5, 0.5);
            scene.tick(100);
            assertSame(scene.player, zombie.m_5448_());
            // Starting 50 blocks away, the zombie has moved more than 5 blocks toward the locked
            // player.
            assertTrue(zombie.m_20270_(scene.player) < 45, "distance " + zombie.m_20270_(scene.player));
        }
    }

    @Test
    void aStuckZombieJumpsAfterTwoStillChecks() {
        try (Scene scene = night(true)) {
            // The player on a bedrock pillar; the zombie in a bedrock cell 4 blocks away, 2 blocks high.
            for (int y = G; y < G + 3; y++) {
                scene.level.m_46597_(new BlockPos(0, y, 0), Blocks.f_50752_.m_49966_());
            }
            scene.player.m_6021_(0.5, G + 3, 0.5);
            // The nine offsets wall in (4, G, 0) on all four sides at two heights and cover it
            // from above at G+2, so the zombie cannot walk anywhere.
            for (int[] d : new int[][] {{-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 1, 0}, {1, 1, 0}, {0, 1, -1}, {0, 1, 1}, {0, 2, 0}}) {
                scene.level.m_46597_(new BlockPos(4 + d[0], G + d[1], d[2]), Blocks.f_50752_.m_49966_());
            }
            BloodZombieEntity zombie = zombie(scene, 4.5, 0.5);
            int jumpedAt = -1;
            for (int tick = 1; tick <= 80 && jumpedAt < 0; tick++) {
                scene.tick(1);
                // jumpedAt is set again every tick and becomes non-negative only on the first tick
                // the zombie rises above the ground, which ends the loop.
                jumpedAt = zombie.m_20186_() > G + 0.01 ? tick : -1;
            }
            // A jump on tick 40 or earlier fails this check, so the zombie must stay still past
            // that point before it jumps.
            assertTrue(jumpedAt > 40, "jumped at tick " + jumpedAt);
        }
    }

    @Test
    void itPushesOrdinaryMonstersAsideEveryTwentyTicks() {
        try (Scene scene = night(true)) {
            BloodZombieEntity zombie = zombie(scene, 10.5, 0.5);
            Zombie other = scene.spawn(EntityType.f_20501_, 11.5, G, 0.5, MobSpawnType.COMMAND);
            BloodZombieEntity kin = zombie(scene, 10.5, 1.5);
            // Nobody walks, so only the push moves anyone.
            for (Zombie z : new Zombie[] {zombie, other, kin}) {
                // Setting the movement attribute to zero for all three zombies means any change in
                // position comes from the push.
                z.m_21051_(Attributes.f_22279_).m_22100_(0);
            }
            scene.tick(19);
            assertSame(scene.player, zombie.m_5448_());
            // After 19 ticks the zombie already has its target but the ordinary zombie has not
            // moved.
            assertEquals(11.5, other.m_20185_());
            scene.tick(2);
            // By tick 21 the ordinary zombie has been pushed more than 0.1 blocks further along
            // +X, away from the blood zombie at 10.5.
            assertTrue(other.m_20185_() > 11.6, "pushed away: " + other.m_20185_());
            // The second blood zombie, one block to the side, stays exactly at z=1.5.
            assertEquals(1.5, kin.m_20189_(), 1e-9, "blood zombies are not pushed");
        }
    }

    @Test
    void itFollowsAForcedTargetThroughATeleport() {
        try (Scene scene = night(true)) {
            BloodZombieEntity zombie = zombie(scene, 10.5, 0.5);
            // On a blood moon night, forceAggroOn returns true for the player.
            assertTrue(zombie.forceAggroOn(scene.player));
            scene.run("/tp 100.5 " + G + " 50.5");
            double distance = Math.hypot(zombie.m_20185_() - 100.5, zombie.m_20189_() - 50.5);
            // The zombie arrives 1.5 to 3.5 blocks from the teleport destination right after the
            // command, with no tick in between.
            assertTrue(distance >= 1.5 && distance <= 3.5, "distance " + distance);
            assertEquals(G, zombie.m_20186_(), "standing on the ground");
            scene.tick(20);
            assertSame(scene.player, zombie.m_5448_());
        }
        try (Scene scene = night(false)) {
            BloodZombieEntity zombie = zombie(scene, 10.5, 0.5);
            // On a plain night the return value is ignored; the check that follows shows the
            // zombie does not follow the teleport and stays at x=10.5.
            zombie.forceAggroOn(scene.player);
            scene.run("/tp 100.5 " + G + " 50.5");
            assertEquals(10.5, zombie.m_20185_());
        }
    }
}
