// Stand-in for DataFixerUpper's RecordCodecBuilder: a JSON-object codec built from named fields and a constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** A field of record O with value F: how to read it from, and write it into, the record's JSON object. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final Function<JsonObject, DataResult<F>> decoder;
    private final BiConsumer<F, JsonObject> encoder;

    private RecordCodecBuilder(Function<O, F> getter, Function<JsonObject, DataResult<F>> decoder,
                               BiConsumer<F, JsonObject> encoder) {
        this.getter = getter;
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(getter, field::decode, field::encode);
    }

    /** Usage: {@code create(inst -> inst.group(fieldA, fieldB).apply(inst, O::new))}. */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return Codec.of(j -> j.isJsonObject() ? record.decoder.apply(j.getAsJsonObject())
                : DataResult.error("Not a JSON object: " + j), o -> {
            JsonObject object = new JsonObject();
            record.write(o, object);
            return object;
        });
    }

    private void write(O record, JsonObject object) {
        encoder.accept(getter.apply(record), object);
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * Only a two-field group exists here; DataFixerUpper's Instance.group accepts one to
         * sixteen fields.
         */
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(a, b);
        }
    }

    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, BiFunction<A, B, O> constructor) {
            // Decoding stops at the first field's error, so b is not read then; DataFixerUpper's
            // builder decodes both fields and joins their errors.
            return new RecordCodecBuilder<>(o -> o,
                    j -> a.decoder.apply(j).flatMap(x -> b.decoder.apply(j).map(y -> constructor.apply(x, y))),
                    (o, j) -> {
                        a.write(o, j);
                        b.write(o, j);
                    });
        }
    }
}
