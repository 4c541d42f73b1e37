/*
 * Covers the blood-moon gaze effect on the Scene player and on blood shamblers. Amplifier 1 must
 * keep renewing slowness and weakness, any amplifier must keep health from rising, and amplifier 1
 * must double a hit before the shambler shield takes its share.
 */
package com.fentalin.destructive_moon.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.entity.ModEntities;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Issue 7, job "the effect": level II slows and weakens each second, any level stops healing, level II doubles damage. */
class BloodMoonGazeEffectTest {

    static MobEffectInstance gaze(int duration, int amplifier) {
        return new MobEffectInstance(ModMobEffects.BLOOD_MOON_GAZE.get(), duration, amplifier);
    }

    @Test
    void levelTwoSlowsAndWeakensEachSecondLevelOneDoesNot() {
        try (Scene scene = Scene.start()) {
            ServerPlayer player = scene.player;
            // The base value is read before the effect, so both the drop and the later return can
            // be compared.
            double speed = player.m_21133_(Attributes.f_22279_);
            player.m_7292_(gaze(200, 1));
            scene.tick(1);
            // After one tick, slowness sits at amplifier 1 and weakness at amplifier 0.
            assertEquals(1, player.m_21124_(MobEffects.f_19597_).m_19564_());
            assertEquals(0, player.m_21124_(MobEffects.f_19613_).m_19564_());
            assertTrue(player.m_21133_(Attributes.f_22279_) < speed);
            scene.tick(60); // each 25-tick copy would have run out unless renewed every second
            assertTrue(player.m_21023_(MobEffects.f_19597_) && player.m_21023_(MobEffects.f_19613_));

            player.m_21195_(ModMobEffects.BLOOD_MOON_GAZE.get());
            player.m_7292_(gaze(200, 0));
            scene.tick(60);
            assertFalse(player.m_21023_(MobEffects.f_19597_) || player.m_21023_(MobEffects.f_19613_));
            assertEquals(speed, player.m_21133_(Attributes.f_22279_), 1e-9);
        }
    }

    @Test
    void anyLevelBlocksHealingAndThePlayerSeesCursedWounds() {
        try (Scene scene = Scene.start()) {
            ServerPlayer player = scene.player;
            // Baseline: from 10, the +4 call reaches 14 without gaze. Under amplifier 0 and then
            // 1, the same call must leave it at 14.
            player.m_21153_(10);
            player.m_5634_(4);
            assertEquals(14, player.m_21223_());
            for (int amplifier = 0; amplifier <= 1; amplifier++) {
                player.m_7292_(gaze(200, amplifier));
                player.m_5634_(4);
                assertEquals(14, player.m_21223_());
            }
            // One action-bar message per blocked call, so exactly two.
            assertEquals(2, player.messages.stream()
                    .filter(m -> m.actionBar() && m.text().equals("Your wounds are cursed and will not heal")).count());
        }
    }

    @Test
    void levelTwoDoublesDamageBeforeTheShamblerShieldTakesItsShare() {
        try (Scene scene = Scene.start()) {
            // shield drop for a 10 damage hit with no gaze, level I and level II: the shield takes 80%
            float[] expected = { 8, 8, 16 };
            // Amplifier -1 means no gaze is applied and maps to expected[0]. A fresh shambler each
            // pass keeps the shields independent.
            for (int amplifier = -1; amplifier <= 1; amplifier++) {
                BloodShamblerEntity shambler = scene.spawn(ModEntities.BLOOD_SHAMBLER.get(), 5.5, Scene.GROUND, 5.5,
                        MobSpawnType.COMMAND);
                if (amplifier >= 0) {
                    shambler.m_7292_(gaze(200, amplifier));
                }
                float shield = shambler.getShield();
                assertTrue(shambler.m_6469_(scene.level.m_269111_().m_269264_(), 10));
                // 10 × 0.8 = 8 without gaze or at level I; level II doubles the hit to 20 first,
                // and 20 × 0.8 = 16.
                assertEquals(expected[amplifier + 1], shield - shambler.getShield(), 1e-4);
                shambler.m_146870_();
            }
        }
    }
}
