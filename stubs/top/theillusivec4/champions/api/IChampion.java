// Stand-in for Champions' IChampion: the champion capability of a hostile mob, with its server-side rank.
package top.theillusivec4.champions.api;

import java.util.Optional;

import top.theillusivec4.champions.common.rank.Rank;

public interface IChampion {

    Server getServer();

    /** Server-side champion state. */
    interface Server {

        /** Empty while the mob is unranked. */
        Optional<Rank> getRank();

        void setRank(Rank rank);
    }
}
