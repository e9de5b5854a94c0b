// Stand-in for Minecraft's SimpleInventory (class_1277): plain state, intermediary names only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed number of slots; every change through setStack, removeStack or markDirty is told to the
 * listeners.
 */
public class class_1277 implements class_1263 {
    private final class_2371<class_1799> hostStacks;
    private final List<class_1265> hostListeners = new ArrayList<>();

    public class_1277(int size) {
        this.hostStacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    public void method_5489(class_1265 a0) {  // addListener
        hostListeners.add(a0);
    }

    public void method_5488(class_1265 a0) {  // removeListener
        hostListeners.remove(a0);
    }

    @Override
    public int method_5439() { return hostStacks.size(); }  // size

    @Override
    public class_1799 method_5438(int a0) {  // getStack
        return a0 >= 0 && a0 < hostStacks.size() ? hostStacks.get(a0) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int a0, int a1) {  // removeStack
        class_1799 taken = a0 >= 0 && a0 < hostStacks.size() && !hostStacks.get(a0).method_7960() && a1 > 0
                ? hostStacks.get(a0).method_7971(a1) : class_1799.field_8037;
        if (!taken.method_7960()) method_5431();
        return taken;
    }

    // The stack is kept as given, cut down to what one slot holds.
    @Override
    public void method_5447(int a0, class_1799 a1) {  // setStack
        hostStacks.set(a0, a1);
        int max = Math.min(method_5444(), a1.method_7914());
        if (a1.method_7947() > max) a1.method_7939(max);
        method_5431();
    }

    @Override
    public void method_5431() {  // markDirty
        for (class_1265 listener : new ArrayList<>(hostListeners)) listener.method_5453(this);
    }

    @Override
    public String toString() {
        return hostStacks.toString();
    }
}
