// Stand-in for Apotheosis' RarityRegistry: the loot rarities by ordinal, as holders.
package dev.shadowsoffire.apotheosis.adventure.loot;

import dev.shadowsoffire.placebo.reload.DynamicHolder;
import net.minecraft.resources.ResourceLocation;

public final class RarityRegistry {
    private RarityRegistry() {
    }

    /** The rarity of that ordinal; throws IndexOutOfBoundsException past the last one. */
    public static DynamicHolder<LootRarity> byOrdinal(int ordinal) {
        LootRarity rarity = LootRarity.VALUES.get(ordinal);
        return new DynamicHolder<>(new ResourceLocation("apotheosis", rarity.id()),
                id -> LootRarity.VALUES.stream().filter(r -> r.id().equals(id.m_135815_())).findFirst().orElse(null));
    }
}
