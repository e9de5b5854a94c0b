// Stand-in for Minecraft's ComponentType (class_9331): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;

import java.util.function.Function;

/**
 * The type of an item stack component, e.g. minecraft:custom_name. It knows how the component's
 * value is written to and read from JSON, which the item stack codec uses.
 */
public final class class_9331<T> {
    private final class_2960 hostId;
    private final Function<T, JsonElement> hostEncoder;
    private final Function<JsonElement, T> hostDecoder;

    class_9331(String id, Function<T, JsonElement> encoder, Function<JsonElement, T> decoder) {
        this.hostId = class_2960.hostParse(id);
        this.hostEncoder = encoder;
        this.hostDecoder = decoder;
    }

    public class_2960 hostId() {
        return hostId;
    }

    /**
     * Minecraft encodes components with codecs; this stub uses plain JSON functions.
     */
    JsonElement hostEncode(T value) {
        return hostEncoder.apply(value);
    }

    T hostDecode(JsonElement json) {
        return hostDecoder.apply(json);
    }

    @Override
    public String toString() {
        return hostId.toString();
    }
}
