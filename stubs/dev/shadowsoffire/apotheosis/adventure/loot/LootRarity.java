// Stand-in for Apotheosis' LootRarity: the loot rarities in ordinal order, and maps keyed by them.
package dev.shadowsoffire.apotheosis.adventure.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.Map;

public final class LootRarity {
    /**
     * A fixed list of six rarities in this stub, where Apotheosis reads its rarities from data
     * through RarityRegistry.
     */
    public static final List<LootRarity> VALUES = List.of(new LootRarity("common", 0), new LootRarity("uncommon", 1),
            new LootRarity("rare", 2), new LootRarity("epic", 3), new LootRarity("mythic", 4), new LootRarity("ancient", 5));
    public static final Codec<LootRarity> CODEC = Codec.STRING.comapFlatMap(LootRarity::byId, LootRarity::id);
    private final String id;
    private final int ordinal;

    private LootRarity(String id, int ordinal) {
        this.id = id;
        this.ordinal = ordinal;
    }

    public String id() {
        return id;
    }

    public int ordinal() {
        return ordinal;
    }

    private static DataResult<LootRarity> byId(String id) {
        return VALUES.stream().filter(r -> r.id.equals(id)).findFirst().map(DataResult::success)
                .orElseGet(() -> DataResult.error("Unknown rarity " + id));
    }

    public static <V> Codec<Map<LootRarity, V>> mapCodec(Codec<V> values) {
        return Codec.unboundedMap(CODEC, values);
    }

    @Override
    public String toString() {
        return id;
    }
}
