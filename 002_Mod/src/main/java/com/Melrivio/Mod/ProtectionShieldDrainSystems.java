/*
 * Adjusts shield durability loss for players each server tick, using state shared by an attack
 * hook, admin commands and a small JSON config file. A marked "drainer" who hits a shield holder
 * stamps that victim in PENDING_MULT, and the next tick that sees the victim's shield damage rise
 * scales that rise by the multiplier. Without a live stamp, the tick keeps LAST_DMG and LAST_OK
 * per player and rolls back a damage rise that comes too soon after the last accepted one.
 * register() must run first: it loads the config and installs the tick hook, the attack hook and
 * the commands, and changes made by the commands are written back through save().
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Anti-shield-drain: a second shield-durability loss within {@link #WINDOW_MS} of the last
 * accepted one is undone.
 *
 * Shield drainers (toggled, persisted): when a drainer attacks a shield holder, the victim's next
 * shield-durability loss is multiplied by the drainer multiplier. No-op at ≤ 1.
 */
public final class ProtectionShieldDrainSystems {
    private ProtectionShieldDrainSystems() {}

    /**
     * Compared with now minus LAST_OK: a rise 300 ms after the last accepted one is rolled back,
     * and a rise 600 ms after it is accepted and restamped.
     */
    private static final long WINDOW_MS = 500L;

    /** Whether repeated shield-durability loss within the window is undone. */
    public static boolean isAntiShieldDrain() { return antiShieldDrain; }

    // --- Shield drainer multiplier ---
    /** Multiplier applied to shield damage from drainer hits. <=1 = no bonus. */
    public static double drainerMultiplier = 10.0;

    /**
     * Current shield-drain multiplier, never below 1.0 (1.0 means drainer scaling is off).
     */
    public static double effectiveMultiplier() {
        // Callers only need to test for a value above 1.0 to know that scaling is on.
        return drainerMultiplier <= 1.0 ? 1.0 : drainerMultiplier;
    }

    /** Set the multiplier (clamped, persisted). */
    public static void setMultiplier(double multiplier) {
        // NaN or any value up to 1.0 becomes 1.0, and larger values are capped at 1000, so 5000 is
        // stored as 1000 and 2.5 stays 2.5; a failed save is swallowed.
        drainerMultiplier = Double.isNaN(multiplier) || multiplier <= 1.0 ? 1.0 : Math.min(1_000.0D, multiplier);
        try { save(); } catch (Throwable ignored) {}
    }

    /**
     * Read by tickShield; load() only ever sets it to false, and only when the file holds that
     * exact text.
     */
    public static boolean antiShieldDrain = true;

    /**
     * Drainer UUIDs, filled by load() and toggleDrainer() and written out by save().
     */
    private static final Set<UUID> DRAINERS = ConcurrentHashMap.newKeySet();
    /** UUID -> last observed shield damage. */
    private static final Map<UUID, Integer> LAST_DMG = new ConcurrentHashMap<>();
    /** UUID -> time (ms) of the last accepted shield-damage increase. */
    private static final Map<UUID, Long> LAST_OK = new ConcurrentHashMap<>();
    /** Victims whose next shield-damage delta is multiplied by effectiveMultiplier(). */
    private static final Map<UUID, Long> PENDING_MULT = new ConcurrentHashMap<>();
    /** Players whose i-frames should be ignored until the stored time (ms). */
    private static final Map<UUID, Long> STUN_IGNORE = new ConcurrentHashMap<>();

    /** Loads the config and registers the tick hook, attack hook and commands. */
    public static void register() {
        // Loading first means the saved drainers and multiplier are already in place when the
        // first hook fires.
        load();

        // Tick: scale shield damage for drained victims; enforce the 500ms window elsewhere.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            try {
                // Every online player is checked once per server tick.
                for (class_3222 p : server.method_3760().method_14571()) tickShield(p);
            } catch (Throwable ignored) {}
        });

        // Drainer attacks stamp the victim so their next shield delta is multiplied.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            try {
                // Both the attacker and the target must be players; every path returns the same
                // constant, so the only effect of this hook is the PENDING_MULT stamp.
                if (!(player instanceof class_3222 pl)) return class_1269.field_5811;
                if (!(entity instanceof class_3222 victim)) return class_1269.field_5811;
                if (!DRAINERS.contains(pl.method_5667())) return class_1269.field_5811;
                class_1799 shield = blockingShield(victim);
                if (shield.method_7960()) return class_1269.field_5811;
                // Stamp victim; the tick scales only an actual durability loss within the stamp window.
                double n = effectiveMultiplier();
                if (n > 1.0) {
                    // The stamp runs 400 ms ahead, and tickShield treats it as live while it is
                    // still at or after the current time.
                    PENDING_MULT.put(victim.method_5667(), System.currentTimeMillis() + 400L);
                }
            } catch (Throwable ignored) {}
            return class_1269.field_5811;
        });

        // /protection shielddrainer <player> [on|off] and /protection shielddrainer multiplier <off|1|x#|#>
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("protection")
                        .then(class_2170.method_9247("shielddrainer")
                                .requires(src -> {
                                    // If the permission check throws, the command is hidden and
                                    // denied.
                                    try { return src.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)); }
                                    catch (Throwable t) { return false; }
                                })
                                .then(class_2170.method_9247("multiplier")
                                        .then(class_2170.method_9244("value", StringArgumentType.word())
                                                .suggests((c, b) -> class_2172.method_9265(List.of("off", "1", "2", "5", "10", "20", "50"), b))
                                                .executes(ctx -> {
                                                    String raw = StringArgumentType.getString(ctx, "value");
                                                    // "off", "1" and "x1" (in any case) all turn scaling
                                                    // off.
                                                    if (raw.equalsIgnoreCase("off") || raw.equals("1") || raw.equalsIgnoreCase("x1")) {
                                                        setMultiplier(1.0);
                                                        ctx.getSource().method_9226(() -> class_2561.method_43470("Shielddrainer multiplier OFF (x1)").method_27692(class_124.field_1054), true);
                                                    } else {
                                                        // A leading x or X is stripped, so "x20" parses as
                                                        // 20.
                                                        String n = raw.startsWith("x") || raw.startsWith("X") ? raw.substring(1) : raw;
                                                        setMultiplier(Double.parseDouble(n));
                                                        // The message shows the clamped value, so "5000" is
                                                        // reported as x1000.0.
                                                        ctx.getSource().method_9226(() -> class_2561.method_43470("Shielddrainer multiplier x" + ProtectionShieldDrainSystems.effectiveMultiplier()).method_27692(class_124.field_1060), true);
                                                    }
                                                    return 1;
                                                })))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> toggleDrainer(class_2186.method_9315(ctx, "player"), null))
                                        .then(class_2170.method_9247("on").executes(ctx -> toggleDrainer(class_2186.method_9315(ctx, "player"), true)))
                                        .then(class_2170.method_9247("off").executes(ctx -> toggleDrainer(class_2186.method_9315(ctx, "player"), false)))))));
    }

    /** Per-tick shield durability sync. */
    private static void tickShield(class_3222 player) {
        class_1799 shield = heldShield(player);
        // Putting the shield away drops the baseline, so after a swap the first tick only records
        // the damage and neither scales nor rolls it back.
        if (shield.method_7960()) { LAST_DMG.remove(player.method_5667()); return; }
        int cur = shield.method_7919();
        Integer prev = LAST_DMG.get(player.method_5667());
        long now = System.currentTimeMillis();
        Long pending = PENDING_MULT.get(player.method_5667());
        // The stamp is used only if it is still live and scaling is on; if no damage rise comes
        // while it is live, it expires without effect.
        boolean inMultWindow = pending != null && pending >= now && effectiveMultiplier() > 1.0;

        if (inMultWindow && prev != null && cur > prev) {
            // Scale this delta once, capped so the shield keeps at least one durability point.
            int delta = cur - prev;
            // If reading the real maximum throws, 336 is used as the limit.
            int max = 336;
            try { max = shield.method_7936(); } catch (Throwable ignored) {}
            // The scaled rise is at least 1; for example, a delta of 2 with a multiplier of 10
            // gives 20.
            int extra = Math.max(1, (int) Math.round(delta * effectiveMultiplier()));
            // Continuing the example, with prev = 100 and max = 336 the new damage is min(335,
            // 120) = 120, and any result is capped one below max.
            int nd = Math.min(max - 1, prev + extra);
            shield.method_7974(nd);
            // The baseline is read back from the stack instead of using nd, so it matches what the
            // stack really holds.
            LAST_DMG.put(player.method_5667(), shield.method_7919());
            LAST_OK.put(player.method_5667(), now);
            // Removing the stamp means each drainer hit scales a single rise.
            PENDING_MULT.remove(player.method_5667());
            return;
        }
        // Track plain-block damage; undo a further loss inside the window.
        LAST_DMG.put(player.method_5667(), cur);
        if (antiShieldDrain && prev != null && cur > prev) {
            Long ok = LAST_OK.get(player.method_5667());
            // A rolled-back rise does not refresh LAST_OK, so the window is still measured from
            // the last accepted rise.
            if (ok != null && now - ok < WINDOW_MS) {
                shield.method_7974(prev);
                LAST_DMG.put(player.method_5667(), prev);
            } else {
                // A rise outside the window is accepted and starts a new window.
                LAST_OK.put(player.method_5667(), now);
            }
        }
    }

    /** Shield held by the player (off-hand preferred). */
    private static class_1799 heldShield(class_3222 player) {
        // The off-hand is checked first, so if both hands hold a shield, the off-hand one is used.
        if (isShield(player.method_6079())) return player.method_6079();
        if (isShield(player.method_6047())) return player.method_6047();
        return class_1799.field_8037;
    }

    /** Shield actually blocking the in-flight hit (active use-item), else off-hand/main. */
    private static class_1799 blockingShield(class_3222 player) {
        try {
            // The item the player is actively using is preferred, so the stamp follows the shield
            // that is doing the blocking.
            if (player.method_6039()) {
                class_1799 using = player.method_6030();
                if (isShield(using)) return using;
            }
        } catch (Throwable ignored) {}
        return heldShield(player);
    }

    private static boolean isShield(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (stack.method_31574(class_1802.field_8255)) return true;
        try {
            // Registry ids whose path contains "shield" also count; if the lookup throws, the item
            // does not count.
            return class_7923.field_41178.method_10221(stack.method_7909()).method_12832().contains("shield");
        } catch (Throwable t) { return false; }
    }

    private static boolean isMace(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        try {
            return class_7923.field_41178.method_10221(stack.method_7909()).method_12832().contains("mace");
        } catch (Throwable t) { return false; }
    }

    private static int toggleDrainer(class_3222 target, Boolean forced) {
        UUID id = target.method_5667();
        // A null `forced` flips the current state, while true or false sets it outright.
        boolean on = forced != null ? forced : !DRAINERS.contains(id);
        if (on) DRAINERS.add(id); else DRAINERS.remove(id);
        save();
        // The message goes to the target player, not to whoever ran the command.
        target.method_7353(class_2561.method_43470("Shield drainer " + (on ? "ON" : "OFF")).method_27692(on ? class_124.field_1061 : class_124.field_1060), false);
        return 1;
    }

    /**
     * A null id is reported as not a drainer.
     */
    public static boolean isDrainer(UUID id) { return id != null && DRAINERS.contains(id); }

    /** Ignore the victim's i-frames for the next 400ms. */
    public static void markStunIgnore(UUID victimId) {
        // Stores an expiry 400 ms ahead; a later call replaces the earlier expiry.
        if (victimId != null) STUN_IGNORE.put(victimId, System.currentTimeMillis() + 400L);
    }

    public static boolean shouldIgnoreIframe(UUID victimId) {
        Long until = STUN_IGNORE.get(victimId);
        // True only before the stored expiry, so an id that was never marked gives false.
        return until != null && System.currentTimeMillis() < until;
    }

    // --- Persistence ---
    private static void load() {
        try {
            Path file = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("shield_drain.json");
            if (!Files.exists(file)) return;
            String raw = Files.readString(file);
            // Both spacings of the literal false are accepted, and any other text leaves the
            // current value unchanged.
            if (raw.contains("\"antiShieldDrain\": false") || raw.contains("\"antiShieldDrain\":false")) antiShieldDrain = false;
            // Takes the first number after the key; this value is assigned directly and does not
            // go through setMultiplier's clamp.
            Matcher mm = Pattern.compile("\"drainerMultiplier\"\\s*:\\s*([-+0-9.eE]+)").matcher(raw);
            if (mm.find()) {
                try { drainerMultiplier = Double.parseDouble(mm.group(1)); } catch (Throwable ignored) {}
            }
            int i = raw.indexOf("\"drainers\"");
            if (i < 0) return;
            // The list is the text between the first '[' after the "drainers" key and the next
            // ']'; if either bracket is missing, the list is skipped.
            int s = raw.indexOf('[', i);
            int e = raw.indexOf(']', s);
            if (s < 0 || e <= s) return;
            for (String part : raw.substring(s + 1, e).split(",")) {
                String t = part.replace("\"", "").trim();
                // Quotes are removed, entries shorter than 32 characters are skipped, and entries
                // that fail to parse as a UUID are ignored one at a time.
                if (t.length() >= 32) {
                    try { DRAINERS.add(UUID.fromString(t)); } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
    }

    private static void save() {
        try {
            Path dir = FabricLoader.getInstance().getConfigDir().resolve("protection");
            Files.createDirectories(dir);
            StringBuilder sb = new StringBuilder("{\n  \"antiShieldDrain\": ").append(antiShieldDrain)
                    .append(",\n  \"drainerMultiplier\": ").append(drainerMultiplier).append(",\n  \"drainers\": [");
            boolean first = true;
            // The set is copied before it is iterated, and entries are joined with ", " between
            // them.
            for (UUID id : new HashSet<>(DRAINERS)) { if (!first) sb.append(", "); first = false; sb.append("\"").append(id).append("\""); }
            sb.append("]\n}\n");
            // The whole file is rewritten each time, in the same key format that load() searches
            // for.
            Files.writeString(dir.resolve("shield_drain.json"), sb.toString());
        } catch (Throwable ignored) {}
    }
}
