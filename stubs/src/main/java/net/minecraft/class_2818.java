// Stand-in for Minecraft's WorldChunk (class_2818): plain state, intermediary names only.
package net.minecraft;

/**
 * A 16x16 column of a world. The stand-in's worlds keep their blocks themselves, so a chunk is
 * only its world and position.
 */
public class class_2818 {
    private final class_1937 hostWorld;
    private final int hostX;
    private final int hostZ;

    class_2818(class_1937 world, int x, int z) {
        this.hostWorld = world;
        this.hostX = x;
        this.hostZ = z;
    }

    @Override
    public String toString() {
        return "Chunk[" + hostX + ", " + hostZ + "] in " + hostWorld.method_27983().method_29177();
    }
}
