// Stand-in for Minecraft's WorldBorder (class_2784): plain state, intermediary names only.
package net.minecraft;

/**
 * A square border around a center; the default size is the vanilla maximum (29,999,984 blocks
 * from the center each way).
 */
public class class_2784 {
    private double hostCenterX;
    private double hostCenterZ;
    private double hostSize = 5.9999968E7;

    // Inside means west/north edges included, east/south edges excluded, as on the server.
    public boolean method_35317(double a0, double a1) {  // contains
        double half = hostSize / 2.0;
        return a0 >= hostCenterX - half && a0 < hostCenterX + half && a1 >= hostCenterZ - half && a1 < hostCenterZ + half;
    }

    // Sets the border's full width (twice its radius) around its center.
    public void hostSetSize(double size) {
        this.hostSize = size;
    }
}
