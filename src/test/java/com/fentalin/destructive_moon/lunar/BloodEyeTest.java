/*
 * Checks the Blood Eye through a server session from Lunar. Each test holds the item and
 * right-clicks it, then reads the result, the stack size, the last chat line, the recorded sounds
 * and what LunarEventHelper reports about the moon. The first test follows one use from that day,
 * through the night it brings, into the next morning and the night after. The second test checks
 * that a use is refused while a blood moon is up, and that creative mode keeps the stack. The
 * order of the ticks matters: the shambler only appears after a tick, and the moon only ends once
 * day time reaches 24000.
 */
package com.fentalin.destructive_moon.lunar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.item.ModItems;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Issue 3, job "Blood Eye": summoning a blood moon by day. */
class BloodEyeTest {
    /**
     * Looks for shamblers in a box 128 blocks wide around the origin. It keeps only those for
     * which m_213877_() is false, the same call the first test uses later to see that the shambler
     * is gone.
     */
    private static List<BloodShamblerEntity> shamblers(Scene scene) {
        return scene.level.m_6443_(BloodShamblerEntity.class, new AABB(-64, 0, -64, 64, 128, 64), s -> !s.m_213877_());
    }

    @Test
    void byDayItBringsABloodMoonWithTheOwnersShamblerUntilNextMorning() {
        try (Scene scene = Lunar.start()) {
            ServerPlayer player = scene.player;
            // Two are held so that one use leaves a stack of 1 that can still be counted.
            Lunar.hold(scene, ModItems.BLOOD_EYE, 2);

            assertEquals(InteractionResult.SUCCESS, Lunar.use(scene));
            assertEquals(1, Lunar.held(scene));
            assertTrue(scene.level.sounds.contains(SoundEvents.f_11897_.name()));
            assertEquals("The moon turns red... A Blood Moon is coming!", Lunar.lastMessage(scene));
            // Both checks pass right after the use, before any tick: the moon already counts as
            // scheduled and as present.
            assertTrue(LunarEventHelper.isBloodMoonScheduledTonight(scene.level));
            assertTrue(LunarEventHelper.isBloodMoon(scene.level));

            scene.tick(1); // the forced start was queued on the server
            List<BloodShamblerEntity> shamblers = shamblers(scene);
            assertEquals(1, shamblers.size());
            BloodShamblerEntity shambler = shamblers.get(0);
            assertTrue(shambler.isBoundTo(player));
            // 6-10 blocks rolled, then centred on its block (up to 0.71 off) and one tick of movement.
            double distance = Math.hypot(shambler.m_20185_() - player.m_20185_(), shambler.m_20189_() - player.m_20189_());
            // The 5 to 11 band widens the rolled 6 to 10 by about a block each way, for the
            // centring and the tick of movement described above.
            assertTrue(distance >= 5.0 && distance <= 11.0, "distance " + distance);

            scene.level.m_8615_(23990); // the end of that night
            // Five ticks from 23990 stay short of 24000, so the moon and the shambler must both
            // still be there.
            scene.tick(5);
            assertTrue(LunarEventHelper.isBloodMoon(scene.level));
            assertFalse(shambler.m_213877_());

            scene.tick(10); // next morning (day time 24000 on)
            assertFalse(LunarEventHelper.isBloodMoon(scene.level));
            // The shambler is gone by the same morning tick that ends the moon, not before.
            assertTrue(shambler.m_213877_());

            // 37000 is the following night; one tick there shows that the forced moon does not
            // come back.
            scene.level.m_8615_(24000 + 13000); // the night after
            scene.tick(1);
            assertFalse(LunarEventHelper.isBloodMoon(scene.level));
        }
    }

    @Test
    void duringABloodMoonItIsRefusedAndInCreativeItIsKept() {
        try (Scene scene = Lunar.start()) {
            Lunar.hold(scene, ModItems.BLOOD_EYE, 2);
            Lunar.use(scene);

            assertEquals(InteractionResult.FAIL, Lunar.use(scene));
            assertEquals("A Blood Moon is already rising", Lunar.lastMessage(scene));
            assertEquals(1, Lunar.held(scene));

            scene.level.m_8615_(24000 + 1000); // the next day, the blood moon over
            scene.player.setGameMode(GameType.CREATIVE);
            assertEquals(InteractionResult.SUCCESS, Lunar.use(scene));
            assertTrue(LunarEventHelper.isBloodMoon(scene.level));
            assertEquals(1, Lunar.held(scene));
        }
    }
}
