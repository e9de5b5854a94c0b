// Stand-in for Minecraft's SimpleDefaultedRegistry (class_2348): plain state, intermediary names only.
package net.minecraft;


/**
 * A class_2370 with a default id: get answers the default value for an unknown or null id, getId
 * the default id for an unregistered value (Items and Blocks default to minecraft:air).
 */
public class class_2348<T> extends class_2370<T> implements class_7922<T> {
    private final class_2960 hostDefaultId;

    public class_2348(String defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.hostDefaultId = class_2960.hostParse(defaultId);
    }

    @Override
    public class_2960 method_10221(T a0) {  // getId
        class_2960 id = super.method_10221(a0);
        return id == null ? hostDefaultId : id;
    }

    @Override
    public T method_63535(class_2960 a0) {  // get
        T value = super.method_63535(a0);
        return value == null ? super.method_63535(hostDefaultId) : value;
    }
}
