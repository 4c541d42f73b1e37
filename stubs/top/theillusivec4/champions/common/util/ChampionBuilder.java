// Stand-in for Champions' ChampionBuilder: turns a mob into a champion of a chosen tier.
package top.theillusivec4.champions.common.util;

import java.util.List;

import top.theillusivec4.champions.api.IChampion;
import top.theillusivec4.champions.api.affix.IAffix;
import top.theillusivec4.champions.common.rank.RankManager;

public class ChampionBuilder {

    /**
     * Gives the champion the rank of that tier from RankManager's RANKS; a tier missing there leaves it
     * unranked. Affixes are not modelled, so the preset list is not applied.
     */
    public static void spawnPreset(IChampion champion, int tier, List<IAffix> affixes) {
        RankManager.getRank(tier).ifPresent(rank -> champion.getServer().setRank(rank));
    }
}
