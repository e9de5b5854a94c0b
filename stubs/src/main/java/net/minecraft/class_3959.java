// Stand-in for Minecraft's RaycastContext (class_3959): plain state, intermediary names only.
package net.minecraft;

/**
 * A ray from start to end that stops at the first block whose collision shape it meets (fluids
 * are passed through).
 */
public class class_3959 {
    final class_243 hostStart;
    final class_243 hostEnd;
    final class_3960 hostShape;
    final class_242 hostFluids;
    final class_1297 hostEntity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.hostStart = start;
        this.hostEnd = end;
        this.hostShape = shapeType;
        this.hostFluids = fluidHandling;
        this.hostEntity = entity;
    }

    public static enum class_242 {
        field_1348;  // NONE
    }

    public static enum class_3960 {
        field_17558;  // COLLIDER
    }
}
