/*
 * Checks when blood zombies feed the blood moon gaze effect on a player, using the Scene harness
 * and the scene's own player, whom the tests treat as standing near (0.5, 0.5). bloodMoonNight
 * sets up a blood moon night and turns shamblers off, so only the zombies built by zombie() can
 * look at anyone. Those zombies have every AI goal cleared and get a fixed yaw and target, so only
 * the test decides where each one looks. The tests advance the clock in 20-tick steps and then
 * read the effect's duration and amplifier, the side effects, the chat messages and the
 * advancement trigger.
 */
package com.fentalin.destructive_moon.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.advancement.ModCriteriaTriggers;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;
import com.fentalin.destructive_moon.entity.ModEntities;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Issue 7, job "the gaze": blood zombies that target, face and see a player feed the effect during a blood moon. */
class BloodMoonGazeTrackerTest {
    /**
     * Chat line counted by discovered(); each blood moon should send it to a watched player only
     * once.
     */
    private static final String DISCOVERED = "The Blood Moon has noticed you...";

    /** Night of a blood moon on the current day, without its shamblers: only the test's zombies act. */
    private static void bloodMoonNight(Scene scene) {
        // The config switch is set before any tick runs, so no shambler is summoned and the blood
        // moon tick cannot move or target anything near the player.
        Config.BLOOD_SHAMBLER_ENABLED.set(false);
        // The forecast is cleared before scheduling, so the only event left is the blood moon on
        // offset 0.
        scene.clearForecast();
        scene.schedule("blood_moon", 0);
        // With the well-known 24000-tick day and 18000 as midnight, day 3 gives 72000 + 18000 =
        // 90000, which is midnight of the day the blood moon is scheduled for.
        scene.level.m_8615_(scene.forecast().getCurrentDay() * 24000 + 18000);
    }

    /** A blood zombie at (x, z) with the given yaw and target; its AI goals are dropped so only the test turns it. */
    private static BloodZombieEntity zombie(Scene scene, double x, double z, float yaw, LivingEntity target) {
        BloodZombieEntity zombie = scene.spawn(ModEntities.BLOOD_ZOMBIE.get(), x, Scene.GROUND, z, MobSpawnType.COMMAND);
        // Both goal sets are emptied so the zombie neither walks nor turns; the yaw set below
        // stays as given for the whole test.
        zombie.goalSelector().m_148105_().clear();
        zombie.targetSelector().m_148105_().clear();
        zombie.m_6710_(target);
        zombie.m_146922_(yaw);
        return zombie;
    }

    private static MobEffectInstance gaze(ServerPlayer player) {
        return player.m_21124_(ModMobEffects.BLOOD_MOON_GAZE.get());
    }

    private static long discovered(Scene scene) {
        // Counts exact matches only, so a repeat of the message shows up as a count of 2 rather
        // than being merged.
        return scene.messages().stream().filter(DISCOVERED::equals).count();
    }

    @Test
    void aWatchedPlayerIsDiscoveredOncePerBloodMoonAndGainsFortyTicksEachSecond() {
        try (Scene scene = Scene.start()) {
            bloodMoonNight(scene);
            zombie(scene, 0.5, 10.5, 180, scene.player); // facing -Z, toward the player
            scene.tick(20);
            // The first check gives a 60-tick duration at amplifier 0, along with the two side
            // effects asserted next.
            assertEquals(60, gaze(scene.player).m_19557_());
            assertEquals(0, gaze(scene.player).m_19564_());
            assertEquals(40, scene.player.m_21124_(MobEffects.f_19604_).m_19557_());
            assertEquals(20, scene.player.m_21124_(MobEffects.f_19597_).m_19557_());
            assertEquals(4, scene.player.m_21124_(MobEffects.f_19597_).m_19564_());
            assertEquals(1, discovered(scene));
            scene.tick(20);
            // 60 minus the 20 ticks that elapsed plus another 40 gives 80, a net gain of 20 per
            // second while the zombie keeps watching.
            assertEquals(80, gaze(scene.player).m_19557_());
            // Still 1 after the second check, because the discovery message goes out only on the
            // first check of a blood moon.
            assertEquals(1, discovered(scene));

            // Scheduling offset 1 and moving the time to midnight of day 1 (24000 + 18000) makes
            // this a separate blood moon, so the message is sent again.
            scene.schedule("blood_moon", 1); // the next night is a new blood moon
            scene.level.m_8615_(24000 + 18000);
            scene.tick(20);
            assertEquals(2, discovered(scene));
        }
    }

    @Test
    void reachingThirtySixHundredTicksTurnsLevelTwoAndFiresGazeAbyssOnce() {
        try (Scene scene = Scene.start()) {
            AtomicInteger fired = new AtomicInteger();
            // The listener counts each time GAZE_ABYSS fires for this player; the null first
            // argument plays no part in the count.
            ModCriteriaTriggers.GAZE_ABYSS.m_6467_(scene.player, new CriterionTrigger.Listener<>(null, p -> fired.incrementAndGet()));
            bloodMoonNight(scene);
            // Starts the effect 10 ticks below 3600, so a single gaze check pushes it over the
            // threshold.
            scene.player.m_7292_(BloodMoonGazeEffectTest.gaze(3590, 0));
            zombie(scene, 0.5, 10.5, 180, scene.player);
            // 3590 minus 20 elapsed ticks leaves 3570; adding 40 gives 3610, which crosses 3600
            // and raises the amplifier to 1.
            scene.tick(20); // 3570 left at the check, plus 40
            assertEquals(3610, gaze(scene.player).m_19557_());
            assertEquals(1, gaze(scene.player).m_19564_());
            assertEquals(1, fired.get());
            scene.tick(20);
            assertEquals(3630, gaze(scene.player).m_19557_());
            // The second check keeps the effect at level two without firing again: the trigger
            // fires only on the crossing.
            assertEquals(1, fired.get());
        }
    }

    /** Two watched seconds with the zombie, then it is removed. */
    private static void addsNothing(Scene scene, BloodZombieEntity zombie, ServerPlayer other) {
        // 40 ticks cover two gaze checks, so a single late check cannot make the nulls below pass
        // by chance.
        scene.tick(40);
        assertNull(gaze(scene.player));
        assertNull(gaze(other));
        // The zombie is removed so it cannot feed the gaze in the next case, which adds its own
        // zombie.
        zombie.m_146870_();
    }

    @Test
    void noBloodMoonOrAZombieBehindTargetingAnotherOutOfRangeBehindAWallOrSwitchedOffAddsNothing() {
        try (Scene scene = Scene.start()) {
            bloodMoonNight(scene);
            // The second player stands at z=20.5, behind a zombie at z=10.5 that faces -Z toward
            // the scene's player. A zombie that faces the player but targets this one must give
            // the gaze to neither of them.
            ServerPlayer other = scene.server.addPlayer("Other", 0.5, Scene.GROUND, 20.5, GameType.SURVIVAL, 0);
            // Clearing the forecast undoes the blood moon from bloodMoonNight while keeping the
            // night time, so the first case checks a zombie that does watch the player but with no
            // blood moon.
            scene.clearForecast(); // a plain night first
            addsNothing(scene, zombie(scene, 0.5, 10.5, 180, scene.player), other);
            // From here on the blood moon is back, so each later case fails for its own reason
            // only.
            scene.schedule("blood_moon", 0);
            addsNothing(scene, zombie(scene, 0.5, 10.5, 0, scene.player), other); // faces away
            addsNothing(scene, zombie(scene, 0.5, 10.5, 180, other), other); // faces the player, hunts the one behind
            // 70.5 - 0.5 = 70 blocks away, beyond the 64-block reach.
            addsNothing(scene, zombie(scene, 0.5, 70.5, 180, scene.player), other); // beyond 64 blocks
            // The block is placed at x=5 and one block above the ground, between the zombie at
            // x=10.5 facing -X and the player at x=0.5.
            scene.level.m_46597_(new BlockPos(5, Scene.GROUND + 1, 0), Blocks.f_50069_.m_49966_());
            addsNothing(scene, zombie(scene, 10.5, 0.5, 90, scene.player), other); // facing -X, the stone between
            Config.BLOOD_MOON_ZOMBIE_GAZE_ENABLED.set(false);
            addsNothing(scene, zombie(scene, 0.5, 10.5, 180, scene.player), other);

            // Turning the gaze back on with the same setup as the first test gives 60 again, which
            // shows the earlier nulls came from each case's condition and not from a broken scene.
            Config.BLOOD_MOON_ZOMBIE_GAZE_ENABLED.set(true);
            zombie(scene, 0.5, 10.5, 180, scene.player);
            scene.tick(20);
            assertEquals(60, gaze(scene.player).m_19557_());
        }
    }
}
