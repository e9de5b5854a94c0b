// Stand-in for DataFixerUpper's Codec: turns values of type A into a serialized form and back.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /**
     * A codec for the JSON format, from a function that writes a value as JSON and one that reads
     * it back; either may throw to report an error. Other formats give an error result.
     */
    static <A> Codec<A> hostOfJson(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                if (!hostIsJson(ops)) {
                    return DataResult.error(() -> "Unsupported format: " + ops);
                }
                try {
                    return DataResult.success((T) encoder.apply(input));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                if (!hostIsJson(ops)) {
                    return DataResult.error(() -> "Unsupported format: " + ops);
                }
                try {
                    return DataResult.success(decoder.apply((JsonElement) input));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }
        };
    }

    private static boolean hostIsJson(DynamicOps<?> ops) {
        while (ops instanceof ForwardingDynamicOps<?> forwarding) {
            ops = forwarding.delegate;
        }
        return ops instanceof JsonOps;
    }
}
