/*
 * Checks the Lunar Detector's forecast messages, set up through scene.schedule with a moon name
 * and a day offset, and its cooldown after a use. A successful use adds a message and returns
 * SUCCESS; a use during the cooldown returns PASS and adds nothing. The stack of 1 is never used
 * up.
 */
package com.fentalin.destructive_moon.lunar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.item.ModItems;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import org.junit.jupiter.api.Test;

/** Issue 3, job "Lunar Detector": forecasting the next special moon. */
class LunarDetectorTest {
    @Test
    void duringASpecialMoonItShowsTonightAndCoolsDownFor20Ticks() {
        try (Scene scene = Lunar.start()) {
            // Offset 0 together with day time 13000 makes the blood moon tonight's moon, which
            // gives the "rises tonight" wording.
            scene.schedule("blood_moon", 0);
            scene.level.m_8615_(13000);
            Lunar.hold(scene, ModItems.LUNAR_DETECTOR, 1);

            assertEquals(InteractionResult.SUCCESS, Lunar.use(scene));
            assertEquals("Blood Moon rises tonight!", Lunar.lastMessage(scene));
            assertTrue(scene.level.sounds.contains(SoundEvents.f_12490_.m_203334_().name()));
            assertEquals(1, Lunar.held(scene));

            int shown = scene.messages().size();
            // After 19 ticks the cooldown still holds: the use passes and the message count stays
            // put. One more tick, 20 in all, lets the next use answer.
            scene.tick(19);
            assertEquals(InteractionResult.PASS, Lunar.use(scene));
            assertEquals(shown, scene.messages().size());
            scene.tick(1);
            assertEquals(InteractionResult.SUCCESS, Lunar.use(scene));
            assertEquals(shown + 1, scene.messages().size());
            assertEquals(1, Lunar.held(scene));
        }
    }

    @Test
    void itCountsTheDaysToTheNextSpecialMoon() {
        try (Scene scene = Lunar.start()) {
            Lunar.hold(scene, ModItems.LUNAR_DETECTOR, 1);
            // Offset 1 gives the "tomorrow night" wording; offset 5 below gives "in 5 days".
            scene.schedule("blood_moon", 1);
            Lunar.use(scene);
            assertEquals("Blood Moon arrives tomorrow night", Lunar.lastMessage(scene));

            scene.clearForecast();
            scene.schedule("harvest_moon", 5);
            // The 20 ticks wait out the cooldown from the previous use, so this use is answered.
            scene.tick(20);
            Lunar.use(scene);
            assertEquals("Harvest Moon arrives in 5 days", Lunar.lastMessage(scene));

            // With the forecast emptied, the detector says no special moon is coming.
            scene.clearForecast();
            scene.tick(20);
            Lunar.use(scene);
            assertEquals("No special moon is on the horizon", Lunar.lastMessage(scene));
        }
    }
}
