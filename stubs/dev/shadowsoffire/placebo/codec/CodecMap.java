// Stand-in for Placebo's CodecMap: codecs registered by id; decodes an object by its "type" field.
package dev.shadowsoffire.placebo.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class CodecMap<V> implements Codec<V> {
    private final String name;
    private final Map<ResourceLocation, Codec<? extends V>> codecs = new LinkedHashMap<>();

    public CodecMap(String name) {
        this.name = name;
    }

    public void register(ResourceLocation id, Codec<? extends V> codec) {
        if (codecs.containsKey(id)) {
            throw new UnsupportedOperationException("Attempted to register a " + name + " codec with the id " + id + " twice");
        }
        codecs.put(id, codec);
    }

    /** Forgets every registered codec (at the start of a game load). */
    public void clear() {
        codecs.clear();
    }

    public boolean containsKey(ResourceLocation id) {
        return codecs.containsKey(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public DataResult<V> decode(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) {
            return DataResult.error(name + " needs a type: " + json);
        }
        ResourceLocation type = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
        Codec<? extends V> codec = codecs.get(type);
        return codec == null ? DataResult.error("Unknown " + name + " type " + type) : (DataResult<V>) codec.decode(json);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public JsonElement encode(V value) {
        // Tries each registered codec in order until one does not throw ClassCastException, where
        // Placebo's CodecMap encodes with the codec the value names through getCodec.
        for (Map.Entry<ResourceLocation, Codec<? extends V>> e : codecs.entrySet()) {
            try {
                JsonElement json = ((Codec) e.getValue()).encode(value);
                if (json instanceof JsonObject obj) {
                    obj.addProperty("type", e.getKey().toString());
                }
                return json;
            } catch (ClassCastException ignored) {
                // not this codec's type
            }
        }
        throw new IllegalArgumentException("No " + name + " codec for " + value);
    }
}
