// Stand-in for Minecraft's ArmorTrimMaterials (class_8055): plain state, intermediary names only.
package net.minecraft;

/**
 * The keys of the vanilla trim materials; registers the materials (and the trim patterns) in the
 * server's data-pack registries.
 */
public class class_8055 {
    private static final class_5321<class_2378<class_8054>> HOST_MATERIALS = class_5321.hostOfRegistry(class_2960.method_60656("trim_material"));

    public static final class_5321<class_8054> field_42006 = hostKey("netherite");  // NETHERITE 
    public static final class_5321<class_8054> field_42011 = hostKey("diamond");  // DIAMOND 

    static {
        // Loading this class fills both registries here. Minecraft's class only holds keys, and
        // its registries are filled from data packs.
        class_2378<class_8054> materials = class_7923.hostRegistry(HOST_MATERIALS);
        for (String id : new String[]{"quartz", "iron", "netherite", "redstone", "copper", "gold", "emerald", "diamond", "lapis", "amethyst", "resin"}) {
            materials.hostRegister(id, new class_8054());
        }
        class_2378<class_8056> patterns = class_7923.hostRegistry("minecraft:trim_pattern");
        for (String id : new String[]{"sentry", "dune", "coast", "wild", "ward", "eye", "vex", "tide", "snout", "rib", "spire",
                "wayfinder", "shaper", "silence", "raiser", "host", "flow", "bolt"}) {
            patterns.hostRegister(id, new class_8056());
        }
    }

    private static class_5321<class_8054> hostKey(String path) {
        return class_5321.method_29179(HOST_MATERIALS, class_2960.method_60656(path));
    }
}
