// Stand-in for Minecraft's Block (class_2248): plain state, intermediary names only.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A block type: how its states collide, whether they are full solid cubes, the fluid they hold,
 * the light they give, and their properties. Each combination of property values has one shared
 * state, so states can be compared with ==.
 */
public class class_2248 {
    // What a block's states are like (the stand-in's short form of Block.Settings).
    static final int HOST_AIR = 0;
    static final int HOST_PASSABLE = 1;  // no collision (plants, fire)
    static final int HOST_PARTIAL = 2;   // collides, but is not a full cube (cauldron, cactus)
    static final int HOST_FULL = 3;      // a full solid cube (stone)
    static final int HOST_LAVA = 4;      // a fluid block of lava

    final int hostKind;
    final int hostLight;
    String hostId = "minecraft:air";
    private final List<class_2769<?>> hostProperties;
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> hostStates = new HashMap<>();
    private final class_2680 hostDefault;

    class_2248(int kind, int light, class_2769<?>... properties) {
        this.hostKind = kind;
        this.hostLight = light;
        this.hostProperties = List.of(properties);
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        // Each property starts at its first value. Unlike Minecraft's Block, nothing here lets a
        // block choose a different default state.
        for (class_2769<?> property : properties) values.put(property, property.method_11898().get(0));
        this.hostDefault = hostState(values);
    }

    public class_2680 method_9564() { return hostDefault; }  // getDefaultState

    // The shared state with exactly these property values.
    class_2680 hostState(Map<class_2769<?>, Comparable<?>> values) {
        return hostStates.computeIfAbsent(Collections.unmodifiableMap(new LinkedHashMap<>(values)),
                v -> new class_2680(this, v));
    }

    boolean hostHasProperty(class_2769<?> property) {
        return hostProperties.contains(property);
    }

    // The block entity a newly placed state of this block gets, or null for none.
    class_2586 hostCreateBlockEntity(class_2338 pos, class_2680 state) {
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + hostId + "}";
    }
}
