// Stand-in for Minecraft's EnchantmentHelper (class_1890): plain state, intermediary names only.
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

/**
 * Reading and changing an item's enchantments (the stored ones for an enchanted book), and the
 * durability an item loses after unbreaking.
 */
public class class_1890 {
    public static int method_8225(class_6880<class_1887> a0, class_1799 a1) {  // getLevel
        return a1.method_58657().method_57536(a0);
    }

    public static void method_57530(class_1799 a0, class_9304 a1) {  // set
        a0.method_57379(hostComponentType(a0), a1);
    }

    public static class_9304 method_57531(class_1799 a0, Consumer<class_9304.class_9305> a1) {  // apply
        class_9331<class_9304> type = hostComponentType(a0);
        class_9304 current = a0.method_58694(type);
        if (current == null) return class_9304.field_49385;
        class_9304.class_9305 builder = new class_9304.class_9305(current);
        a1.accept(builder);
        class_9304 result = builder.method_57549();
        a0.method_57379(type, result);
        return result;
    }

    public static class_9304 method_57532(class_1799 a0) {  // getEnchantments
        return a0.method_58695(hostComponentType(a0), class_9304.field_49385);
    }

    // The damage an item takes for amount points of wear: each point is ignored with unbreaking's
    // chance (level / (level + 1) for tools, 2 * level / (5 * level + 5) for armor).
    public static int method_60117(class_3218 a0, class_1799 a1, int a2) {  // getItemDamage
        // Only unbreaking counts and a0 is unused, with rolls from ThreadLocalRandom; the game
        // uses the world's random and every enchantment's item-damage effects.
        class_6880.class_6883<class_1887> unbreaking = class_7923.<class_1887>hostRegistry(class_7924.field_41265).hostEntry("unbreaking");
        int level = unbreaking == null ? 0 : method_57532(a1).method_57536(unbreaking);
        if (level <= 0) return a2;
        class_10192 equippable = a1.method_58694(class_9334.field_54196);
        boolean armor = equippable != null && equippable.comp_3174() != class_1304.field_6173 && equippable.comp_3174() != class_1304.field_6171;
        double chance = armor ? 2.0 * level / (5.0 * level + 5.0) : level / (level + 1.0);
        int damage = 0;
        for (int i = 0; i < a2; i++) {
            if (ThreadLocalRandom.current().nextDouble() >= chance) damage++;
        }
        return damage;
    }

    private static class_9331<class_9304> hostComponentType(class_1799 stack) {
        return stack.method_31574(class_1802.field_8598) ? class_9334.field_49643 : class_9334.field_49633;
    }
}
