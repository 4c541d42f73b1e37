/*
 * Tests blood zombie terrain behaviour in a Scene world: each test builds stone shapes with fill
 * or box, spawns zombies with zombie(), then ticks the world one tick at a time and checks block
 * states, crackProgress entries and which goals the goal selector is running. moon() gives a scene
 * with a blood moon scheduled at 0 and the Blood Shambler config off, while the no-moon case uses
 * Scene.start() with clearForecast alone. Every scene is opened in try-with-resources, so it is
 * closed when its block ends, also on a failed assertion. tickUntil and the hand-written loops
 * stop early once their condition holds, so tick counts are upper bounds.
 */
package com.fentalin.destructive_moon.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.block.ModBlocks;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;
import com.fentalin.destructive_moon.entity.ModEntities;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonBreakBlockGoal;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonBuildGoal;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonLadderClimbGoal;
import com.fentalin.destructive_moon.util.BloodBlockTracker;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.Test;

/** Blood zombies digging, pillaring, bridging and climbing toward the player during a blood moon. */
class TerrainGoalsTest {
    static final Block STONE = Blocks.f_50069_;
    static final Block AIR = Blocks.f_50016_;

    /** A server with a blood moon tonight and no Blood Shambler joining the scene. */
    static Scene moon() {
        Scene s = Scene.start();
        Config.BLOOD_SHAMBLER_ENABLED.set(false);
        // The forecast is cleared before the blood moon is scheduled; the no-moon test calls
        // clearForecast without scheduling to get a night with nothing queued.
        s.clearForecast();
        s.schedule("blood_moon", 0);
        return s;
    }

    /**
     * Sets every position in the inclusive box to block.m_49966_(); corners must go low to high,
     * or a loop runs zero times and nothing changes. E.g. fill(s, -1, 64, -1, 1, 65, 1, AIR)
     * covers 3x2x3 = 18 positions.
     */
    static void fill(Scene s, int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    s.level.m_46597_(new BlockPos(x, y, z), block.m_49966_());
                }
            }
        }
    }

    /** A closed 5x5x3 box around the player (inside 3x3x2 from y 64, roof at y 66). */
    static void box(Scene s, Block block) {
        fill(s, -2, 64, -2, 2, 66, 2, block);
        // Must come after the solid fill, or the inside would be filled again; the walls left are
        // the ring at x or z of ±2 for y 64 to 66, with the roof at y 66.
        fill(s, -1, 64, -1, 1, 65, 1, AIR);
    }

    static BloodZombieEntity zombie(Scene s, double x, double y, double z) {
        return s.spawn(ModEntities.BLOOD_ZOMBIE.get(), x, y, z, MobSpawnType.COMMAND);
    }

    /**
     * True when any entry passes m_7620_() and wraps a goal of the given class; isInstance lets
     * subclasses count too.
     */
    static boolean running(Mob mob, Class<?> goal) {
        return mob.goalSelector().m_148105_().stream().anyMatch(w -> w.m_7620_() && goal.isInstance(w.m_26015_()));
    }

    static boolean terrainWork(Mob mob) {
        return running(mob, BloodMoonBreakBlockGoal.class) || running(mob, BloodMoonBuildGoal.class)
                || running(mob, BloodMoonLadderClimbGoal.class);
    }

    static boolean air(Scene s, int x, int y, int z) {
        return s.level.m_8055_(new BlockPos(x, y, z)).m_60795_();
    }

    /** Ticks until the condition holds, at most the given ticks; whether it held. */
    static boolean tickUntil(Scene s, int ticks, BooleanSupplier done) {
        // The condition is checked before each tick, so one already true costs no ticks, and it is
        // evaluated once more for the return value.
        for (int t = 0; t < ticks && !done.getAsBoolean(); t++) {
            s.tick(1);
        }
        return done.getAsBoolean();
    }

    @Test
    void breaksAClosedDoorStageByStageInItsHardnessTimeAndWalksThrough() {
        try (Scene s = moon()) {
            box(s, STONE);
            BlockPos door = new BlockPos(0, 64, 2);
            var lower = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
            s.level.m_46597_(door, lower);
            // Both halves are set directly; after the loop the test asserts that breaking the
            // lower half also leaves this upper one as air.
            s.level.m_46597_(door.m_7494_(), lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
            BloodZombieEntity z = zombie(s, 0.5, 64, 4.5);
            Set<Integer> stages = new TreeSet<>();
            int first = -1;
            int broken = -1;
            // Ends after at most 150 ticks or as soon as z.m_20189_() is no longer above 1.5,
            // which the last assertion requires.
            for (int t = 0; t < 150 && z.m_20189_() > 1.5; t++) {
                s.tick(1);
                Integer stage = s.level.crackProgress.get(door);
                // stages.add runs before the first < 0 check, so new stages are still collected
                // after first is set; first keeps the tick of the earliest stage seen.
                if (stage != null && stages.add(stage) && first < 0) {
                    first = t;
                }
                if (broken < 0 && air(s, 0, 64, 2)) {
                    broken = t;
                }
            }
            // All ten stages must appear, none skipped, within the 40 ticks the break takes.
            assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), stages);
            // Oak door hardness 3: 3 * 40 / 3 = 40 ticks of progress, the first one showing stage 0.
            assertEquals(39, broken - first);
            assertTrue(air(s, 0, 65, 2), "the upper half goes with the lower one");
            // The door's entry must be gone once it breaks, leaving no crack behind.
            assertTrue(s.level.crackProgress.isEmpty());
            assertTrue(z.m_20189_() < 1.5, "walked through the doorway");
        }
    }

    @Test
    void digsThroughAWallTheFloorAndTheCeiling() {
        try (Scene s = moon()) {
            box(s, STONE);
            BloodZombieEntity z = zombie(s, 0.5, 64, 4.5);
            assertTrue(tickUntil(s, 200, () -> z.m_20189_() < 1.5), "got into the box");
            // The hole may be at x -1, 0 or 1 in the south wall, but both y 64 and 65 must be open
            // there: a two-high gap.
            assertTrue(IntStream.rangeClosed(-1, 1).anyMatch(x -> air(s, x, 64, 2) && air(s, x, 65, 2)), "through a hole");
        }
        try (Scene s = moon()) {
            box(s, STONE);
            // Spawned on the roof right above the inside, so the only way down is through (0, 66,
            // 0).
            BloodZombieEntity z = zombie(s, 0.5, 67, 0.5);
            assertTrue(tickUntil(s, 100, () -> z.m_20186_() < 65 && z.m_20096_()), "dropped to the player");
            assertTrue(air(s, 0, 66, 0));
        }
        try (Scene s = moon()) {
            box(s, STONE);
            // Player moved onto the roof with the zombie inside, so the roof block has to go from
            // below; the hit is read as m_21223_() dropping below 20.
            s.player.m_6021_(0.5, 67, 0.5);
            BloodZombieEntity z = zombie(s, 0.5, 64, 0.5);
            assertTrue(tickUntil(s, 100, () -> air(s, 0, 66, 0)), "broke the ceiling");
            assertTrue(tickUntil(s, 100, () -> s.player.m_21223_() < 20), "then reached the player");
        }
    }

    @Test
    void leavesBedrockAloneAndBreaksNothingWithTheConfigOffOrWithoutABloodMoon() {
        try (Scene s = moon()) {
            // With this block for the box no crack may start within 100 ticks.
            box(s, Blocks.f_50752_);
            zombie(s, 0.5, 64, 4.5);
            assertFalse(tickUntil(s, 100, () -> !s.level.crackProgress.isEmpty()));
        }
        try (Scene s = moon()) {
            // Set before the box and zombie exist; neither a crack nor a running break goal may
            // appear over 100 ticks.
            Config.BLOOD_ZOMBIE_BLOCK_BREAKING.set(false);
            box(s, STONE);
            BloodZombieEntity z = zombie(s, 0.5, 64, 4.5);
            assertFalse(tickUntil(s, 100, () -> !s.level.crackProgress.isEmpty() || running(z, BloodMoonBreakBlockGoal.class)));
        }
        try (Scene s = Scene.start()) {
            s.clearForecast();
            box(s, STONE);
            // A 3x4x3 pit east of the box, x 3 to 5 and y 60 to 63, for the builder, which starts
            // at its bottom.
            fill(s, 3, 60, -1, 5, 63, 1, AIR);
            BloodZombieEntity digger = zombie(s, 0.5, 64, 4.5);
            BloodZombieEntity builder = zombie(s, 3.5, 60, 0.5);
            BloodZombieEntity climber = ladderScene(s);
            // Both get the player as target so only the moon is absent; the climber already has
            // its path from ladderScene.
            digger.m_6710_(s.player);
            builder.m_6710_(s.player);
            boolean onLadderWithAPath = false;
            for (int t = 0; t < 100; t++) {
                // Checked before each tick and OR-ed in, so a single tick on the ladder with a
                // path is enough to prove the climber's setup was live while its goal stayed off.
                onLadderWithAPath |= climber.m_6147_() && climber.m_21573_().m_26572_();
                s.tick(1);
                assertFalse(terrainWork(digger) || terrainWork(builder) || terrainWork(climber));
            }
            assertTrue(onLadderWithAPath, "all but the moon was there for the ladder goal");
            assertTrue(s.level.crackProgress.isEmpty() && !air(s, 0, 64, 2));
        }
    }

    @Test
    void pillarsUpOutOfAPitWithFreshBloodBlocks() {
        try (Scene s = moon()) {
            // A 3x4x3 pit under the zombie, x and z -1 to 1, y 60 to 63; the player stands just
            // east of its rim at y 64.
            fill(s, -1, 60, -1, 1, 63, 1, AIR);
            s.player.m_6021_(2.5, 64, 0.5);
            BloodZombieEntity z = zombie(s, 0.5, 60, 0.5);
            assertTrue(tickUntil(s, 150, () -> z.m_20186_() >= 64 && z.m_20096_()), "climbed out");
            // Each level climbed, y 60 to 63 at the pit centre, must hold a fresh blood block:
            // four in all.
            for (int y = 60; y <= 63; y++) {
                BlockPos pos = new BlockPos(0, y, 0);
                assertTrue(s.level.m_8055_(pos).m_60713_(ModBlocks.BLOOD_BLOCK.get()));
                assertTrue(BloodBlockTracker.isFreshBloodBlock(s.level, pos));
            }
            assertTrue(tickUntil(s, 100, () -> s.player.m_21223_() < 20), "hits the player");
        }
    }

    @Test
    void bridgesAMoatWithBloodBlocksAndWalksOverThem() {
        try (Scene s = moon()) {
            fill(s, -4, 61, -4, 4, 63, 4, AIR);
            // Restores a 3x3 island in the middle of the 9x9 moat of air from y 61 to 63; the
            // zombie starts outside the moat at z 5.5.
            fill(s, -1, 61, -1, 1, 63, 1, STONE);
            BloodZombieEntity z = zombie(s, 0.5, 64, 5.5);
            assertTrue(tickUntil(s, 250, () -> z.m_20189_() < 1.9), "crossed onto the island");
            // Still exactly at 64: it walked over the bridge instead of dropping into the moat.
            assertEquals(64, z.m_20186_(), 1.0E-6);
            for (int zz = 2; zz <= 4; zz++) {
                // row copies zz because the lambda may only capture an effectively final variable.
                int row = zz;
                assertTrue(IntStream.rangeClosed(-1, 1).anyMatch(x ->
                        s.level.m_8055_(new BlockPos(x, 63, row)).m_60713_(ModBlocks.BLOOD_BLOCK.get())), "bridge at z " + zz);
            }
        }
    }

    /** A stone tower (top at y 67) with a ladder column on its south face; a zombie at its foot told to go up. */
    static BloodZombieEntity ladderScene(Scene s) {
        // Tower x -12 to -8, y 64 to 67, z -6 to 0; the ladders stand at x -10, z 1 against its
        // south face for every y from 64 to 67.
        fill(s, -12, 64, -6, -8, 67, 0, STONE);
        for (int y = 64; y <= 67; y++) {
            s.level.m_46597_(new BlockPos(-10, y, 1), Blocks.f_50155_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH));
        }
        BloodZombieEntity z = zombie(s, -9.5, 64, 1.5);
        // The navigation target at y 68 is one above the tower's top layer at 67.
        z.m_21573_().m_26519_(-9.5, 68, -2.5, 1.0);
        return z;
    }

    @Test
    void climbsALadderColumnWithTheLadderGoal() {
        try (Scene s = moon()) {
            s.player.m_6021_(100.5, 64, 0.5);
            BloodZombieEntity z = ladderScene(s);
            boolean climbedWithGoal = false;
            for (int t = 0; t < 100 && !(z.m_20186_() >= 68 && z.m_20096_()); t++) {
                double y = z.m_20186_();
                s.tick(1);
                // A tick counts only if the height rose during it and the ladder goal runs right
                // after, so rising by any other means does not pass.
                climbedWithGoal |= z.m_20186_() > y && running(z, BloodMoonLadderClimbGoal.class);
            }
            assertTrue(climbedWithGoal);
            assertEquals(68, z.m_20186_(), 1.0E-6, "on top of the tower");
        }
    }

    @Test
    void followsAPathThatTurnsDownMidClimbToTheLadderFootAndOff() {
        try (Scene s = moon()) {
            s.player.m_6021_(100.5, 64, 0.5);
            // A shaft walls the ladder in above its two-high opening at the foot: the only way down is the ladder.
            fill(s, -11, 65, 1, -9, 67, 2, STONE);
            // Clears (-10, 65, 2) in front of the ladder; with y 64 left unfilled there, this
            // makes the two-high opening at the foot.
            fill(s, -10, 65, 2, -10, 65, 2, AIR);
            // Runs after the shaft fill, so its ladders overwrite the stone at x -10, z 1 and the
            // column stays climbable.
            BloodZombieEntity z = ladderScene(s);
            assertTrue(tickUntil(s, 60, () -> z.m_20186_() > 66 && running(z, BloodMoonLadderClimbGoal.class)));
            // Issued once the zombie is above 66 on the ladder, so the new path, south of the foot
            // at y 64, turns down mid-climb.
            z.m_21573_().m_26519_(-9.5, 64, 4.5, 1.0);
            assertTrue(tickUntil(s, 100, () -> z.m_20189_() > 3.5), "off the ladder foot, y " + z.m_20186_());
            assertEquals(64, z.m_20186_(), 1.0E-6);
        }
    }
}
