// Stand-in for Minecraft's EntityAttributeInstance (class_1324): plain state, intermediary names only.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_6880<class_1320> hostAttribute;
    private final Map<class_2960, class_1322> hostModifiers = new LinkedHashMap<>();
    private double hostBaseValue;

    public class_1324(class_6880<class_1320> attribute) {
        this.hostAttribute = attribute;
        this.hostBaseValue = attribute.comp_349().hostDefault();
    }

    public void method_6192(double a0) { hostBaseValue = a0; }  // setBaseValue
    public boolean method_6200(class_2960 a0) { return hostModifiers.remove(a0) != null; }  // removeModifier
    public void method_61163(class_1322 a0) { hostModifiers.put(a0.comp_2447(), a0); }  // overwritePersistentModifier

    /** Adds or replaces a modifier by id (the modifiers of equipped items and effects). */
    void hostPut(class_1322 modifier) {
        hostModifiers.put(modifier.comp_2447(), modifier);
    }

    double hostBaseValue() {
        return hostBaseValue;
    }

    Collection<class_1322> hostModifiers() {
        return Collections.unmodifiableCollection(hostModifiers.values());
    }

    /** The value: base, plus every ADD_VALUE, then times (1 + each ADD_MULTIPLIED_TOTAL), clamped to the attribute's range. */
    public double hostValue() {
        double value = hostBaseValue;
        for (class_1322 modifier : hostModifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6328) value += modifier.comp_2449();
        }
        // ADD_MULTIPLIED_BASE modifiers are ignored here; Minecraft applies them to the summed
        // value before this loop.
        for (class_1322 modifier : hostModifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6331) value *= 1.0 + modifier.comp_2449();
        }
        return hostAttribute.comp_349().hostClamp(value);
    }
}
