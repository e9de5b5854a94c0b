// Stand-in for Minecraft's TypedEntityData (class_11580): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Data for a (block) entity of one type carried on an item, e.g. a spawner's SpawnData; the "id"
 * key is kept out of the NBT and written from the type.
 */
public final class class_11580<T> {
    private final T hostType;
    private final class_2487 hostNbt;

    private class_11580(T type, class_2487 nbt) {
        this.hostType = type;
        this.hostNbt = nbt;
    }

    public static <T> class_11580<T> method_72535(T a0, class_2487 a1) {  // create
        class_2487 nbt = a1.method_10553();
        nbt.method_10551("id");
        return new class_11580<>(a0, nbt);
    }

    public class_2487 method_72540() { return hostNbt.method_10553(); }  // copyNbtWithoutId

    public T hostType() {
        return hostType;
    }

    // JSON form: the NBT with "id" set to the block entity type's id.
    JsonElement hostToJson() {
        JsonObject json = hostNbt.hostToJson().getAsJsonObject();
        // Only block entity types get their "id" written back in this stub; Minecraft writes it
        // for entity types too.
        if (hostType instanceof class_2591<?> type) {
            class_2960 id = class_7923.field_41181.method_10221(type);
            if (id != null) json.addProperty("id", id.toString());
        }
        return json;
    }

    static class_11580<class_2591<?>> hostFromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject().deepCopy();
        if (!o.has("id")) throw new IllegalArgumentException("Block entity data has no id");
        class_2591<?> type = class_7923.field_41181.method_63535(class_2960.hostParse(o.remove("id").getAsString()));
        if (type == null) throw new IllegalArgumentException("Unknown block entity type: " + json);
        return method_72535(type, (class_2487) class_2520.hostFromJson(o));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_11580<?> other && hostType == other.hostType && hostNbt.equals(other.hostNbt);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(hostType) + hostNbt.hashCode();
    }
}
