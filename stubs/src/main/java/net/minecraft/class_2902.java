// Stand-in for Minecraft's Heightmap (class_2902): plain state, intermediary names only.
package net.minecraft;

public class class_2902 {
    public static enum class_2903 {
        field_13202,  // WORLD_SURFACE: any block but air
        field_13203;  // MOTION_BLOCKING_NO_LEAVES: blocks that collide, and fluids

        // Whether a state counts for this heightmap.
        boolean hostCounts(class_2680 state) {
            if (this == field_13202) return !state.method_26215();
            return state.hostCollides() || !state.method_26227().method_15769();
        }
    }
}
