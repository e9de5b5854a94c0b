// Stand-in for Minecraft's ItemStackArgument (class_2290): plain state, intermediary names only.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** A parsed item argument: the item and the component text given with it in brackets. */
public class class_2290 {
    private final class_1792 hostItem;
    // "[...]" as typed, or "" without components.
    private final String hostComponents;

    class_2290(class_1792 item, String components) {
        this.hostItem = item;
        this.hostComponents = components;
    }

    // A stack of the item with the components; with checkOverstack, more than one stack's
    // worth is refused as on the server.
    public class_1799 method_9781(int a0, boolean a1) throws CommandSyntaxException {  // createStack
        class_1799 stack = new class_1799(hostItem, a0);
        if (a1 && a0 > stack.method_7914()) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Can't give more than " + stack.method_7914() + " of "
                    + class_7923.field_41178.method_10221(hostItem))).create();
        }
        class_2287.hostApplyComponents(stack, hostComponents);
        return stack;
    }

    public String method_9782(class_7225.class_7874 a0) {  // asString
        return class_7923.field_41178.method_10221(hostItem) + hostComponents;
    }
}
