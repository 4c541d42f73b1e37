// Stand-in for DataFixerUpper's Codec, simplified to read and write Gson trees directly (no DynamicOps).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * API: a Codec turns JSON into an A ({@code decode(JsonElement) -> DataResult<A>}) and back
 * ({@code encode(A) -> JsonElement}). Write one by hand as a class, or with {@code Codec.of(decoder, encoder)}.
 * Failures are returned as {@code DataResult.error(message)}, never thrown; read the outcome with
 * {@code result()} or {@code error()}. {@code fieldOf(name)} gives a MapCodec for one member of a
 * JsonObject; its {@code forGetter(getter)} is a field for {@code RecordCodecBuilder.create}.
 */
public interface Codec<A> {
    Codec<Float> FLOAT = of(j -> j.isJsonPrimitive() && j.getAsJsonPrimitive().isNumber()
            ? DataResult.success(j.getAsFloat()) : DataResult.error("Not a number: " + j), JsonPrimitive::new);
    Codec<String> STRING = of(j -> j.isJsonPrimitive() && j.getAsJsonPrimitive().isString()
            ? DataResult.success(j.getAsString()) : DataResult.error("Not a string: " + j), JsonPrimitive::new);

    DataResult<A> decode(JsonElement json);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> decoder, Function<A, JsonElement> encoder) {
        return new Codec<>() {
            @Override
            public DataResult<A> decode(JsonElement json) {
                return decoder.apply(json);
            }

            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    /** A JSON object whose member names are decoded by keys (as JSON strings) and whose values by values. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(j -> {
            if (!j.isJsonObject()) return DataResult.error("Not a JSON object: " + j);
            Map<K, V> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : j.getAsJsonObject().entrySet()) {
                DataResult<K> k = keys.decode(new JsonPrimitive(e.getKey()));
                DataResult<V> v = values.decode(e.getValue());
                String error = k.error().or(v::error).orElse(null);
                if (error != null) return DataResult.error(e.getKey() + ": " + error);
                map.put(k.result().orElseThrow(), v.result().orElseThrow());
            }
            return DataResult.success(map);
        }, map -> {
            JsonObject o = new JsonObject();
            map.forEach((k, v) -> o.add(keys.encode(k).getAsString(), values.encode(v)));
            return o;
        });
    }

    /** A codec of B read through this one; decoding may fail (e.g. looking a name up). */
    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<B>> to, Function<? super B, ? extends A> from) {
        return of(j -> decode(j).flatMap(to), b -> encode(from.apply(b)));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
