// Stand-in for Minecraft's BlockPos (class_2338, with the members of Vec3i): plain state, intermediary names only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * An immutable block position. Positions are compared by their coordinates, so a position can be
 * used as a map key; toImmutable hands back the same object.
 */
public class class_2338 {
    private final int hostX;
    private final int hostY;
    private final int hostZ;

    public class_2338(int x, int y, int z) {
        this.hostX = x;
        this.hostY = y;
        this.hostZ = z;
    }

    public class_2338 method_10062() { return this; }  // toImmutable

    public class_2338 method_10069(int a0, int a1, int a2) {  // add
        return a0 == 0 && a1 == 0 && a2 == 0 ? this : new class_2338(hostX + a0, hostY + a1, hostZ + a2);
    }

    public class_2338 method_10074() { return method_10069(0, -1, 0); }  // down

    public class_2338 method_10084() { return method_10069(0, 1, 0); }  // up

    public class_2338 method_10086(int a0) { return method_10069(0, a0, 0); }  // up

    public class_2338 method_10093(class_2350 a0) {  // offset
        return method_10069(a0.hostDx, a0.hostDy, a0.hostDz);
    }

    // Every position of the box spanned by the two corners, x fastest, then y, then z.
    public static Iterable<class_2338> method_10097(class_2338 a0, class_2338 a1) {  // iterate
        int x0 = Math.min(a0.hostX, a1.hostX), x1 = Math.max(a0.hostX, a1.hostX);
        int y0 = Math.min(a0.hostY, a1.hostY), y1 = Math.max(a0.hostY, a1.hostY);
        int z0 = Math.min(a0.hostZ, a1.hostZ), z1 = Math.max(a0.hostZ, a1.hostZ);
        // Minecraft hands out one reused mutable position while iterating. Here every position is
        // a new object, and the whole box is built before returning.
        List<class_2338> positions = new ArrayList<>();
        for (int z = z0; z <= z1; z++) {
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) positions.add(new class_2338(x, y, z));
            }
        }
        return positions;
    }

    public static class_2338 method_49637(double a0, double a1, double a2) {  // ofFloored
        return new class_2338((int) Math.floor(a0), (int) Math.floor(a1), (int) Math.floor(a2));
    }

    public static class_2338 method_49638(class_2374 a0) {  // ofFloored
        return method_49637(a0.method_10216(), a0.method_10214(), a0.method_10215());
    }

    public int method_10260() { return hostZ; }  // getZ
    public int method_10263() { return hostX; }  // getX
    public int method_10264() { return hostY; }  // getY

    public String method_23854() { return hostX + ", " + hostY + ", " + hostZ; }  // toShortString

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 other && hostX == other.hostX && hostY == other.hostY && hostZ == other.hostZ;
    }

    @Override
    public int hashCode() {
        return (hostY + hostZ * 31) * 31 + hostX;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + hostX + ", y=" + hostY + ", z=" + hostZ + "}";
    }
}
