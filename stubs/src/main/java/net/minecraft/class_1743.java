// Stand-in for Minecraft's AxeItem (class_1743): plain state, intermediary names only.
package net.minecraft;

import java.util.Map;
import java.util.function.Consumer;

/**
 * An axe (strips logs; its hits disable a raised shield).
 */
public class class_1743 extends class_1792 {
    /**
     * Unlike the game's axe, this strips nothing.
     */
    class_1743(Consumer<Map<class_9331<?>, Object>> setup) {
        super(1, setup);
    }
}
