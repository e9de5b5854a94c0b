// Stand-in for Minecraft's Box (class_238): plain state, intermediary names only.
package net.minecraft;

/**
 * Two boxes with equal bounds are still unequal here, since equals and hashCode are not
 * overridden, unlike Minecraft's Box, which compares its six bounds.
 */
public class class_238 {
    public final double field_1323;  // minX
    public final double field_1322;  // minY
    public final double field_1321;  // minZ
    public final double field_1320;  // maxX
    public final double field_1325;  // maxY
    public final double field_1324;  // maxZ

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    // The unit cube of a block position.
    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    public class_238 method_1009(double a0, double a1, double a2) {  // expand
        return new class_238(field_1323 - a0, field_1322 - a1, field_1321 - a2, field_1320 + a0, field_1325 + a1, field_1324 + a2);
    }

    public class_238 method_1014(double a0) { return method_1009(a0, a0, a0); }  // expand

    public boolean method_994(class_238 a0) {  // intersects
        return field_1323 < a0.field_1320 && field_1320 > a0.field_1323
                && field_1322 < a0.field_1325 && field_1325 > a0.field_1322
                && field_1321 < a0.field_1324 && field_1324 > a0.field_1321;
    }

    @Override
    public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
