/*
 * Checks the mod's four advancements, each in a fresh Scene. A test starts a moon by clearing the
 * forecast and scheduling an event for today, then acts on the player or on a spawned blood
 * zombie. It then reads the player's advancement progress and chat messages. A moon ends only
 * through endMoon, which removes the forecast's first entry and ticks once.
 */
package com.fentalin.destructive_moon.advancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.effect.ModMobEffects;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;
import com.fentalin.destructive_moon.entity.ModEntities;
import com.fentalin.destructive_moon.item.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** Issue 8: the four advancements, granted through the mod's triggers and announced to the player. */
class AdvancementsTest {
    /**
     * Advancement ids in the mod's namespace; isDone is checked against these.
     */
    private static final ResourceLocation SURVIVOR = id("blood_moon_survivor");
    private static final ResourceLocation PURIFY = id("purify_blood_moon");
    private static final ResourceLocation KILL = id("super_blood_moon_kill");
    private static final ResourceLocation GAZE = id("gaze_abyss");

    private static ResourceLocation id(String path) {
        return new ResourceLocation("destructive_moon", path);
    }

    /** A blood moon starts on the next tick and ends when it leaves the forecast. */
    private static void startMoon(Scene scene, String event) {
        scene.clearForecast();
        scene.schedule(event, 0);
        scene.tick(1);
    }

    private static void endMoon(Scene scene) {
        // Relies on startMoon having left the scheduled event as the sole entry, so index 0 is
        // that moon.
        scene.forecast().removeEventInForecast(0);
        scene.tick(1);
    }

    @Test
    void survivorIsGrantedToThoseOnlineAtTheStartAndAliveAtTheEnd() {
        try (Scene scene = Scene.start()) {
            // "Dies" is added before the moon starts, so it counts as online at the start. "Late"
            // joins after the start and must not qualify.
            ServerPlayer dies = scene.server.addPlayer("Dies", 3.5, Scene.GROUND, 0.5, GameType.SURVIVAL, 0);
            startMoon(scene, "blood_moon");
            ServerPlayer late = scene.server.addPlayer("Late", 5.5, Scene.GROUND, 0.5, GameType.SURVIVAL, 0);
            dies.m_6469_(dies.m_269291_().m_269264_(), 1000);
            // A few ticks pass inside the moon, so a grant that came too early would show up
            // before the moon ends.
            scene.tick(5);
            assertFalse(scene.player.m_8960_().isDone(SURVIVOR), "granted only when the moon ends");
            endMoon(scene);

            assertTrue(scene.player.m_8960_().isDone(SURVIVOR));
            assertTrue(scene.messages().contains("Player has made the advancement [Blood Moon Survivor]"), scene.messages().toString());
            assertFalse(dies.m_8960_().isDone(SURVIVOR), "died during the blood moon");
            assertFalse(late.m_8960_().isDone(SURVIVOR), "joined after it started");
        }
    }

    @Test
    void thePureEyeGrantsPurifyAndSparesNoSurvivor() {
        try (Scene scene = Scene.start()) {
            startMoon(scene, "blood_moon");
            scene.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PURE_EYE.get()));
            scene.player.useItem(InteractionHand.MAIN_HAND);
            scene.tick(2);

            assertTrue(scene.player.m_8960_().isDone(PURIFY), scene.messages().toString());
            assertTrue(scene.messages().contains("Player has made the advancement [Purification]"));
            // No endMoon is called here; the check is that purifying during the moon leaves
            // SURVIVOR ungranted.
            assertFalse(scene.player.m_8960_().isDone(SURVIVOR), "a purified blood moon has no survivors");
        }
    }

    @Test
    void killingABloodZombieCountsOnlyDuringASuperBloodMoon() {
        // Each moon runs in its own Scene, so advancements and cached statics from the first pass
        // do not carry into the second.
        for (String moon : new String[] {"blood_moon", "super_blood_moon"}) {
            try (Scene scene = Scene.start()) {
                startMoon(scene, moon);
                // Away from the player's shambler, which would take the hit in a super blood moon.
                BloodZombieEntity zombie = scene.spawn(ModEntities.BLOOD_ZOMBIE.get(), -20.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
                // The damage source is built from the player, so the kill is credited to them.
                // KILL must then be done exactly when the moon is "super_blood_moon".
                zombie.m_6469_(scene.player.m_269291_().m_269075_(scene.player), 10000);

                assertTrue(zombie.m_21224_());
                assertEquals(moon.equals("super_blood_moon"), scene.player.m_8960_().isDone(KILL), moon);
            }
        }
    }

    @Test
    void theGazeReachingLevelTwoGrantsGazeAbyss() {
        try (Scene scene = Scene.start()) {
            startMoon(scene, "blood_moon");
            // The gaze starts at amplifier 0 with a long duration. After 20 ticks with the zombie
            // set up near the player, the amplifier must read 1 (level II), and that rise is what
            // grants GAZE.
            scene.player.m_7292_(new MobEffectInstance(ModMobEffects.BLOOD_MOON_GAZE.get(), 3590, 0));
            BloodZombieEntity zombie = scene.spawn(ModEntities.BLOOD_ZOMBIE.get(), 0.5, Scene.GROUND, 6.5, MobSpawnType.COMMAND);
            zombie.m_146922_(180);
            zombie.m_6710_(scene.player);
            scene.tick(20);

            assertEquals(1, scene.player.m_21124_(ModMobEffects.BLOOD_MOON_GAZE.get()).m_19564_(), "gaze level II");
            assertTrue(scene.player.m_8960_().isDone(GAZE));
            assertTrue(scene.messages().contains("Player has made the advancement [Gazing into the Abyss]"));
        }
    }
}
