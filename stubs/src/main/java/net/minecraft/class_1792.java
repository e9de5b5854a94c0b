// Stand-in for Minecraft's Item (class_1792): plain state, intermediary names only.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * An item type: how many fit in a stack and the components every stack of it starts with (max
 * damage, equippable slot, attribute modifiers, ...). Items live in class_7923.field_41178 under
 * their ids (class_1802 registers them); toString gives that id, as on the server.
 */
public class class_1792 {
    private final int hostMaxCount;
    private final Consumer<Map<class_9331<?>, Object>> hostComponentSetup;
    private Map<class_9331<?>, Object> hostComponents;

    // setup puts the item's own default components in (after the ones every item has); it runs
    // on first use, when all registries are filled.
    class_1792(int maxCount, Consumer<Map<class_9331<?>, Object>> setup) {
        this.hostMaxCount = maxCount;
        this.hostComponentSetup = setup;
    }

    /**
     * Fixed here; the game reads the max stack size from the item's components.
     */
    public int hostMaxCount() {
        return hostMaxCount;
    }

    // The item's registry id.
    public class_2960 hostId() {
        return class_7923.field_41178.method_10221(this);
    }

    // The components every stack of this item starts with.
    synchronized Map<class_9331<?>, Object> hostComponents() {
        if (hostComponents == null) {
            Map<class_9331<?>, Object> components = new LinkedHashMap<>();
            components.put(class_9334.field_49632, new class_9290(java.util.List.of()));
            components.put(class_9334.field_49633, class_9304.field_49385);
            components.put(class_9334.field_49639, 0);
            components.put(class_9334.field_49636, class_9285.field_49326);
            components.put(class_9334.field_54199, hostId());
            hostComponentSetup.accept(components);
            hostComponents = Collections.unmodifiableMap(components);
        }
        return hostComponents;
    }

    // The item's English name, e.g. "Diamond Sword".
    public String hostName() {
        String path = hostId().method_12832();
        if (path.startsWith("music_disc_")) return "Music Disc";
        if (path.endsWith("_smithing_template")) return "Smithing Template";
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(word.equals("of") || word.equals("the") ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return name.toString();
    }

    @Override
    public String toString() {
        return hostId().toString();
    }
}
