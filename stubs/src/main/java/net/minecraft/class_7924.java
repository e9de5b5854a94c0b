// Stand-in for Minecraft's RegistryKeys (class_7924): plain state, intermediary names only.
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1937>> field_41223 =  // WORLD 
            class_5321.hostOfRegistry(class_2960.method_60656("dimension"));
    public static final class_5321<class_2378<class_1887>> field_41265 =  // ENCHANTMENT 
            class_5321.hostOfRegistry(class_2960.method_60656("enchantment"));
}
