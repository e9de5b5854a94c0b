// Stand-in for Minecraft's EntityAttributeModifier (class_1322): plain state, intermediary names only.
package net.minecraft;

public final class class_1322 {
    private final class_2960 hostId;
    private final double hostValue;
    private final class_1323 hostOperation;

    public class_1322(class_2960 id, double value, class_1323 operation) {
        this.hostId = id;
        this.hostValue = value;
        this.hostOperation = operation;
    }

    public class_2960 comp_2447() { return hostId; }  // id
    public double comp_2449() { return hostValue; }  // value
    public class_1323 comp_2450() { return hostOperation; }  // operation

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1322 other && hostId.equals(other.hostId) && hostValue == other.hostValue
                && hostOperation == other.hostOperation;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(hostId, hostValue, hostOperation);
    }

    @Override
    public String toString() {
        return "AttributeModifier[id=" + hostId + ", amount=" + hostValue + ", operation=" + hostOperation + "]";
    }

    /**
     * Only two operations exist in this stub, while Minecraft's enum also has ADD_MULTIPLIED_BASE,
     * so no modifier here can use it.
     */
    public static enum class_1323 {
        field_6328,  // ADD_VALUE
        field_6331;  // ADD_MULTIPLIED_TOTAL
    }
}
