// Stand-in for Minecraft's VoxelShape (class_265): plain state, intermediary names only.
package net.minecraft;

/**
 * A block's collision shape; the stand-in knows two: the empty shape and a solid one.
 */
public final class class_265 {
    static final class_265 HOST_EMPTY = new class_265(true);
    static final class_265 HOST_SOLID = new class_265(false);

    private final boolean hostEmpty;

    private class_265(boolean empty) {
        this.hostEmpty = empty;
    }

    public boolean method_1110() { return hostEmpty; }  // isEmpty
}
