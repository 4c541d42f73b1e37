/*
 * Runs the /destructive_moon subcommands as the scene's player and checks the return code, the
 * last chat line, which mobs are removed and test-mode state. shambler_test on turns on a
 * per-player mode that removes hostile mobs, except blood shamblers, within a radius. The same
 * removal also applies to mobs joining later and runs every 10 ticks, until the player dies. purge
 * removes mobs once, off turns the mode off, and status reports it. A redirected System.err
 * captures the gem_debug log.
 */
package com.fentalin.destructive_moon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.entity.ModEntities;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

/** Issue 8: /destructive_moon shambler_test on/off/purge/status and gem_debug, and test mode at work. */
class DestructiveMoonCommandTest {
    /**
     * The exact status replies for on and off, compared word for word with the last chat line.
     */
    private static final String ON = "蹒跚者测试净空: 开启";
    private static final String OFF = "蹒跚者测试净空: 关闭";

    private static Zombie zombie(Scene scene, double x) {
        return scene.spawn(EntityType.f_20501_, x, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
    }

    /**
     * Assumes the command has already sent at least one message; an empty list would throw.
     */
    private static String last(Scene scene) {
        List<String> messages = scene.messages();
        return messages.get(messages.size() - 1);
    }

    @Test
    void onRemovesHostileMobsButShamblersWithinTheRadiusAndStatusAndOffAnswer() {
        try (Scene scene = Scene.start()) {
            // At 10.5 this zombie is inside the 16 radius; the one at 30.5 is outside.
            Zombie near = zombie(scene, 10.5);
            Zombie far = zombie(scene, 30.5);
            BloodShamblerEntity shambler = scene.spawn(ModEntities.BLOOD_SHAMBLER.get(), 4.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);

            assertEquals(1, scene.run("/destructive_moon shambler_test on 16"));
            // The reply counts only the near zombie. The shambler at 4.5 is inside the radius but
            // neither removed nor counted.
            assertEquals("已开启蹒跚者测试净空，半径 16 格，已清理 1 个怪物", last(scene));
            assertTrue(near.m_213877_());
            assertFalse(far.m_213877_());
            assertFalse(shambler.m_213877_());

            // status returns 1 while the mode is on and 0 when it is off.
            assertEquals(1, scene.run("/destructive_moon shambler_test status"));
            assertEquals(ON, last(scene));
            scene.run("/destructive_moon shambler_test off");
            assertEquals("已关闭蹒跚者测试净空", last(scene));
            assertEquals(0, scene.run("/destructive_moon shambler_test status"));
            assertEquals(OFF, last(scene));
        }
    }

    @Test
    void theRadiusDefaultsTo48AndTheArgumentRefusesOutside8To128() {
        try (Scene scene = Scene.start()) {
            for (String radius : new String[] {"7", "129"}) {
                assertEquals(0, scene.run("/destructive_moon shambler_test on " + radius));
                // 7 and 129 fall just outside 8 to 128. The integer argument rejects them with
                // Brigadier's message, and the command returns 0.
                assertTrue(last(scene).startsWith("Integer must not be"), last(scene));
                assertEquals(0, scene.run("/destructive_moon shambler_test purge " + radius));
            }
            scene.run("/destructive_moon shambler_test status");
            // The refused on commands leave test mode off.
            assertEquals(OFF, last(scene));

            // At 40.5 this zombie is inside the default radius of 48; the one at 60.5 is outside.
            Zombie inside = zombie(scene, 40.5);
            Zombie outside = zombie(scene, 60.5);
            assertEquals(1, scene.run("/destructive_moon shambler_test on"));
            assertEquals("已开启蹒跚者测试净空，半径 48 格，已清理 1 个怪物", last(scene));
            assertTrue(inside.m_213877_());
            assertFalse(outside.m_213877_());
        }
    }

    @Test
    void purgeRemovesOnceWithinItsRadiusAndLeavesTestModeOff() {
        try (Scene scene = Scene.start()) {
            Zombie five = zombie(scene, 5.5);
            Zombie twenty = zombie(scene, 20.5);

            // Radius 8 reaches the zombie at 5.5 but not the one at 20.5.
            assertEquals(1, scene.run("/destructive_moon shambler_test purge 8"));
            assertEquals("已立即清理附近怪物: 1", last(scene));
            assertTrue(five.m_213877_());
            assertFalse(twenty.m_213877_());
            // Without a radius, purge reaches the zombie at 20.5.
            assertEquals(1, scene.run("/destructive_moon shambler_test purge"));
            assertTrue(twenty.m_213877_());
            // purge leaves test mode off: status still returns 0.
            assertEquals(0, scene.run("/destructive_moon shambler_test status"));
        }
    }

    @Test
    void aPlayerBelowOpLevelTwoCannotRunThem() {
        try (Scene scene = Scene.start()) {
            // The last argument gives this player a lower level than the scene's player, and every
            // subcommand is refused.
            ServerPlayer guest = scene.server.addPlayer("Guest", 2.5, Scene.GROUND, 0.5, GameType.SURVIVAL, 1);
            Zombie zombie = zombie(scene, 5.5);
            for (String sub : new String[] {"shambler_test on 16", "shambler_test off", "shambler_test purge",
                    "shambler_test status", "gem_debug"}) {
                assertEquals(0, scene.server.runCommand(guest, "/destructive_moon " + sub), sub);
                // Each refusal uses the same permission message, and no subcommand takes effect.
                assertEquals("Not permitted to use 'destructive_moon'", guest.messages.get(guest.messages.size() - 1).text());
            }
            assertFalse(zombie.m_213877_());
            assertFalse(GameEventHandler.isShamblerTestEnabled(guest));
        }
    }

    @Test
    void testModeRemovesJoiningAndNearbyMobsButShamblersUntilThePlayerDies() {
        try (Scene scene = Scene.start()) {
            scene.run("/destructive_moon shambler_test on 16");
            Zombie joining = EntityType.f_20501_.m_20615_(scene.level);
            joining.m_6034_(5.5, Scene.GROUND, 0.5);
            // Within the radius, a hostile mob's join is cancelled, so adding it returns false.
            assertFalse(scene.level.m_7967_(joining), "a joining hostile mob is cancelled");
            assertTrue(joining.m_213877_(), "and removed");
            BloodShamblerEntity shambler = scene.spawn(ModEntities.BLOOD_SHAMBLER.get(), 4.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
            Zombie walker = zombie(scene, 30.5);
            // At 30.5 the zombie is outside the 16 radius, so it joins normally.
            assertFalse(walker.m_213877_(), "outside the radius it joins");

            // Moving it to 8.5 puts it inside the radius, which leaves removal to the periodic
            // sweep.
            walker.m_6034_(8.5, Scene.GROUND, 0.5);
            scene.tick(9);
            // Nine ticks are not enough; the tenth tick removes it.
            assertFalse(walker.m_213877_(), "removal runs every 10 ticks");
            scene.tick(1);
            assertTrue(walker.m_213877_());
            scene.tick(20);
            assertFalse(shambler.m_213877_(), "shamblers are never removed");

            // 1000 damage kills the player, and death turns test mode off.
            scene.player.m_6469_(scene.player.m_269291_().m_269264_(), 1000);
            assertFalse(GameEventHandler.isShamblerTestEnabled(scene.player));
            // With the mode off, a new zombie at 5.5 joins and stays.
            assertFalse(zombie(scene, 5.5).m_213877_());
        }
    }

    @Test
    void gemDebugLogsTheRecipeApotheosisAndTheGemsThenAnswers() {
        // Without Apotheosis here: the run with it is in compat/ApotheosisGemTest.
        PrintStream err = System.err;
        // Log output is captured only after the scene starts, so startup output never reaches the
        // assertions.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The mod set given here is only enhancedcelestials, so the log reports Apotheosis as not
        // loaded.
        try (Scene scene = Scene.start(Dist.DEDICATED_SERVER, Set.of("enhancedcelestials"))) {
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            assertEquals(1, scene.run("/destructive_moon gem_debug"));
            assertEquals("宝石诊断完成，详见服务器日志 [GemDebug]", last(scene));
        } finally {
            System.setErr(err);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("[GemDebug] 转换配方已注册: true"), text);
        assertTrue(text.contains("[GemDebug] Apotheosis 已加载: false"), text);
        assertTrue(text.contains("[GemDebug] 固定等阶宝石: empty=true"), text);
        assertTrue(text.contains("[GemDebug] 随机等阶宝石: empty=true"), text);
    }
}
