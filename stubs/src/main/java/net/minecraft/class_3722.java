// Stand-in for Minecraft's LecternBlockEntity (class_3722): plain state, intermediary names only.
package net.minecraft;

public class class_3722 extends class_2586 {
    public class_3722(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
