// Stand-in for Champions' ChampionCapability: the champion attached to each hostile mob, created on first use.
package top.theillusivec4.champions.common.capability;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.champions.api.IChampion;
import top.theillusivec4.champions.common.rank.Rank;

public class ChampionCapability {

    private static final Map<Entity, IChampion> CHAMPIONS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Present only for hostile living mobs; the same champion is returned for the same mob. */
    public static LazyOptional<IChampion> getCapability(Entity entity) {
        if (!(entity instanceof Enemy) || !(entity instanceof LivingEntity)) {
            return LazyOptional.empty();
        }
        return LazyOptional.of(() -> CHAMPIONS.computeIfAbsent(entity, e -> new Champion()));
    }

    private static final class Champion implements IChampion, IChampion.Server {
        private Rank rank;

        @Override
        public Server getServer() {
            return this;
        }

        @Override
        public Optional<Rank> getRank() {
            return Optional.ofNullable(rank);
        }

        @Override
        public void setRank(Rank rank) {
            this.rank = rank;
        }
    }
}
