// Stand-in for DataFixerUpper's map codec, on JSON objects (Mojang DataFixerUpper), which cannot be downloaded here.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /**
     * Failure is a thrown exception here; DataFixerUpper's MapCodec returns a DataResult error
     * instead.
     */
    public abstract A decode(JsonObject json);

    public abstract void encode(A value, JsonObject json);

    public static <A> MapCodec<A> of(BiConsumer<? super A, JsonObject> encoder, Function<JsonObject, ? extends A> decoder) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                return decoder.apply(json);
            }

            @Override
            public void encode(A value, JsonObject json) {
                encoder.accept(value, json);
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return of((v, json) -> {
        }, json -> value);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    // a missing or unreadable field gives value
    public MapCodec<A> orElse(A value) {
        return of(this::encode, json -> {
            try {
                return decode(json);
            } catch (RuntimeException e) {
                return value;
            }
        });
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((value, json) -> encode(from.apply(value), json), json -> to.apply(decode(json)));
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject json = new JsonObject();
            encode(value, json);
            return json;
        }, json -> decode(json.getAsJsonObject()));
    }
}
