// Stand-in for Minecraft's Potion (class_1842): plain state, intermediary names only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A brewable potion: its base name (swiftness for long_swiftness) and its effects. The effects
 * name status effects by id and are made from the status effect registry when asked for.
 */
public final class class_1842 {
    private final String hostBaseName;
    private final Object[] hostSpecs;

    // specs: effect id, duration, amplifier, effect id, duration, amplifier, ...
    class_1842(String baseName, Object... specs) {
        this.hostBaseName = baseName;
        this.hostSpecs = specs;
    }

    public String hostBaseName() {
        return hostBaseName;
    }

    // Fresh instances of the potion's effects; an effect the status effect registry lacks is
    // left out.
    public List<class_1293> hostEffects() {
        List<class_1293> effects = new ArrayList<>();
        for (int i = 0; i < hostSpecs.length; i += 3) {
            class_6880<class_1291> type = class_7923.field_41174.hostEntry((String) hostSpecs[i]);
            if (type != null) effects.add(new class_1293(type, (Integer) hostSpecs[i + 1], (Integer) hostSpecs[i + 2]));
        }
        return effects;
    }
}
