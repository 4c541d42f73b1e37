/*
 * Checks the life of the blood block: it can be placed only under a blood moon, a scheduled check
 * turns it to air once the moon has gone, and BloodBlockTracker records when each block was
 * placed. The tests reuse TerrainGoalsTest helpers, with moon() giving a session under a blood
 * moon. Placing goes through useItemOn against PLACED.m_7495_(), and blood() then reads PLACED.
 * The last test keeps a zombie beside a recorded wall. Fresh blocks survive 299 ticks and some go
 * soon after. The tracker's count then drops as blocks vanish, and again as records pass 600
 * ticks.
 */
package com.fentalin.destructive_moon.terrain;

import static com.fentalin.destructive_moon.terrain.TerrainGoalsTest.air;
import static com.fentalin.destructive_moon.terrain.TerrainGoalsTest.box;
import static com.fentalin.destructive_moon.terrain.TerrainGoalsTest.moon;
import static com.fentalin.destructive_moon.terrain.TerrainGoalsTest.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.block.ModBlocks;
import com.fentalin.destructive_moon.util.BloodBlockTracker;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The blood block: placed only under a blood moon, gone after it, and the tracker of fresh ones. */
class BloodBlockTest {
    private static final BlockPos PLACED = new BlockPos(3, 64, 0);

    private static boolean blood(Scene s, BlockPos pos) {
        return s.level.m_8055_(pos).m_60713_(ModBlocks.BLOOD_BLOCK.get());
    }

    private static InteractionResult place(Scene s) {
        return s.player.useItemOn(InteractionHand.MAIN_HAND, PLACED.m_7495_());
    }

    @Test
    void isPlacedOnlyDuringABloodMoonAndTellsSoInItsTooltip() {
        try (Scene s = Scene.start()) {
            s.clearForecast();
            ItemStack stack = new ItemStack(ModBlocks.BLOOD_BLOCK_ITEM.get(), 2);
            s.player.m_21008_(InteractionHand.MAIN_HAND, stack);
            // With an empty forecast the placement fails, the stack of 2 is untouched and the
            // single refusal goes to the action bar.
            assertEquals(InteractionResult.FAIL, place(s));
            assertTrue(air(s, 3, 64, 0));
            assertEquals(2, stack.m_41613_());
            assertEquals(List.of("Blood Blocks can only be placed during a Blood Moon"), s.messages());
            assertTrue(s.player.messages.get(0).actionBar());

            // Scheduling offset 0 at the start time is enough for the same click to place the
            // block and use one item.
            s.schedule("blood_moon", 0);
            assertEquals(InteractionResult.SUCCESS, place(s));
            assertTrue(blood(s, PLACED));
            assertEquals(1, stack.m_41613_());

            List<Component> tooltip = new ArrayList<>();
            stack.m_41720_().m_7373_(stack, s.level, tooltip, TooltipFlag.f_256752_);
            // The first tooltip line must carry the explanation.
            assertEquals("Only exists under a Blood Moon; dissolves once the moon sets", tooltip.get(0).getString());
        }
    }

    @Test
    void staysWhileTheMoonLastsAndDissolvesOnItsNextCheckAfterwards() {
        try (Scene s = moon()) {
            s.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.BLOOD_BLOCK_ITEM.get()));
            place(s);
            // 250 ticks cover two 100-tick re-arms, so the block must still stand with a check
            // pending.
            s.tick(250);
            assertTrue(blood(s, PLACED));
            assertTrue(s.level.hasScheduledTick(PLACED, ModBlocks.BLOOD_BLOCK.get()), "re-armed every 100 ticks");

            s.clearForecast();
            // Clearing the forecast ends the moon. Within the next 100 ticks the pending check
            // turns the block to air, plays the sound and adds 10 particles.
            s.tick(100);
            assertTrue(air(s, 3, 64, 0));
            assertTrue(s.level.sounds.contains(SoundEvents.f_11937_.name()));
            assertEquals(10, s.level.particles.get(ParticleTypes.f_123762_.name()));

            // Blood blocks that never got their check scheduled go on a random tick (3 in 4096 a tick each).
            List<BlockPos> unchecked = new ArrayList<>();
            // The 200 blocks are written straight into changedBlocks, skipping placement, so none
            // of them gets a check scheduled.
            for (int x = 0; x < 200; x++) {
                unchecked.add(new BlockPos(x, 70, 5));
                s.level.changedBlocks().put(unchecked.get(x), ModBlocks.BLOOD_BLOCK.get().m_49966_());
            }
            // 200 blocks at 3 in 4096 per tick each give about 0.15 expected hits a tick, or
            // roughly 146 over 1000 ticks, so at least one removal is all but certain.
            assertTrue(tickUntil(s, 1000, () -> unchecked.stream().anyMatch(p -> !blood(s, p))));
            // Removal by a random tick must not schedule a check on the blocks that remain.
            assertFalse(unchecked.stream().anyMatch(p -> s.level.hasScheduledTick(p, ModBlocks.BLOOD_BLOCK.get())));
        }
    }

    @Test
    void freshBloodIsSparedForThreeHundredTicksAndOldRecordsAreCleanedUp() {
        try (Scene s = moon()) {
            box(s, Blocks.f_50752_);
            List<BlockPos> wall = new ArrayList<>();
            // A wall 5 wide and 2 high, 10 blocks, each recorded at the same moment so they all
            // age together.
            for (int x = -2; x <= 2; x++) {
                for (int y = 64; y <= 65; y++) {
                    BlockPos pos = new BlockPos(x, y, 2);
                    s.level.m_46597_(pos, ModBlocks.BLOOD_BLOCK.get().m_49966_());
                    BloodBlockTracker.recordPlacement(s.level, pos);
                    wall.add(pos);
                }
            }
            var dimension = s.level.m_46472_();
            var zombie = TerrainGoalsTest.zombie(s, 0.5, 64, 4.5);
            // 299 ticks is one short of the 300-tick grace period.
            s.tick(299);
            assertTrue(wall.stream().allMatch(p -> blood(s, p)), "fresh blood is never broken");
            assertTrue(tickUntil(s, 150, () -> !wall.stream().allMatch(p -> blood(s, p))), "old blood is");
            // Discarding the zombie stops further breaking, so the number of blocks left stays
            // fixed from here.
            zombie.m_146870_();
            int left = (int) wall.stream().filter(p -> blood(s, p)).count();
            // The number of records must equal the number of blocks still standing.
            assertEquals(left, BloodBlockTracker.getRecordCount(dimension), "a broken block's record goes with it");

            BlockPos removed = wall.stream().filter(p -> blood(s, p)).findFirst().orElseThrow();
            // Removing a block directly leaves its record behind until a cleanup runs.
            s.level.m_7471_(removed, false);
            // Ticks up to 599 as the level reads it, so the next tick is the 600th.
            s.tick(599 - (int) s.level.m_46467_());
            assertEquals(left, BloodBlockTracker.getRecordCount(dimension));
            s.tick(1);
            // At tick 600 only the record of the removed block goes. Standing blocks keep theirs,
            // even though they are now 600 ticks old.
            assertEquals(left - 1, BloodBlockTracker.getRecordCount(dimension), "at tick 600: gone blocks only");
            // A standing block recorded at the start reads 600 ticks placed at tick 600.
            assertEquals(600, BloodBlockTracker.getPlacedDuration(s.level, wall.stream().filter(p -> blood(s, p)).findFirst().orElseThrow()));
            s.tick(600);
            // By tick 1200 every record is older than 600 and is dropped, standing blocks
            // included.
            assertEquals(0, BloodBlockTracker.getRecordCount(dimension), "at tick 1200: older than 600");
        }
    }
}
