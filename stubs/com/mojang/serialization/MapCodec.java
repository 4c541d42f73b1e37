// Stand-in for DataFixerUpper's MapCodec: one named member of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/**
 * Works on a Gson JsonObject directly, not through DynamicOps and MapLike as in DataFixerUpper.
 */
public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    public DataResult<A> decode(JsonObject object) {
        JsonElement json = object.get(name);
        if (json == null) return DataResult.error("No key " + name + " in " + object);
        DataResult<A> result = codec.decode(json);
        return result.error().isPresent() ? DataResult.error(name + ": " + result.error().get()) : result;
    }

    public void encode(A value, JsonObject object) {
        object.add(name, codec.encode(value));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
