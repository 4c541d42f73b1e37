/*
 * Checks where and how blood zombies come into the world and how strong they are. Natural spawn
 * checks go through NaturalSpawner.spawnAt and SpawnPlacements, and need both a blood moon and a
 * spot where a zombie could spawn. Non-natural spawn types bypass the moon, and the spawner is run
 * for real with mob spawning on. Spawn eggs, /summon and difficulty-based attributes are checked
 * separately, with no moon.
 */
package com.fentalin.destructive_moon.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.NaturalSpawner;
import org.junit.jupiter.api.Test;

/** Issue 5: spawn rules, the natural spawner, spawn eggs and strength by difficulty. */
class BloodZombieSpawnTest {

    /**
     * Collects every level entity of the given class, cast to it, as a fresh list for size and
     * content checks.
     */
    private static <T extends Entity> List<T> all(Scene scene, Class<T> type) {
        return scene.level.entities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void naturalSpawnsNeedABloodMoonAndAZombieSpot() {
        try (Scene scene = Scene.start()) {
            // It is night with no moon forecast at first, so only the moon requirement can block
            // the first spawn.
            scene.clearForecast();
            scene.level.m_8615_(18000);
            BlockPos spot = new BlockPos(30, Scene.GROUND, 0);
            EntityType<BloodZombieEntity> type = ModEntities.BLOOD_ZOMBIE.get();

            // With no blood moon, the natural spawn returns null.
            assertNull(NaturalSpawner.spawnAt(scene.level, type, spot));
            // An ordinary zombie spawns two blocks away, which shows the ground there passes
            // zombie rules; only the missing moon stopped the blood zombie.
            assertNotNull(NaturalSpawner.spawnAt(scene.level, EntityType.f_20501_, spot.m_7918_(0, 0, -2)));
            // Other spawn types skip the blood moon requirement.
            for (MobSpawnType reason : List.of(MobSpawnType.SPAWN_EGG, MobSpawnType.COMMAND, MobSpawnType.CONVERSION)) {
                // The placement check passes for egg, command and conversion spawns even though no
                // moon is forecast.
                assertTrue(SpawnPlacements.m_217074_(type, scene.level, reason, spot, scene.level.f_46441_), reason.name());
            }

            scene.schedule("blood_moon", 0);
            assertInstanceOf(BloodZombieEntity.class, NaturalSpawner.spawnAt(scene.level, type, spot));
            // Two blocks above the ground spot, the spawn is refused.
            assertNull(NaturalSpawner.spawnAt(scene.level, type, spot.m_6630_(2)), "not in the air");
            scene.level.m_8615_(1000);
            // Time 1000 is day; a fresh spot two blocks over is used so only daylight differs.
            assertNull(NaturalSpawner.spawnAt(scene.level, type, spot.m_7918_(0, 0, 2)), "not by day");
        }
    }

    @Test
    void theSpawnerBringsBloodZombiesNearPlayersOnABloodMoonNight() {
        try (Scene scene = Scene.start()) {
            scene.server.setMobSpawning(true);
            scene.clearForecast();
            scene.schedule("blood_moon", 0);
            scene.level.m_8615_(18000);
            // 200 ticks of normal spawning near the player are enough for blood zombies to appear.
            scene.tick(200);
            List<BloodZombieEntity> zombies = all(scene, BloodZombieEntity.class);
            assertFalse(zombies.isEmpty());
            // Every blood zombie from a natural spawn arrives already buffed.
            assertTrue(zombies.stream().allMatch(z -> z.isBloodMoonBuffed()));
        }
        // A second scene with no moon shows the spawner still brings ordinary zombies but no blood
        // zombies.
        try (Scene scene = Scene.start()) {
            scene.server.setMobSpawning(true);
            scene.clearForecast();
            scene.level.m_8615_(18000);
            scene.tick(200);
            assertFalse(all(scene, net.minecraft.world.entity.monster.Zombie.class).isEmpty());
            assertTrue(all(scene, BloodZombieEntity.class).isEmpty());
        }
    }

    @Test
    void spawnEggsAndSummonWorkByDayWithoutAMoon() {
        try (Scene scene = Scene.start()) {
            scene.clearForecast();
            // One below GROUND is the solid block, so the eggs are used on its face and the mobs
            // stand on it.
            BlockPos ground = new BlockPos(4, Scene.GROUND - 1, 4);
            scene.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(com.fentalin.destructive_moon.item.ModItems.BLOOD_ZOMBIE_SPAWN_EGG.get()));
            scene.player.useItemOn(InteractionHand.MAIN_HAND, ground);
            scene.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(com.fentalin.destructive_moon.item.ModItems.BLOOD_SHAMBLER_SPAWN_EGG.get()));
            // Three blocks along x, so the two egg spawns do not target the same block.
            scene.player.useItemOn(InteractionHand.MAIN_HAND, ground.m_7918_(3, 0, 0));
            assertEquals(1, all(scene, BloodZombieEntity.class).size());
            assertEquals(1, all(scene, BloodShamblerEntity.class).size());

            // A return of 1 is the command's success count; the summoned zombie makes two blood
            // zombies in total.
            assertEquals(1, scene.run("/summon destructive_moon:blood_zombie 8 " + Scene.GROUND + " 8"));
            assertEquals(2, all(scene, BloodZombieEntity.class).size());
        }
    }

    @Test
    void strengthFollowsTheDifficulty() {
        // difficulty, health range, damage range, armour, speed, knockback resistance
        Object[][] rows = {
            {Difficulty.HARD, 50, 60, 6.0, 8.0, 6.0, 0.28, 0.3},
            {Difficulty.NORMAL, 30, 40, 3.6, 5.6, 4.0, 0.23, 0.0},
            {Difficulty.EASY, 20, 30, 3.0, 5.0, 2.0, 0.23, 0.0},
        };
        try (Scene scene = Scene.start()) {
            scene.clearForecast();
            for (Object[] row : rows) {
                scene.server.setDifficulty((Difficulty) row[0]);
                // All three rows spawn at the same spot in one scene; each spawn reads the
                // difficulty that is current at that moment.
                BloodZombieEntity zombie = scene.spawn(ModEntities.BLOOD_ZOMBIE.get(), 5, Scene.GROUND, 5, MobSpawnType.COMMAND);
                String name = row[0].toString();
                float health = zombie.m_21233_();
                // Health is rolled within a range, so the test checks inclusive bounds, for
                // example 50 to 60 on hard.
                assertTrue(health >= (int) row[1] && health <= (int) row[2], name + " health " + health);
                // Spawning sets current health to the rolled maximum.
                assertEquals(health, zombie.m_21223_(), name);
                double damage = zombie.m_21133_(Attributes.f_22281_);
                // The 1e-6 margin lets values that land exactly on a bound pass despite float
                // rounding.
                assertTrue(damage >= (double) row[3] - 1e-6 && damage <= (double) row[4] + 1e-6, name + " damage " + damage);
                assertEquals((double) row[5], zombie.m_21133_(Attributes.f_22284_), 1e-6, name);
                assertEquals((double) row[6], zombie.m_21133_(Attributes.f_22279_), 1e-6, name);
                assertEquals((double) row[7], zombie.m_21133_(Attributes.f_22278_), 1e-6, name);
            }
        }
    }
}
