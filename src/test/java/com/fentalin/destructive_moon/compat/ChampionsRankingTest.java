/*
 * Checks that under a super blood moon with Champions loaded, about one zombie in ten gets tier 6.
 * The rank is assigned on the tick after the zombie joins, not while it joins. No zombie may be
 * ranked in a plain blood moon or without Champions. night builds the scene, zombies spawns
 * natural zombies at one point, and ranks reads each zombie's champion capability.
 */
package com.fentalin.destructive_moon.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import top.theillusivec4.champions.common.capability.ChampionCapability;
import top.theillusivec4.champions.common.rank.Rank;
import top.theillusivec4.champions.common.rank.RankManager;

/** Issue 10, job "Ranking in a super blood moon": ChampionsCompat through GameEventHandler's join handler. */
class ChampionsRankingTest {
    /** A scene at night under that moon. */
    private static Scene night(String moon, Set<String> mods) {
        // The forecast is cleared before scheduling, so the requested moon is the only event
        // today.
        Scene scene = Scene.start(Dist.DEDICATED_SERVER, mods);
        scene.clearForecast();
        scene.schedule(moon, 0);
        scene.level.m_8615_(18000);
        return scene;
    }

    private static List<Zombie> zombies(Scene scene, int count) {
        List<Zombie> zombies = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            zombies.add(scene.spawn(EntityType.f_20501_, 10.5, Scene.GROUND, 10.5, MobSpawnType.NATURAL));
        }
        return zombies;
    }

    /**
     * A zombie without a rank contributes nothing, so the list length is the number of ranked
     * zombies. orElseThrow fails if a zombie lacks the capability.
     */
    private static List<Rank> ranks(List<Zombie> zombies) {
        return zombies.stream().flatMap(z -> ChampionCapability.getCapability(z).resolve().orElseThrow().getServer().getRank().stream()).toList();
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<Integer, Rank> rankTable() throws ReflectiveOperationException {
        Field field = RankManager.class.getDeclaredField("RANKS");
        field.setAccessible(true);
        return (TreeMap<Integer, Rank>) field.get(null);
    }

    @Test
    void aboutOneMobInTenJoiningASuperBloodMoonGetsTierSixOnTheNextTask() throws Exception {
        try (Scene scene = night("super_blood_moon", Scene.ALL_MODS)) {
            // Tier 6 is removed from RANKS first. After the tick it must be present again with 3
            // affixes and "#FF0000".
            rankTable().remove(6);
            List<Zombie> alive = zombies(scene, 300);
            // These 300 extra zombies go through m_146870_ before any tick and must stay unranked.
            List<Zombie> gone = zombies(scene, 300);
            gone.forEach(Zombie::m_146870_);
            assertTrue(ranks(alive).isEmpty(), "not while joining");

            scene.tick(1);
            Rank tierSix = rankTable().get(6);
            assertEquals(3, tierSix.getNumAffixes());
            assertEquals("#FF0000", tierSix.getDefaultColor());
            List<Rank> ranked = ranks(alive);
            // 10% of 300 is 30; the bounds 11 to 54 allow for random spread. Every ranked zombie
            // must hold the same tier-six instance.
            assertTrue(ranked.size() > 10 && ranked.size() < 55, "10% ranked, got " + ranked.size() + " of 300");
            assertTrue(ranked.stream().allMatch(rank -> rank == tierSix));
            assertTrue(ranks(gone).isEmpty(), "mobs gone before the task stay unranked");
        }
    }

    @Test
    void noMobIsRankedInAPlainBloodMoonOrWithoutChampions() {
        // One case is a plain blood moon with all mods, the other a super blood moon without
        // Champions. Each spawns 100 zombies and ticks once, and none may be ranked.
        Map<String, Set<String>> cases = Map.of("blood_moon", Scene.ALL_MODS,
                "super_blood_moon", Set.of("enhancedcelestials", "apotheosis"));
        cases.forEach((moon, mods) -> {
            try (Scene scene = night(moon, mods)) {
                List<Zombie> zombies = zombies(scene, 100);
                scene.tick(1);
                assertTrue(ranks(zombies).isEmpty(), moon + " with " + mods);
            }
        });
    }
}
