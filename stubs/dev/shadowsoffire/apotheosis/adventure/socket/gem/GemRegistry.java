// Stand-in for Apotheosis' GemRegistry: the gems of the data files, read on first use after each game load.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import com.mojang.serialization.DataResult;
import dev.shadowsoffire.apotheosis.Apotheosis;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.DataResources;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GemRegistry {
    public static final GemRegistry INSTANCE = new GemRegistry();
    private static final Logger LOGGER = LoggerFactory.getLogger("GemRegistry");
    @Nullable
    private Map<ResourceLocation, Gem> gems;

    private GemRegistry() {
    }

    /** Forgets the gems read so far (the next lookup reads data/<namespace>/gems again). */
    public synchronized void clear() {
        gems = null;
    }

    /** The gem of that id, or null; a gem whose JSON does not decode is logged and left out. */
    @Nullable
    public synchronized Gem getValue(ResourceLocation id) {
        if (gems == null) {
            gems = new LinkedHashMap<>();
            DataResources.load("gems").forEach((gemId, json) -> {
                DataResult<Gem> gem = Gem.decode(gemId, json);
                gem.result().ifPresent(g -> gems.put(gemId, g));
                gem.error().ifPresent(error -> LOGGER.error("Skipping gem {}: {}", gemId, error));
            });
            LOGGER.info("Loaded {} gem(s)", gems.size());
        }
        return gems.get(id);
    }

    /** A gem item stack whose NBT names the gem and its rarity. */
    public static ItemStack createGemStack(Gem gem, LootRarity rarity) {
        ItemStack stack = new ItemStack(Apotheosis.GEM);
        stack.m_41784_().m_128359_(GemItem.GEM, gem.getId().toString());
        stack.m_41784_().m_128359_(GemItem.RARITY, rarity.id());
        return stack;
    }
}
