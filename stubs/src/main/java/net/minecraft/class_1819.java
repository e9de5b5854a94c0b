// Stand-in for Minecraft's ShieldItem (class_1819): plain state, intermediary names only.
package net.minecraft;

import java.util.Map;
import java.util.function.Consumer;

/**
 * The shield: blocks attacks while raised (its blocks-attacks component) and carries a banner's
 * patterns.
 */
public class class_1819 extends class_1792 {
    class_1819(Consumer<Map<class_9331<?>, Object>> setup) {
        super(1, setup);
    }
}
