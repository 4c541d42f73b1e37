// Stand-in for Apotheosis' Gem: a gem definition read from data/<namespace>/gems, with its bonuses.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public final class Gem {
    private final ResourceLocation id;
    private final List<GemBonus> bonuses;

    private Gem(ResourceLocation id, List<GemBonus> bonuses) {
        this.id = id;
        this.bonuses = bonuses;
    }

    /** Reads a gem's JSON: every entry of "bonuses" through GemBonus.CODEC (by its "type"). */
    static DataResult<Gem> decode(ResourceLocation id, JsonObject json) {
        if (!json.has("bonuses") || !json.get("bonuses").isJsonArray()) {
            return DataResult.error("Gem " + id + " has no bonuses list");
        }
        List<GemBonus> bonuses = new ArrayList<>();
        for (JsonElement entry : json.getAsJsonArray("bonuses")) {
            DataResult<GemBonus> bonus = GemBonus.CODEC.decode(entry);
            if (bonus.error().isPresent()) {
                return DataResult.error("Gem " + id + ": " + bonus.error().get());
            }
            bonuses.add(bonus.result().orElseThrow().validate());
        }
        return DataResult.success(new Gem(id, List.copyOf(bonuses)));
    }

    public ResourceLocation getId() {
        return id;
    }

    public List<GemBonus> getBonuses() {
        return bonuses;
    }

    /** The bonus whose gem class lists this item category ("sword", "chestplate", ...). */
    public Optional<GemBonus> getBonus(String category) {
        return bonuses.stream().filter(b -> b.getGemClass().types().contains(category)).findFirst();
    }
}
