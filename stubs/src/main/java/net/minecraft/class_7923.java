// Stand-in for Minecraft's Registries (class_7923): plain state, intermediary names only.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registries of the stand-in server. Each one holds its constants under their registry ids,
 * so an id typed in a command or config names the same object as the constant in code.
 *
 * The classes that hold constants (Items, Blocks, StatusEffects, Potions, ...) register them in
 * their static initializers through class_2378.hostRegister. The first look-up in any registry
 * loads them all (hostBootstrap), so a look-up by id finds every constant.
 */
public class class_7923 {
    private static final Map<class_5321<?>, class_2378<?>> HOST_ROOT = new LinkedHashMap<>();

    public static final class_2378<class_3414> field_41172 = hostCreate("sound_event");  // SOUND_EVENT 
    public static final class_2378<class_1291> field_41174 = hostCreate("mob_effect");  // STATUS_EFFECT 
    public static final class_7922<class_2248> field_41175 = hostCreateDefaulted("block", "air");  // BLOCK 
    public static final class_7922<class_1299<?>> field_41177 = hostCreateDefaulted("entity_type", "pig");  // ENTITY_TYPE 
    public static final class_7922<class_1792> field_41178 = hostCreateDefaulted("item", "air");  // ITEM 
    public static final class_2378<class_1842> field_41179 = hostCreate("potion");  // POTION 
    public static final class_2378<class_2396<?>> field_41180 = hostCreate("particle_type");  // PARTICLE_TYPE 
    public static final class_2378<class_2591<?>> field_41181 = hostCreate("block_entity_type");  // BLOCK_ENTITY_TYPE 
    public static final class_2378<class_1320> field_41190 = hostCreate("attribute");  // ATTRIBUTE 

    // Registries the server loads from data packs (enchantments, trim materials, damage types,
    // ...): reached through class_5455.method_30530 with their class_7924 key.
    private static final String[] HOST_DYNAMIC = {"enchantment", "trim_material", "trim_pattern", "damage_type"};

    // The classes whose static initializers register constants.
    private static final String[] HOST_CONSTANT_HOLDERS = {
            "class_3417", "class_1294", "class_5134", "class_2246", "class_1299", "class_2591", "class_1802",
            "class_1847", "class_1893", "class_2398", "class_8055"
    };

    private static volatile boolean hostBootstrapped;

    static {
        for (String id : HOST_DYNAMIC) hostCreate(id);
    }

    // Loads every class that registers constants (once; look-ups made while they load see the
    // constants registered so far).
    static void hostBootstrap() {
        if (hostBootstrapped) return;
        synchronized (class_7923.class) {
            if (hostBootstrapped) return;
            hostBootstrapped = true;
            for (String holder : HOST_CONSTANT_HOLDERS) {
                try {
                    Class.forName("net.minecraft." + holder, true, class_7923.class.getClassLoader());
                } catch (ClassNotFoundException ignored) {
                    // a holder that is not part of the stand-in
                }
            }
        }
    }

    private static <T> class_2378<T> hostCreate(String id) {
        class_5321<class_2378<T>> key = class_5321.hostOfRegistry(class_2960.method_60656(id));
        class_2370<T> registry = new class_2370<>(key);
        HOST_ROOT.put(key, registry);
        return registry;
    }

    private static <T> class_7922<T> hostCreateDefaulted(String id, String defaultId) {
        class_5321<class_2378<T>> key = class_5321.hostOfRegistry(class_2960.method_60656(id));
        class_2348<T> registry = new class_2348<>(defaultId, key);
        HOST_ROOT.put(key, registry);
        return registry;
    }

    // The registry with a key (static or data-pack one); throws for a registry the server lacks.
    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> hostRegistry(class_5321<? extends class_2378<? extends T>> key) {
        class_2378<?> registry = HOST_ROOT.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (class_2378<T>) registry;
    }

    // The registry with an id such as "minecraft:enchantment", or null.
    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> hostRegistry(String id) {
        return (class_2378<T>) HOST_ROOT.get(class_5321.hostOfRegistry(class_2960.hostParse(id)));
    }
}
