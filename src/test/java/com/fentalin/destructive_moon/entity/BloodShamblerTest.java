/*
 * Exercises the blood shambler through the Scene harness, from its summoning at the start of a
 * blood moon to its death. The helpers build a night scene with natural spawning off, or a blood
 * moon scene. summoned() relies on the first tick of a blood moon summoning exactly one shambler
 * for the scene's single survival player, then moves it to a chosen spot. The tests cover rolled
 * stats and their save round trip, shield absorption and its stun, owner binding and the boss bar,
 * and team glow and removal. They also cover teleport windups, wall phasing and its restoration,
 * the swing interval, the emergency skill, zombie conversion on death and following a /tp. Each
 * scene runs in try-with-resources so it is closed after the asserts; one door case reads the
 * level again after closing.
 */
package com.fentalin.destructive_moon.entity;

import static com.fentalin.destructive_moon.Scene.GROUND;
import static org.junit.jupiter.api.Assertions.*;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.block.ModBlocks;
import com.fentalin.destructive_moon.util.ShamblerPhasedBlockTracker;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.Test;

class BloodShamblerTest {
    /** A scene at night (no sun burning) without natural spawns. */
    private static Scene night() {
        Scene scene = Scene.start();
        // 18000 is midnight, so the shambler and the zombies are not burned by the sun during the
        // test.
        scene.level.m_8615_(18000);
        // With mob spawning off, only entities spawned by the test exist, so the checks on the
        // nearest zombie and on shambler counts see nothing else.
        scene.server.setMobSpawning(false);
        return scene;
    }

    /** A night scene whose blood moon starts on the next server tick. */
    private static Scene bloodMoon() {
        Scene scene = night();
        // The forecast is cleared first so that the blood moon scheduled on offset 0 is the only
        // event; it starts on the next tick.
        scene.clearForecast();
        scene.schedule("blood_moon", 0);
        return scene;
    }

    private static List<BloodShamblerEntity> shamblers(Scene scene) {
        // Excludes entities flagged by m_213877_, the same check the tests use to see that a
        // shambler is gone, so a removed shambler still in the entity list is not counted.
        return scene.level.entities().stream().filter(e -> e instanceof BloodShamblerEntity && !e.m_213877_())
                .map(e -> (BloodShamblerEntity) e).toList();
    }

    /** The player's summoned shambler, put at the position. */
    private static BloodShamblerEntity summoned(Scene scene, double x, double z) {
        // One tick lets the blood moon start summon. get(0) expects that exactly one shambler
        // exists, as for the scene's single survival player, and throws if none was summoned.
        scene.tick(1);
        BloodShamblerEntity shambler = shamblers(scene).get(0);
        shambler.m_6021_(x, GROUND, z);
        return shambler;
    }

    private static double horizontal(Entity a, double x, double z) {
        // Ignores height. For example, an entity at x=8.5, z=0.5 measured from (0.5, 0.5) gives 8.
        return Math.hypot(a.m_20185_() - x, a.m_20189_() - z);
    }

    /** Gives the player 1000 health, so a long fight does not end in the owner's death. */
    private static void tough(ServerPlayer player) {
        // The attribute is raised before the current value is set, so the 1000 fits under the new
        // maximum.
        player.m_21051_(Attributes.f_22276_).m_22100_(1000);
        player.m_21153_(1000);
    }

    private static CompoundTag saved(Entity entity) {
        return entity.m_20240_(new CompoundTag());
    }

    private static void fill(Scene scene, Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        // All three bounds are inclusive. For example, -3..3 by GROUND..GROUND+2 by -3..3 sets 7 *
        // 3 * 7 = 147 blocks.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    scene.level.m_46597_(new BlockPos(x, y, z), block.m_49966_());
                }
            }
        }
    }

    @Test
    void bloodMoonStartSummonsOneBoundShamblerPerSurvivalPlayer() {
        try (Scene scene = bloodMoon()) {
            // The creative and spectator players stand 60 blocks away on either side and must get
            // no shambler: only survival players are served.
            scene.server.addPlayer("Creative", 60.5, GROUND, 0.5, GameType.CREATIVE, 0);
            scene.server.addPlayer("Spectator", -60.5, GROUND, 0.5, GameType.SPECTATOR, 0);
            scene.tick(1);
            List<BloodShamblerEntity> all = shamblers(scene);
            assertEquals(1, all.size());
            BloodShamblerEntity shambler = all.get(0);
            assertTrue(shambler.isBoundTo(scene.player) && shambler.isBloodMoonSummoned());
            assertSame(scene.player, shambler.m_5448_());
            double distance = horizontal(shambler, 0.5, 0.5);
            // The shambler appears in a ring around the owner at (0.5, 0.5), between 5.2 and 10.8
            // blocks away horizontally, on the ground.
            assertTrue(distance > 5.2 && distance < 10.8, "distance " + distance);
            assertEquals(GROUND, shambler.m_20186_());
            shambler.m_146870_();
            // After the summoned shambler is removed, 40 more ticks of the same blood moon bring
            // no replacement.
            scene.tick(40);
            assertTrue(shamblers(scene).isEmpty(), "one per player per blood moon");
        }
        try (Scene scene = bloodMoon()) {
            // The switch is turned off after the scene exists but before its first tick, and that
            // is enough to stop the summon.
            Config.BLOOD_SHAMBLER_ENABLED.set(false);
            scene.tick(20);
            assertTrue(shamblers(scene).isEmpty());
        }
    }

    @Test
    void statsAreRolledOnceAndAllSavedValuesComeBack() {
        try (Scene scene = night()) {
            BloodShamblerEntity shambler = scene.spawn(ModEntities.BLOOD_SHAMBLER.get(), 5.5, GROUND, 0.5, MobSpawnType.COMMAND);
            float max = shambler.m_21233_();
            assertTrue(max >= 100 && max <= 200 && shambler.m_21223_() == max, "health " + max);
            assertTrue(shambler.getMaxShield() >= 60 && shambler.getMaxShield() <= 120);
            assertEquals(shambler.getMaxShield(), shambler.getShield());
            // The base attack value of 7 and the 8 read on the next line are the numbers the
            // shield test uses for its armour arithmetic.
            assertEquals(7.0, shambler.m_21133_(Attributes.f_22281_));
            assertEquals(8, shambler.m_21230_());

            CompoundTag tag = saved(shambler);
            tag.m_128350_("Shield", 12.5F);
            // Each key gets its own value from 3 to 11 (i + 3), so two fields swapped on load or
            // save would change the saved tag and fail the equality check at the end.
            String[] ints = {"ShieldRechargeTicks", "StunTicks", "TeleportCooldownTicks", "TeleportWindupTicks",
                    "TerrainActionRequestTicks", "PostTerrainAssaultTicks", "OwnerHitsSinceLastAttack",
                    "SanguineDrainTicks", "SanguineDrainPulseTicks"};
            for (int i = 0; i < ints.length; i++) {
                tag.m_128405_(ints[i], i + 3);
            }
            tag.m_128362_("OwnerUuid", scene.player.m_20148_());
            tag.m_128359_("RequestedTerrainAction", "BREAK_UP");
            tag.m_128379_("BloodMoonSummoned", true);
            tag.m_128379_("EmergencySkillUsed", true);
            BloodShamblerEntity loaded = ModEntities.BLOOD_SHAMBLER.get().m_20615_(scene.level);
            // The data is loaded before m_6518_ runs; max health and max shield still equal the
            // originals after it, which shows the stats are not rolled again for an entity that
            // has saved data.
            loaded.m_20258_(tag);
            loaded.m_6518_(scene.level, scene.level.m_6436_(loaded.m_20183_()), MobSpawnType.COMMAND, null, null);
            assertEquals(max, loaded.m_21233_());
            assertEquals(shambler.getMaxShield(), loaded.getMaxShield());
            assertTrue(loaded.isBoundTo(scene.player));
            // The whole tag, including the shield, the nine counters, owner, terrain action and
            // flags, must come back unchanged from a save of the loaded entity.
            assertEquals(tag, saved(loaded));
        }
    }

    @Test
    void shieldTakesMostOfEachHitAndItsBreakStunsUntilItRefills() {
        try (Scene scene = night()) {
            BloodShamblerEntity shambler = scene.spawn(ModEntities.BLOOD_SHAMBLER.get(), 5.5, GROUND, 0.5, MobSpawnType.COMMAND);
            float health = shambler.m_21223_();
            float shield = shambler.getShield();
            shambler.m_6469_(scene.level.m_269111_().m_269264_(), 10);
            // The shield takes 8 of the 10 damage.
            assertEquals(shield - 8, shambler.getShield(), 1e-4);
            // 2 of the 10 reach health, and the armour of 8 takes its share of that
            assertEquals(2 * (1 - 7 / 25F), health - shambler.m_21223_(), 1e-4);
            // 200 is more than any rolled shield of 60 to 120 can hold, so this hit breaks the
            // shield.
            shambler.m_6469_(scene.level.m_269111_().m_269264_(), 200);
            assertEquals(0, shambler.getShield());
            assertEquals(40, saved(shambler).m_128451_("StunTicks"));
            assertTrue(shambler.m_21023_(MobEffects.f_19613_) && shambler.m_21023_(MobEffects.f_19597_));
            // Counting from the break, 1199 ticks leave the shield at 0 and the 1200th tick
            // refills it to its maximum.
            scene.tick(1199);
            assertEquals(0, shambler.getShield());
            scene.tick(1);
            assertEquals(shambler.getMaxShield(), shambler.getShield());
        }
    }

    @Test
    void firstSurvivalPlayerToHitBecomesTheOwnerAndAloneSeesTheBossBar() {
        try (Scene scene = night()) {
            ServerPlayer creative = scene.server.addPlayer("Creative", 3.5, GROUND, 3.5, GameType.CREATIVE, 0);
            ServerPlayer other = scene.server.addPlayer("Other", 3.5, GROUND, -3.5, GameType.SURVIVAL, 0);
            BloodShamblerEntity shambler = scene.spawn(ModEntities.BLOOD_SHAMBLER.get(), 5.5, GROUND, 0.5, MobSpawnType.COMMAND);
            // A hit from a creative player binds nobody and sets no target.
            shambler.m_6469_(scene.level.m_269111_().m_269075_(creative), 1);
            assertNull(shambler.m_5448_());
            shambler.m_6469_(scene.level.m_269111_().m_269075_(scene.player), 1);
            // A second survival player hitting the shambler, and even setting its target by hand,
            // does not take it from the first hitter, who stays both owner and target.
            shambler.m_6469_(scene.level.m_269111_().m_269075_(other), 1);
            shambler.m_6710_(other);
            assertTrue(shambler.isBoundTo(scene.player) && !shambler.isBoundTo(other));
            assertSame(scene.player, shambler.m_5448_());
            scene.tick(1);
            // 500 damage is more than any shield of up to 120, so the boss bar changes from the
            // shielded look to the plain one within the two ticks read next.
            shambler.m_6469_(scene.level.m_269111_().m_269264_(), 500);
            scene.tick(1);
            List<String> bars = scene.server.consoleLines().stream().filter(l -> l.startsWith("[boss bar")).toList();
            // Each boss bar line logged names only the owner, whose name here is Player, so the
            // other players never see the bar.
            assertTrue(bars.stream().allMatch(l -> l.startsWith("[boss bar for Player,")), bars.toString());
            // The bar at index 1 is the shielded purple one; the last line, logged after the
            // shield broke, is the red one.
            assertTrue(bars.get(1).contains("Blood Shambler (Shielded) (PURPLE,"), bars.toString());
            assertTrue(bars.get(bars.size() - 1).contains("Blood Shambler (RED,"), bars.toString());
            // When the owner switches to creative, the shambler drops its target on the next tick.
            scene.player.setGameMode(GameType.CREATIVE);
            scene.tick(1);
            assertNull(shambler.m_5448_());
        }
    }

    @Test
    void summonedShamblerGlowsInItsTeamAndIsRemovedAtMoonEndAndOwnerDeath() {
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 8.5, 0.5);
            scene.tick(1);
            // The shambler is looked up in a team named after its m_20149_ value, and that team's
            // colour is checked.
            PlayerTeam team = scene.level.m_6188_().m_83500_(shambler.m_20149_());
            assertEquals(ChatFormatting.DARK_PURPLE, team.m_7414_());
            assertTrue(shambler.m_21023_(MobEffects.f_19619_));
            // Ending the blood moon removes the shambler on the next tick and also removes its
            // team.
            scene.clearForecast();
            scene.tick(1);
            assertTrue(shambler.m_213877_());
            assertNull(scene.level.m_6188_().m_83500_(shambler.m_20149_()));
        }
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 8.5, 0.5);
            // 100 damage to the owner, whose health was not raised here, removes the shambler at
            // once, with no tick in between.
            scene.player.m_6469_(scene.level.m_269111_().m_269264_(), 100);
            assertTrue(shambler.m_213877_());
        }
    }

    @Test
    void farOwnerIsReachedByATeleportAfterItsWindupAndAnUnphaseableWallAsksForOneAtOnce() {
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 8.5, 0.5);
            tough(scene.player);
            // Moves the owner 32 blocks from the shambler's spot at 8.5, out of its normal reach,
            // so a teleport is needed.
            scene.player.m_6021_(40.5, GROUND, 0.5);
            int windupStart = -1;
            int tick = 0;
            // The loop runs up to 200 ticks and stops once the shambler is within 6 blocks of the
            // owner; windupStart records the first tick on which a saved windup counter is above
            // zero.
            while (tick < 200 && horizontal(shambler, 40.5, 0.5) > 6) {
                scene.tick(1);
                tick++;
                if (windupStart < 0 && saved(shambler).m_128451_("TeleportWindupTicks") > 0) {
                    windupStart = tick;
                }
            }
            // the tick the windup starts counts as its first
            assertEquals(29, tick - windupStart);
            double distance = horizontal(shambler, 40.5, 0.5);
            // The shambler lands between 1.5 and 6 blocks from the owner, standing on the ground.
            assertTrue(distance >= 1.5 && distance <= 6 && shambler.m_20186_() == GROUND, shambler.toString());
            // The cooldown reads 160 right after the landing.
            assertEquals(160, saved(shambler).m_128451_("TeleportCooldownTicks"));
        }
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 8.5, 0.5);
            tough(scene.player);
            // A 7 by 7 ring of f_50087_ three blocks high around the owner. The next fill empties
            // its inside, leaving walls one block thick at x and z = ±3. f_50087_ is in the list
            // that canPhaseBlock rejects further down.
            fill(scene, Blocks.f_50087_, -3, GROUND, -3, 3, GROUND + 2, 3);
            fill(scene, Blocks.f_50016_, -2, GROUND, -2, 2, GROUND + 2, 2);
            scene.tick(60);
            // Within 60 ticks the shambler ends up inside the ring, close to the owner at (0.5,
            // 0.5), while the wall block at (3, GROUND, 0) is still there, so it got in without
            // phasing.
            assertTrue(horizontal(shambler, 0.5, 0.5) < 3, shambler.toString());
            assertSame(Blocks.f_50087_, scene.level.blockAt(new BlockPos(3, GROUND, 0)));
        }
    }

    @Test
    void wallIsPhasedAfterAWindupAndComesBackAtMoonEndAndUnloadWithoutOverwritingNewerBlocks() {
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 5.5, 0.5);
            // A dirt-like wall of f_50493_ at x=2, seven blocks wide and three high, stands
            // between the shambler at 5.5 and the owner at 0.5.
            fill(scene, Blocks.f_50493_, 2, GROUND, -3, 2, GROUND + 2, 3);
            int tick = 0;
            BlockPos feet = new BlockPos(2, GROUND, 0);
            while (tick < 100 && !scene.level.m_8055_(feet).m_60795_()) {
                scene.tick(1);
                tick++;
            }
            // The wall opens no sooner than 20 ticks and no later than 100, so phasing waits for a
            // windup and does not happen at once.
            assertTrue(tick >= 20 && tick < 100, "phased after " + tick);
            assertTrue(scene.level.m_8055_(feet.m_7494_()).m_60795_());
            // Only the two blocks at feet and head height open; the third row stays, and nothing
            // is dropped.
            assertSame(Blocks.f_50493_, scene.level.blockAt(feet.m_6630_(2)));
            assertTrue(scene.level.drops.isEmpty());
            assertEquals(12, scene.player.m_21223_());
            // A different block placed in the gap after the phasing must survive the moon's end,
            // while the phased block above it is put back.
            scene.level.m_46597_(feet, Blocks.f_50652_.m_49966_());
            scene.clearForecast();
            scene.tick(1);
            assertSame(Blocks.f_50652_, scene.level.blockAt(feet));
            assertSame(Blocks.f_50493_, scene.level.blockAt(feet.m_7494_()));
            for (Block never : List.of(ModBlocks.BLOOD_BLOCK.get(), Blocks.f_50087_, Blocks.f_49990_, Blocks.f_50016_)) {
                assertFalse(ShamblerPhasedBlockTracker.canPhaseBlock(scene.level, feet, never.m_49966_()));
            }
        }
        // The scene is declared outside the try so the level can still be read after it is closed;
        // the asserts after the block check what closing puts back.
        Scene scene = bloodMoon();
        BlockPos door = new BlockPos(2, GROUND, 0);
        try (scene) {
            summoned(scene, 5.5, 0.5);
            fill(scene, Blocks.f_50493_, 2, GROUND, -3, 2, GROUND + 2, 3);
            // A two-block door facing east stands in the wall at x=2, its lower and upper halves
            // set one above the other.
            BlockState lower = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.EAST);
            scene.level.m_46597_(door, lower);
            scene.level.m_46597_(door.m_7494_(), lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
            scene.tick(60);
            assertTrue(scene.level.m_8055_(door).m_60795_() && scene.level.m_8055_(door.m_7494_()).m_60795_());
        }
        // After the scene is closed, both door halves are back with their halves in the right
        // order, so restoration rebuilds the door as one piece.
        assertEquals(DoubleBlockHalf.LOWER, scene.level.m_8055_(door).m_61143_(DoorBlock.f_52730_));
        assertEquals(DoubleBlockHalf.UPPER, scene.level.m_8055_(door.m_7494_()).m_61143_(DoorBlock.f_52730_));
    }

    @Test
    void swingsEveryTwelveTicksAndDropsDownToAnOwnerBelow() {
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 2.5, 0.5);
            tough(scene.player);
            float last = scene.player.m_21223_();
            List<Integer> hits = new java.util.ArrayList<>();
            // Records each tick on which the owner's health dropped; last is updated every tick,
            // so each swing is recorded once.
            for (int tick = 0; tick < 60; tick++) {
                scene.tick(1);
                if (scene.player.m_21223_() < last) {
                    hits.add(tick);
                }
                last = scene.player.m_21223_();
            }
            assertTrue(hits.size() >= 4, hits.toString());
            for (int i = 1; i < hits.size(); i++) {
                // Every gap between swings is exactly 12 ticks, so the attacks come at a steady
                // rate.
                assertEquals(12, hits.get(i) - hits.get(i - 1), hits.toString());
            }
        }
        try (Scene scene = bloodMoon()) {
            // A 3 by 3 block of f_50493_, three high, at x 6..8; the shambler is put on top of it
            // at GROUND + 3, and the owner stands on the ground 4 blocks away.
            fill(scene, Blocks.f_50493_, 6, GROUND, -1, 8, GROUND + 2, 1);
            BloodShamblerEntity shambler = summoned(scene, 7.5, 0.5);
            shambler.m_6021_(7.5, GROUND + 3, 0.5);
            tough(scene.player);
            scene.player.m_6021_(3.5, GROUND, 0.5);
            scene.tick(100);
            assertEquals(GROUND, shambler.m_20186_(), shambler.toString());
            assertTrue(scene.player.m_21223_() < 1000);
        }
        try (Scene scene = bloodMoon()) {
            // The owner stands in a room under the platform, beside a shaft open to its top.
            fill(scene, Blocks.f_50493_, -3, GROUND, -1, 2, GROUND + 2, 1);
            fill(scene, Blocks.f_50016_, -1, GROUND, 0, 0, GROUND + 1, 0);
            fill(scene, Blocks.f_50016_, 1, GROUND, 0, 1, GROUND + 2, 0);
            BloodShamblerEntity shambler = summoned(scene, -1.5, 0.5);
            // The shambler is placed on the platform above the room, so the only way down to the
            // owner is the shaft beside it.
            shambler.m_6021_(-1.5, GROUND + 3, 0.5);
            tough(scene.player);
            scene.player.m_6021_(0.5, GROUND, 0.5);
            scene.tick(100);
            assertEquals(GROUND, shambler.m_20186_(), shambler.toString());
            assertTrue(scene.player.m_21223_() < 1000);
        }
    }

    @Test
    void emergencyCallsSixBloodZombiesOntoTheOwnerOrElseDrainsNearbyZombies() {
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 8.5, 0.5);
            tough(scene.player);
            List<BloodZombieEntity> allies = new java.util.ArrayList<>();
            // Seven blood zombies at x = 20.5, 23.5 … 38.5, 3 blocks apart; the first six in the
            // list are the six closest to the shambler at 8.5.
            for (int i = 0; i < 7; i++) {
                allies.add(scene.spawn(ModEntities.BLOOD_ZOMBIE.get(), 20.5 + i * 3, GROUND, 0.5, MobSpawnType.COMMAND));
            }
            // A set max, as max * 0.3F / max can come out just above 0.3F for a rolled max.
            shambler.m_21051_(Attributes.f_22276_).m_22100_(150);
            // 45 of 150 is exactly 30% health, which sets off the emergency skill on the next
            // tick.
            shambler.m_21153_(45);
            scene.tick(1);
            for (BloodZombieEntity ally : allies.subList(0, 6)) {
                // Each of the six closest is now aimed at the owner and stands within 10 blocks of
                // (0.5, 0.5); the seventh stays where it was.
                assertTrue(ally.isForcedTarget(scene.player) && horizontal(ally, 0.5, 0.5) < 10, ally.toString());
            }
            assertFalse(allies.get(6).isForcedTarget(scene.player));
        }
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 2.5, 0.5);
            tough(scene.player);
            List<Zombie> sources = new java.util.ArrayList<>();
            // Four ordinary zombies stand around the owner and one far off at x=-30.5. No blood
            // zombie exists here, so the emergency skill drains them instead.
            for (double[] at : new double[][]{{-3.5, 3.5}, {0.5, 4.5}, {4.5, 3.5}, {0.5, -4.5}, {-30.5, 0.5}}) {
                sources.add(scene.spawn(EntityType.f_20501_, at[0], GROUND, at[1], MobSpawnType.COMMAND));
            }
            shambler.m_21051_(Attributes.f_22276_).m_22100_(150);
            shambler.m_21153_(45);
            scene.tick(2);
            for (Zombie source : sources.subList(0, 4)) {
                // Each nearby zombie lost 1.5 health, from 20 to 18.5, within two ticks.
                assertEquals(18.5F, source.m_21223_(), 1e-4);
            }
            assertEquals(20F, sources.get(4).m_21223_(), "out of reach");
            scene.tick(80);
            // Over the next 80 ticks the drain heals the shambler from 45 up to 75, half of its
            // 150 maximum, and no further.
            assertEquals(75F, shambler.m_21223_(), 1e-3, "healed up to half its max health");
            shambler.m_21153_(45);
            float before = sources.get(0).m_21223_();
            scene.tick(20);
            // Dropping back to 45 and waiting 20 ticks takes nothing more from the zombies, so the
            // emergency skill runs only once per shambler.
            assertEquals(before, sources.get(0).m_21223_(), "only once");
        }
    }

    @Test
    void deathTurnsTheNearestOrdinaryZombieIntoABloodZombieAimedAtTheOwner() {
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 8.5, 0.5);
            // A blood zombie at 9.5 is nearer than the ordinary zombie at 12.5 but is not a
            // candidate, so the conversion skips it.
            scene.spawn(ModEntities.BLOOD_ZOMBIE.get(), 9.5, GROUND, 0.5, MobSpawnType.COMMAND);
            Zombie nearest = scene.spawn(EntityType.f_20501_, 12.5, GROUND, 0.5, MobSpawnType.COMMAND);
            Zombie farther = scene.spawn(EntityType.f_20501_, 15.5, GROUND, 0.5, MobSpawnType.COMMAND);
            // The state set on the nearest zombie here (m_6863_ true and health 13) is checked
            // again on the converted zombie.
            nearest.m_6863_(true);
            nearest.m_21153_(13);
            // The damage is far more than any shield plus health, so the shambler dies from this
            // one hit.
            shambler.m_6469_(scene.level.m_269111_().m_269264_(), 100000);
            assertTrue(nearest.m_213877_() && !farther.m_213877_());
            // The converted zombie is found by the exact x of the zombie it replaced, 12.5.
            BloodZombieEntity converted = scene.level.entities().stream()
                    .filter(e -> e instanceof BloodZombieEntity && e.m_20185_() == 12.5).map(e -> (BloodZombieEntity) e)
                    .findFirst().orElseThrow();
            assertTrue(converted.m_6162_() && converted.isForcedTarget(scene.player));
            assertEquals(13, converted.m_21223_());
        }
    }

    @Test
    void boundShamblerFollowsItsOwnersTeleportCommand() {
        try (Scene scene = bloodMoon()) {
            BloodShamblerEntity shambler = summoned(scene, 8.5, 0.5);
            // The command teleports the owner; right after it, without a tick, the shambler stands
            // 1.5 to 6 blocks from the new spot.
            scene.run("/tp 60.5 64 0.5");
            double distance = horizontal(shambler, 60.5, 0.5);
            assertTrue(distance >= 1.5 && distance <= 6, shambler.toString());
        }
    }
}
