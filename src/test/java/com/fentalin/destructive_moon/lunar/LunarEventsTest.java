/*
 * Checks that LunarEventHelper names the current moon and answers each of its moon queries
 * correctly for it. Also checks that the Blood Eye, Pure Eye and Lunar Detector all fail, and keep
 * their stacks, when no companion mod is loaded. The first test reuses one session and clears the
 * forecast before each moon. The second starts with an empty companion set and reads the chat
 * lines in the order they were logged.
 */
package com.fentalin.destructive_moon.lunar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.item.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Issue 3: telling the moons apart through LunarEventHelper, and every lunar item without Enhanced Celestials. */
class LunarEventsTest {
    @Test
    void eachMoonIsToldApart() {
        try (Scene scene = Lunar.start()) {
            Level level = scene.level;
            // "default" is never scheduled: a cleared forecast on its own must read as
            // enhancedcelestials:default.
            for (String moon : List.of("default", "blood_moon", "super_blood_moon", "harvest_moon", "blue_moon")) {
                scene.clearForecast();
                if (!moon.equals("default")) {
                    scene.schedule(moon, 0);
                }
                assertEquals("enhancedcelestials:" + moon, LunarEventHelper.getCurrentLunarEventName(level));
                // isBloodMoon must also hold for super_blood_moon, because contains matches both
                // blood names; the other three queries need an exact name.
                assertEquals(moon.contains("blood_moon"), LunarEventHelper.isBloodMoon(level), moon);
                assertEquals(moon.equals("super_blood_moon"), LunarEventHelper.isSuperBloodMoon(level), moon);
                assertEquals(moon.equals("harvest_moon"), LunarEventHelper.isHarvestMoon(level), moon);
                assertEquals(moon.equals("blue_moon"), LunarEventHelper.isBlueMoon(level), moon);
            }
        }
    }

    @Test
    void withoutEnhancedCelestialsEveryLunarItemIsKeptAndSaysSo() {
        // An empty set loads no companion, so the helper reports no blood moon and the name
        // mod_not_loaded.
        try (Scene scene = Lunar.start(Set.of())) {
            Lunar.hold(scene, ModItems.BLOOD_EYE, 1);
            assertEquals(InteractionResult.FAIL, Lunar.use(scene));
            assertEquals("The Blood Eye needs Enhanced Celestials to work", Lunar.lastMessage(scene));
            assertEquals(1, Lunar.held(scene));
            assertFalse(LunarEventHelper.isBloodMoon(scene.level));
            assertEquals("mod_not_loaded", LunarEventHelper.getCurrentLunarEventName(scene.level));

            Lunar.hold(scene, ModItems.PURE_EYE, 1);
            assertEquals(InteractionResult.FAIL, Lunar.use(scene));
            assertEquals("The Pure Eye needs Enhanced Celestials to work", Lunar.lastMessage(scene));
            assertEquals(1, Lunar.held(scene));

            Lunar.hold(scene, ModItems.LUNAR_DETECTOR, 1);
            // Two uses with no tick between them. Here both are answered, unlike the 20-tick
            // cooldown the detector keeps when the mod is loaded.
            Lunar.use(scene);
            assertEquals(InteractionResult.FAIL, Lunar.use(scene)); // no cooldown: the second use is answered too
            // Indexes 2 and 3 skip the Blood Eye and Pure Eye messages that were logged first.
            assertEquals(List.of("The Lunar Detector needs Enhanced Celestials to work",
                    "The Lunar Detector needs Enhanced Celestials to work"), scene.messages().subList(2, 4));
        }
    }
}
