/*
 * Checks how the blood zombie changes under blood moon and super blood moon forecasts, using the
 * Scene harness. Each test builds a hard-difficulty night with night() and spawns zombies with
 * zombie(). It then applies damage, ticks or forecast changes, and asserts on max and current
 * health, attributes, effects, experience drops and particle counts. Config flags switched during
 * a test are back at true when that test ends, so later tests see them on.
 */
package com.fentalin.destructive_moon.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.Scene;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** Issue 5: blood moon buffs, the saved-buffs mend, fire rules, super blood moon transfer and lifesteal. */
class BloodZombieMoonTest {

    /** A HARD night with the moon given; a creative player is never a target. */
    private static Scene night(String moon, GameType mode) {
        // A fresh scene per call keeps forecasts, time and config-driven state from leaking
        // between tests.
        Scene scene = Scene.start();
        scene.player.setGameMode(mode);
        scene.server.setDifficulty(Difficulty.HARD);
        // Clearing first means only the moon scheduled below, if any, is in the forecast.
        scene.clearForecast();
        if (moon != null) {
            scene.schedule(moon, 0);
        }
        // Time 18000 puts the level at night, so a scheduled moon is up when zombies spawn.
        scene.level.m_8615_(18000);
        return scene;
    }

    /**
     * COMMAND spawns skip the natural blood moon requirement, as BloodZombieSpawnTest shows, so
     * zombies appear whether or not a moon is scheduled.
     */
    private static BloodZombieEntity zombie(Scene scene, double x) {
        return scene.spawn(ModEntities.BLOOD_ZOMBIE.get(), x, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
    }

    /**
     * Reads the attribute's base value, before any buff modifiers, so expected buffed numbers can
     * be written as base times a factor.
     */
    private static double base(BloodZombieEntity zombie, net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        return zombie.m_21051_(attribute).m_22115_();
    }

    /**
     * Uses a player-attack damage source so the kill counts as the player's. 1000 damage is far
     * above the largest health here: hard gives at most 60, times 1.5 is 90.
     */
    private static void killByPlayer(Scene scene, BloodZombieEntity zombie) {
        zombie.m_6469_(scene.level.m_269111_().m_269075_(scene.player), 1000);
    }

    @Test
    void oneSpawnedInABloodMoonIsBuffedAndWorthForty() {
        try (Scene scene = night("blood_moon", GameType.CREATIVE)) {
            BloodZombieEntity zombie = zombie(scene, 20.5);
            // Max health is the base times 1.5, for example 50 becomes 75.
            assertEquals(base(zombie, Attributes.f_22276_) * 1.5, zombie.m_21233_(), 1e-4);
            // The buff also fills current health up to the new maximum, rather than leaving it at
            // the old value.
            assertEquals(zombie.m_21233_(), zombie.m_21223_());
            assertEquals(base(zombie, Attributes.f_22281_) * 1.3, zombie.m_21133_(Attributes.f_22281_), 1e-6);
            // 0.28 is the hard-difficulty speed from the strength table, so the buffed speed is
            // 0.28 * 1.2 = 0.336.
            assertEquals(0.28 * 1.2, zombie.m_21133_(Attributes.f_22279_), 1e-6);
            assertTrue(zombie.m_21023_(MobEffects.f_19619_));
            killByPlayer(scene, zombie);
            // A single orb of 40 is recorded. An unbuffed kill below gives 20, so the buff doubles
            // the experience.
            assertEquals(List.of(40), scene.level.experience);
        }
    }

    @Test
    void buffsComeWithTheMoonAndGoWithIt() {
        try (Scene scene = night(null, GameType.CREATIVE)) {
            BloodZombieEntity zombie = zombie(scene, 20.5);
            // A second zombie, far from the first, gets the buff and later loses it without being
            // touched, and is used for the experience check at the end.
            BloodZombieEntity spare = zombie(scene, -20.5);
            float plain = zombie.m_21233_();
            assertFalse(zombie.isBloodMoonBuffed());

            // The moon arrives after both zombies spawned; 100 ticks give the live zombies time to
            // pick up the buff.
            scene.schedule("blood_moon", 0);
            scene.tick(100);
            assertEquals(plain * 1.5, zombie.m_21233_(), 1e-3);
            assertEquals(zombie.m_21233_(), zombie.m_21223_());
            assertTrue(zombie.m_21023_(MobEffects.f_19619_));

            scene.clearForecast();
            scene.tick(100);
            // Once the forecast is cleared, max health returns to the plain value.
            assertEquals(plain, zombie.m_21233_(), 1e-4);
            // Current health is also brought back down, so it never stays above the restored
            // maximum.
            assertEquals(plain, zombie.m_21223_(), 1e-4);
            assertFalse(zombie.m_21023_(MobEffects.f_19619_));
            killByPlayer(scene, spare);
            // The spare zombie lost its buff with the moon, so it drops the plain 20 rather than
            // 40.
            assertEquals(List.of(20), scene.level.experience);
        }
    }

    @Test
    void oneSavedInABloodMoonAndLoadedAfterItLosesTheBuffs() {
        try (Scene scene = night("blood_moon", GameType.CREATIVE)) {
            BloodZombieEntity original = zombie(scene, 20.5);
            // Saved while the buff is active, so the tag carries the buffed state.
            CompoundTag saved = original.m_20240_(new CompoundTag());
            // Removing the original leaves the loaded copy as the only blood zombie in the level.
            original.m_146870_();
            // The moon ends before loading, so the loaded zombie holds buffs that no longer match
            // the sky.
            scene.clearForecast();
            BloodZombieEntity loaded = ModEntities.BLOOD_ZOMBIE.get().m_20615_(scene.level);
            loaded.m_20258_(saved);
            scene.level.m_7967_(loaded);
            // Right after loading, the buffed flag comes from the tag, not from the current moon.
            assertTrue(loaded.isBloodMoonBuffed());
            // Ticking lets the zombie notice there is no moon and drop the saved buffs.
            scene.tick(100);
            assertFalse(loaded.isBloodMoonBuffed());
            assertEquals(base(loaded, Attributes.f_22276_), loaded.m_21233_(), 1e-4);
        }
    }

    @Test
    void fireIsHarmlessInABloodMoonAndFivefoldOutside() {
        try (Scene scene = night("blood_moon", GameType.CREATIVE)) {
            // Time 1000 is daytime, so an unprotected zombie would burn in the sun.
            scene.level.m_8615_(1000);
            BloodZombieEntity zombie = zombie(scene, 20.5);
            float full = zombie.m_21223_();
            // During a blood moon the fire hit is refused: hurt returns false and no health is
            // lost.
            assertFalse(zombie.m_6469_(scene.level.m_269111_().m_269387_(), 4));
            scene.tick(40);
            assertFalse(zombie.m_6060_(), "no sun burning in a blood moon");
            assertEquals(full, zombie.m_21223_());

            scene.clearForecast();
            // At easy difficulty armour is 2.0, per the strength table; the expected loss below
            // depends on that value.
            scene.server.setDifficulty(Difficulty.EASY);
            BloodZombieEntity plain = zombie(scene, -20.5);
            float before = plain.m_21223_();
            // A fire hit of 2 becomes 10, five times the input, before armour reduces it.
            plain.m_6469_(scene.level.m_269111_().m_269387_(), 2);
            // 10 damage against 2 armour: 10 * (1 - 0.4 / 25)
            assertEquals(before - 9.84f, plain.m_21223_(), 1e-3);
            // Two ticks of daylight without a blood moon are enough to set it alight.
            scene.tick(2);
            assertTrue(plain.m_6060_(), "burns in daylight outside a blood moon");
        }
    }

    @Test
    void inASuperBloodMoonDamageGoesToTheNearestOrdinaryZombie() {
        try (Scene scene = night("super_blood_moon", GameType.CREATIVE)) {
            BloodZombieEntity zombie = zombie(scene, 20.5);
            // The ordinary zombies stand 3, 4 and 9 blocks from the blood zombie at x 20.5, so the
            // one at 23.5 is the nearest.
            Zombie near = scene.spawn(EntityType.f_20501_, 23.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
            Zombie second = scene.spawn(EntityType.f_20501_, 24.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
            Zombie far = scene.spawn(EntityType.f_20501_, 29.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
            float full = zombie.m_21223_();
            zombie.m_6469_(scene.level.m_269111_().m_269264_(), 5);
            // The blood zombie keeps all its health; the 5 damage goes elsewhere.
            assertEquals(full, zombie.m_21223_());
            // Only the nearest ordinary zombie takes it, 20 down to 15; the one at 24.5 keeps 20.
            assertEquals(15, near.m_21223_(), 0.5);
            assertEquals(20, second.m_21223_());
            // Sixteen dust particles are recorded for a single transfer.
            assertEquals(16, scene.level.particles.get("dust"));

            // With the transfer flag off, the blood zombie takes the hit itself. The flag is
            // turned back on right after.
            Config.SUPER_BLOOD_MOON_DAMAGE_TRANSFER.set(false);
            zombie.m_6469_(scene.level.m_269111_().m_269264_(), 5);
            assertTrue(zombie.m_21223_() < full, "config off: takes it");
            Config.SUPER_BLOOD_MOON_DAMAGE_TRANSFER.set(true);

            // The nearest ordinary zombie is 44 blocks from x -20.5. That is too far, so this
            // zombie takes the damage and the far zombie stays at 20.
            BloodZombieEntity alone = zombie(scene, -20.5);
            alone.m_6469_(scene.level.m_269111_().m_269264_(), 5);
            assertTrue(alone.m_21223_() < alone.m_21233_(), "none near: takes it");
            assertEquals(20, far.m_21223_());

            scene.clearForecast();
            // The moon drops to a plain blood moon so the same setup can be checked without
            // transfer.
            scene.schedule("blood_moon", 0);
            float before = near.m_21223_();
            // This zombie is one block from the zombie at 23.5, yet that zombie's health does not
            // change: transfer happens only in a super blood moon.
            BloodZombieEntity plain = zombie(scene, 22.5);
            plain.m_6469_(scene.level.m_269111_().m_269264_(), 5);
            assertTrue(plain.m_21223_() < plain.m_21233_(), "plain blood moon: takes it");
            assertEquals(before, near.m_21223_());
        }
    }

    @Test
    void inASuperBloodMoonHitsOnPlayersHealTheZombie() {
        try (Scene scene = night("super_blood_moon", GameType.SURVIVAL)) {
            BloodZombieEntity zombie = zombie(scene, 1.5);
            // Starting at 10 leaves room to heal, so the gain is visible.
            zombie.m_21153_(10);
            zombie.m_7327_(scene.player);
            // The player starts at 20, so this is the damage the hit dealt.
            float lost = 20 - scene.player.m_21223_();
            assertTrue(lost > 0);
            // Lifesteal heals by exactly the damage dealt, for example 10 + 3 = 13 if the hit took
            // 3.
            assertEquals(10 + lost, zombie.m_21223_(), 1e-4);

            // At 2 health the player dies from the hit, which tests the kill case.
            scene.player.m_21153_(2);
            zombie.m_21153_(10);
            zombie.m_7327_(scene.player);
            assertFalse(scene.player.m_6084_());
            // The heal is capped at the player's health before the hit: 10 + 2 = 12, not 10 plus
            // the full damage.
            assertEquals(12, zombie.m_21223_(), 1e-4, "a kill heals at least the health before the hit");
        }
        // First a super blood moon with lifesteal off, then a plain blood moon with lifesteal on.
        // Neither heals, and the loop leaves the flag set to true.
        for (boolean superMoon : new boolean[] {true, false}) {
            try (Scene scene = night(superMoon ? "super_blood_moon" : "blood_moon", GameType.SURVIVAL)) {
                Config.SUPER_BLOOD_MOON_LIFESTEAL.set(!superMoon);
                BloodZombieEntity zombie = zombie(scene, 1.5);
                zombie.m_21153_(10);
                zombie.m_7327_(scene.player);
                assertTrue(scene.player.m_21223_() < 20);
                assertEquals(10, zombie.m_21223_(), 1e-4, superMoon ? "config off" : "plain blood moon");
            }
        }
    }
}
