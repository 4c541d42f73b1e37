/*
 * Checks both modes of the Pure Eye, chosen by the time of day. At night it ends an active blood
 * moon; by day it cancels one scheduled for tonight. Each success uses up one item from a stack of
 * two, and each failure keeps the stack. Before its use, the night test registers a listener for
 * the PURIFY_BLOOD_MOON trigger that records every player it receives.
 */
package com.fentalin.destructive_moon.lunar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.advancement.ModCriteriaTriggers;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.item.ModItems;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import org.junit.jupiter.api.Test;

/** Issue 3, job "Pure Eye": ending or preventing a blood moon. */
class PureEyeTest {
    @Test
    void atNightItPurifiesTheBloodMoonAndFiresTheTrigger() {
        try (Scene scene = Lunar.start()) {
            List<ServerPlayer> fired = new ArrayList<>();
            // The listener's instance is built from an empty JSON object. fired::add collects each
            // player it is passed, so the test can check it fired exactly once, for this player.
            ModCriteriaTriggers.PURIFY_BLOOD_MOON.m_6467_(scene.player, new CriterionTrigger.Listener<>(
                    ModCriteriaTriggers.PURIFY_BLOOD_MOON.m_5868_(new JsonObject(), null), fired::add));
            scene.schedule("blood_moon", 0);
            // Offset 0 at day time 13000 puts an active blood moon overhead, so the night branch
            // purifies it.
            scene.level.m_8615_(13000);
            Lunar.hold(scene, ModItems.PURE_EYE, 2);

            assertEquals(InteractionResult.SUCCESS, Lunar.use(scene));
            assertFalse(LunarEventHelper.isBloodMoon(scene.level));
            // After purifying, the current moon reads as the default one.
            assertEquals("enhancedcelestials:default", LunarEventHelper.getCurrentLunarEventName(scene.level));
            assertEquals(1, Lunar.held(scene));
            assertTrue(scene.messages().contains("The Blood Moon has been purified"));
            assertTrue(scene.level.sounds.contains(SoundEvents.f_11738_.name()));
            assertEquals(List.of(scene.player), fired);
        }
    }

    @Test
    void byDayItPreventsTonightsBloodMoonAndWithoutOneItIsKept() {
        try (Scene scene = Lunar.start()) {
            // No time is set, so the session stays at its start by day, and the eye prevents
            // tonight's moon rather than purifying it.
            scene.schedule("blood_moon", 0);
            Lunar.hold(scene, ModItems.PURE_EYE, 2);

            assertEquals(InteractionResult.SUCCESS, Lunar.use(scene));
            assertTrue(scene.messages().contains("Tonight's Blood Moon has been prevented"));
            assertEquals(1, Lunar.held(scene));
            assertFalse(LunarEventHelper.isBloodMoonScheduledTonight(scene.level));

            // A second use by day, with nothing left scheduled, fails with one message. After
            // moving to 13000, the night branch fails with a different one.
            assertEquals(InteractionResult.FAIL, Lunar.use(scene));
            assertEquals("No Blood Moon is coming tonight", Lunar.lastMessage(scene));
            scene.level.m_8615_(13000);
            assertEquals(InteractionResult.FAIL, Lunar.use(scene));
            assertEquals("There is no Blood Moon to purify", Lunar.lastMessage(scene));
            assertFalse(LunarEventHelper.isBloodMoon(scene.level));
            assertEquals(1, Lunar.held(scene));
        }
    }
}
