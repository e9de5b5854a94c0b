// Stand-in for Minecraft's EntityType (class_1299): plain state, intermediary names only.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Only the types registered below exist in this stub, so hostGet returns null for every other id,
 * whereas Minecraft's entity type registry holds every type.
 */
public class class_1299<T extends class_1297> {
    private static final Map<String, class_1299<?>> hostById = new LinkedHashMap<>();

    public static final class_1299<class_1493> field_6055 = hostRegister("wolf", "Wolf", 0.6F, 0.85F, class_1493::new);  // WOLF minecraft:wolf
    public static final class_1299<class_1538> field_6112 = hostRegister("lightning_bolt", "Lightning Bolt", 0.0F, 0.0F, class_1538::new);  // LIGHTNING_BOLT minecraft:lightning_bolt
    public static final class_1299<class_1667> field_6122 = hostRegister("arrow", "Arrow", 0.5F, 0.5F, class_1667::new);  // ARROW minecraft:arrow
    public static final class_1299<class_1687> field_6130 = hostRegister("wither_skull", "Wither Skull", 0.3125F, 0.3125F, class_1687::new);  // WITHER_SKULL minecraft:wither_skull
    public static final class_1299<class_4019> field_17943 = hostRegister("fox", "Fox", 0.6F, 0.7F, class_4019::new);  // FOX minecraft:fox
    public static final class_1299<class_8956> field_47243 = hostRegister("wind_charge", "Wind Charge", 0.3125F, 0.3125F, class_8956::new);  // WIND_CHARGE minecraft:wind_charge

    // The types of the other entities this host makes (players, dropped items, mobs the console spawns).
    static final class_1299<class_3222> hostPlayer = hostRegister("player", "Player", 0.6F, 1.8F, null);
    static final class_1299<class_1542> hostItem = hostRegister("item", "Item", 0.25F, 0.25F, class_1542::new);
    static final class_1299<class_1303> hostExperienceOrb = hostRegister("experience_orb", "Experience Orb", 0.5F, 0.5F, class_1303::new);
    static final class_1299<class_1295> hostAreaEffectCloud = hostRegister("area_effect_cloud", "Area Effect Cloud", 6.0F, 0.5F, class_1295::new);
    static final class_1299<class_1511> hostEndCrystal = hostRegister("end_crystal", "End Crystal", 2.0F, 2.0F, class_1511::new);
    static final class_1299<class_1536> hostFishingBobber = hostRegister("fishing_bobber", "Fishing Bobber", 0.25F, 0.25F, class_1536::new);
    static final class_1299<class_1541> hostTnt = hostRegister("tnt", "Primed TNT", 0.98F, 0.98F, class_1541::new);
    static final class_1299<class_1701> hostTntMinecart = hostRegister("tnt_minecart", "Minecart with TNT", 0.98F, 0.7F, class_1701::new);
    static final class_1299<class_1674> hostFireball = hostRegister("fireball", "Fireball", 1.0F, 1.0F, class_1674::new);
    static final class_1299<class_1642> hostZombie = hostRegister("zombie", "Zombie", 0.6F, 1.95F, class_1642::new);
    static final class_1299<class_1548> hostCreeper = hostRegister("creeper", "Creeper", 0.6F, 1.7F, class_1548::new);
    static final class_1299<class_1646> hostVillager = hostRegister("villager", "Villager", 0.6F, 1.95F, class_1646::new);
    static final class_1299<class_3989> hostWanderingTrader = hostRegister("wandering_trader", "Wandering Trader", 0.6F, 1.95F, class_3989::new);

    private final String hostId;
    private final String hostDisplayName;
    private final float hostWidth;
    private final float hostHeight;
    private final BiFunction<class_1299<T>, class_1937, T> hostFactory;

    private class_1299(String id, String displayName, float width, float height, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.hostId = id;
        this.hostDisplayName = displayName;
        this.hostWidth = width;
        this.hostHeight = height;
        this.hostFactory = factory;
    }

    private static <T extends class_1297> class_1299<T> hostRegister(String path, String displayName, float width, float height,
            BiFunction<class_1299<T>, class_1937, T> factory) {
        class_1299<T> type = new class_1299<>("minecraft:" + path, displayName, width, height, factory);
        hostById.put(type.hostId, type);
        return type;
    }

    // create: a new entity of this type in the world, not yet spawned; null for types that cannot be made so (players)
    public T method_5883(class_1937 a0, class_3730 a1) {
        return hostFactory == null ? null : hostFactory.apply(this, a0);
    }

    /** The type registered under this id ("minecraft:zombie" or "zombie"), or null. */
    public static class_1299<?> hostGet(String id) {
        return hostById.get(id.contains(":") ? id : "minecraft:" + id);
    }

    /** The registry id, e.g. minecraft:zombie. */
    public String hostId() {
        return hostId;
    }

    String hostDisplayName() {
        return hostDisplayName;
    }

    float hostWidth() {
        return hostWidth;
    }

    float hostHeight() {
        return hostHeight;
    }

    @Override
    public String toString() {
        return "entity.minecraft." + hostId.substring(hostId.indexOf(':') + 1);
    }
}
