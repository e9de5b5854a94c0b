// Stand-in for Minecraft's DamageResistantComponent (class_10215): plain state, intermediary names only.
package net.minecraft;

/**
 * Makes an item (and its dropped entity) immune to the damage types in a tag, e.g. fire.
 */
public final class class_10215 {
    private final class_6862<?> hostTypes;

    public class_10215(class_6862<?> a0) {
        this.hostTypes = a0;
    }

    // The damage type tag this item resists.
    public class_6862<?> hostTypes() {
        return hostTypes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_10215 other && hostTypes.equals(other.hostTypes);
    }

    @Override
    public int hashCode() {
        return hostTypes.hashCode();
    }
}
