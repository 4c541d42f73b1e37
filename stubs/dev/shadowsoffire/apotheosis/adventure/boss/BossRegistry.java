// Stand-in for Apotheosis' BossRegistry: its table of invader kinds, picked at random by weight.
package dev.shadowsoffire.apotheosis.adventure.boss;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class BossRegistry {
    public static final BossRegistry INSTANCE = new BossRegistry();
    /** The boss table (Apotheosis reads it from data): the game's zombie and the destructive_moon blood zombie. */
    private final List<ApothBoss> bosses = List.of(
            new ApothBoss(new ResourceLocation("minecraft", "zombie"), 20, 1.0F),
            new ApothBoss(new ResourceLocation("destructive_moon", "blood_zombie"), 10, 1.0F));

    private BossRegistry() {
    }

    /** A boss by weight (plus quality times luck) among those whose entity type is registered; null if none. */
    @Nullable
    public ApothBoss getRandomItem(RandomSource random, float luck) {
        List<ApothBoss> usable = bosses.stream().filter(b -> b.getEntity() != null && b.weight(luck) > 0).toList();
        int roll = usable.isEmpty() ? 0 : random.m_188503_(usable.stream().mapToInt(b -> b.weight(luck)).sum());
        for (ApothBoss boss : usable) {
            roll -= boss.weight(luck);
            if (roll < 0) {
                return boss;
            }
        }
        return null;
    }
}
