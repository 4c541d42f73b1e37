/*
 * Checks that the Scorching Eye sets burning only zombies that target the player and are near
 * enough, and that it reports how many. The zombie helper spawns at GROUND and either sets the
 * target or clears it. After a use, each zombie's m_20094_ value must be 160 for a hunter and 0
 * for the others.
 */
package com.fentalin.destructive_moon.lunar;

import static com.fentalin.destructive_moon.Scene.GROUND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.item.ModItems;
import java.util.List;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Issue 3, job "Scorching Eye": burning the hostile mobs hunting the player. */
class ScorchingEyeTest {
    private static Zombie zombie(Scene scene, double x, double z, boolean targetsPlayer) {
        Zombie zombie = scene.spawn(EntityType.f_20501_, x, GROUND, z, MobSpawnType.COMMAND);
        // A null target gives an idle zombie standing close by that is not hunting.
        zombie.m_6710_(targetsPlayer ? scene.player : null);
        return zombie;
    }

    @Test
    void itSetsTheNearbyHuntersOnFire() {
        try (Scene scene = Lunar.start()) {
            // The three hunters sit 5 to 8 blocks from the origin along the axes, and the far one
            // sits 15 blocks out, so the reach lies between those distances.
            List<Zombie> hunters = List.of(zombie(scene, 5.5, 0.5, true), zombie(scene, -5.5, 0.5, true),
                    zombie(scene, 0.5, 8.5, true));
            Zombie idle = zombie(scene, 0.5, -5.5, false);
            Zombie far = zombie(scene, 15.5, 0.5, true);
            Lunar.hold(scene, ModItems.SCORCHING_EYE, 2);

            assertEquals(InteractionResult.SUCCESS, Lunar.use(scene));
            hunters.forEach(z -> assertEquals(160, z.m_20094_()));
            assertEquals(0, idle.m_20094_());
            assertEquals(0, far.m_20094_());
            // The count covers only the hunters set ablaze, 3 of the 5 zombies.
            assertEquals("Set 3 hostile mobs ablaze", Lunar.lastMessage(scene));
            assertTrue(scene.level.sounds.contains(SoundEvents.f_11928_.name()));
            assertEquals(1, Lunar.held(scene));
        }
    }

    @Test
    void withNoHuntersItIsKept() {
        try (Scene scene = Lunar.start()) {
            Lunar.hold(scene, ModItems.SCORCHING_EYE, 2);

            // With no hunters the use fails and the stack of 2 is left whole.
            assertEquals(InteractionResult.FAIL, Lunar.use(scene));
            assertEquals("No hostile mobs are targeting you nearby", Lunar.lastMessage(scene));
            assertEquals(2, Lunar.held(scene));
        }
    }
}
