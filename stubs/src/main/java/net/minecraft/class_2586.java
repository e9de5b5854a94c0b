// Stand-in for Minecraft's BlockEntity (class_2586): plain state, intermediary names only.
package net.minecraft;

/**
 * The extra state a placed block keeps at its position (a lectern's book, ...). The world makes
 * one when a block that has one is placed and drops it when the block is replaced.
 */
public class class_2586 {
    private final class_2338 hostPos;
    private final class_2680 hostState;

    public class_2586(class_2338 pos, class_2680 state) {
        this.hostPos = pos;
        this.hostState = state;
    }

    // The world saves nothing in the stand-in, so there is no pending save to flag.
    public void method_5431() { }  // markDirty

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + hostState + " at " + hostPos.method_23854() + "}";
    }
}
