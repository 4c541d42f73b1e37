// Stand-in for Apotheosis' GemClass: a named group of item kinds a gem bonus applies to.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;

/**
 * Item kinds are plain strings here, where Apotheosis keeps a gem class's types as loot
 * categories.
 */
public record GemClass(String key, List<String> types) {
    public static final Codec<GemClass> CODEC = Codec.of(json -> {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("key") || !json.getAsJsonObject().has("types")) {
            return DataResult.error("A gem class needs a key and types: " + json);
        }
        List<String> types = new ArrayList<>();
        json.getAsJsonObject().getAsJsonArray("types").forEach(t -> types.add(t.getAsString()));
        return DataResult.success(new GemClass(json.getAsJsonObject().get("key").getAsString(), List.copyOf(types)));
    }, c -> {
        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
        obj.addProperty("key", c.key);
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
        c.types.forEach(arr::add);
        obj.add("types", arr);
        return obj;
    });
}
