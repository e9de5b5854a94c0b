// Stand-in for Minecraft's EntityAttribute (class_1320, a clamped attribute): plain state, intermediary names only.
package net.minecraft;

public class class_1320 {
    private final double hostDefault;
    private final double hostMin;
    private final double hostMax;

    class_1320(double defaultValue, double min, double max) {
        this.hostDefault = defaultValue;
        this.hostMin = min;
        this.hostMax = max;
    }

    double hostDefault() {
        return hostDefault;
    }

    double hostClamp(double value) {
        return Double.isNaN(value) ? hostMin : Math.max(hostMin, Math.min(hostMax, value));
    }
}
