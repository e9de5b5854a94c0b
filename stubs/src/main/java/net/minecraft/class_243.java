// Stand-in for Minecraft's Vec3d (class_243): plain state, intermediary names only.
package net.minecraft;

public class class_243 implements class_2374 {
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);  // ZERO
    public final double field_1352;  // x
    public final double field_1351;  // y
    public final double field_1350;  // z

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public class_243 method_1019(class_243 a0) {  // add
        return new class_243(field_1352 + a0.field_1352, field_1351 + a0.field_1351, field_1350 + a0.field_1350);
    }

    public class_243 method_1021(double a0) {  // multiply
        return new class_243(field_1352 * a0, field_1351 * a0, field_1350 * a0);
    }

    @Override
    public double method_10216() { return field_1352; }  // getX

    @Override
    public double method_10214() { return field_1351; }  // getY

    @Override
    public double method_10215() { return field_1350; }  // getZ

    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 other && Double.compare(field_1352, other.field_1352) == 0
                && Double.compare(field_1351, other.field_1351) == 0 && Double.compare(field_1350, other.field_1350) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(field_1352) * 31 + Double.hashCode(field_1351)) * 31 + Double.hashCode(field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
