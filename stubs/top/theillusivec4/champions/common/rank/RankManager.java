// Stand-in for Champions' RankManager: the tier -> rank map, rebuilt by buildRanks from the configured rank table.
package top.theillusivec4.champions.common.rank;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

public class RankManager {

    private static TreeMap<Integer, Rank> RANKS = new TreeMap<>();

    /**
     * The configured ranks (Champions reads them from its config file; here a list that can be edited
     * before buildRanks, as a changed config would be).
     */
    public static final List<Rank> RANK_TABLE = new ArrayList<>(List.of(
            new Rank(1, 1, 1, 60, "#FFFFFF", List.of(), List.of()),
            new Rank(2, 2, 2, 25, "#55FF55", List.of(), List.of()),
            new Rank(3, 3, 3, 10, "#5555FF", List.of(), List.of()),
            new Rank(4, 4, 5, 4, "#AA00AA", List.of(), List.of()),
            new Rank(5, 5, 8, 1, "#FFAA00", List.of(), List.of())));

    /** Replaces RANKS with the ranks of the table, keyed by tier (a later row wins for a repeated tier). */
    public static void buildRanks() {
        TreeMap<Integer, Rank> ranks = new TreeMap<>();
        for (Rank rank : RANK_TABLE) {
            ranks.put(rank.getTier(), rank);
        }
        RANKS.clear();
        RANKS.putAll(ranks);
    }

    public static Optional<Rank> getRank(int tier) {
        return Optional.ofNullable(RANKS.get(tier));
    }
}
