/*
 * Calls RankManager.buildRanks directly, without a Scene, and reads the private static RANKS map
 * by reflection. It checks that tier 6 is added after the table's tiers and that a tier 6 already
 * in RANK_TABLE is kept as is.
 */
package com.fentalin.destructive_moon.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import top.theillusivec4.champions.common.rank.Rank;
import top.theillusivec4.champions.common.rank.RankManager;

/** Issue 10, job "Mixin": ChampionsRankMixin, applied by the stand-in loader, adds tier 6 at the end of buildRanks. */
class ChampionsRankMixinTest {

    @SuppressWarnings("unchecked")
    private static TreeMap<Integer, Rank> ranks() throws ReflectiveOperationException {
        Field field = RankManager.class.getDeclaredField("RANKS");
        field.setAccessible(true);
        return (TreeMap<Integer, Rank>) field.get(null);
    }

    @Test
    void buildRanksAddsTheBloodMoonTierBesideTheTable() throws Exception {
        // Rebuilds RANKS from the current table first, so the checks do not depend on what earlier
        // tests left behind.
        RankManager.buildRanks();

        TreeMap<Integer, Rank> ranks = ranks();
        assertEquals(Set.of(1, 2, 3, 4, 5, 6), ranks.keySet());
        Rank bloodMoon = ranks.get(6);
        assertEquals(6, bloodMoon.getTier());
        assertEquals(3, bloodMoon.getNumAffixes());
        assertEquals(10, bloodMoon.getGrowthFactor());
        assertEquals("#FF0000", bloodMoon.getDefaultColor());
    }

    @Test
    void aTierSixFromTheTableIsKept() throws Exception {
        Rank own = new Rank(6, 1, 2, 5, "#00FF00", List.of(), List.of());
        // RANK_TABLE is shared static state. The finally block removes this rank and rebuilds, so
        // later tests see the usual table.
        RankManager.RANK_TABLE.add(own);
        try {
            RankManager.buildRanks();
            // The table's own instance must stay under key 6 and the size must stay 6, so nothing
            // is added beside it.
            assertSame(own, ranks().get(6));
            assertEquals(6, ranks().size());
        } finally {
            RankManager.RANK_TABLE.remove(own);
            RankManager.buildRanks();
        }
    }
}
