// Stand-in for DataFixerUpper's Codec: decodes a value from JSON (the only form the host reads: data-pack JSON).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

@FunctionalInterface
public interface Codec<A> {
    // throws JsonParseException (or another RuntimeException) when the JSON does not fit
    A decode(JsonElement json);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(object -> {
            JsonElement value = object.get(name);
            // Throws, where DataFixerUpper returns an error result.
            if (value == null) throw new JsonParseException("No key " + name + " in " + object);
            return decode(value);
        });
    }
}
