// Stand-in for Minecraft's BlockItem (class_1747): plain state, intermediary names only.
package net.minecraft;

import java.util.Map;
import java.util.function.Consumer;

/**
 * An item that places a block; the block is looked up in class_7923.field_41175 by its id.
 */
public class class_1747 extends class_1792 {
    private final class_2960 hostBlockId;

    /**
     * Places nothing, unlike the game's BlockItem.
     */
    class_1747(String blockId, int maxCount, Consumer<Map<class_9331<?>, Object>> setup) {
        super(maxCount, setup);
        this.hostBlockId = class_2960.hostParse(blockId);
    }

    public class_2248 method_7711() { return class_7923.field_41175.method_63535(hostBlockId); }  // getBlock
}
