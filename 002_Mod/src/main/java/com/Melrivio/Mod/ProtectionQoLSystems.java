package com.Melrivio.Mod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2480;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3722;
import net.minecraft.class_3917;
import net.minecraft.class_5556;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9288;
import net.minecraft.class_9307;
import net.minecraft.class_9334;

/**
 * Quality-of-life systems, each switchable through its public flag.
 */
public final class ProtectionQoLSystems {

    public static boolean silkSpawners = false;
    public static boolean quickCure = false;
    public static boolean quickShulker = true; // enabled by default
    public static boolean nestedShulkers = true;
    // Vault: respawn after 30 minutes (regular) and 1 hour (ominous) (ticks = minutes * 60 * 20)
    public static boolean vaultReset = true;
    public static int vaultResetTicks = 36000; // 30 minutes regular vault
    public static int ominousVaultResetTicks = 72000; // 1 hour ominous vault
    public static boolean bannerRetrieval = true;
    // Some adult zombies spawn wearing a green banner on their head.
    public static boolean leaderBanner = true;
    public static boolean librarianSigns = true;

    private static final java.util.Map<class_2338, Long> VAULT_NEXT = new java.util.HashMap<>();

    private static int tick = 0;

    private ProtectionQoLSystems() {}

    public static void register() {
        // Quick shulker: right-click a held shulker box item to open it in place
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!quickShulker || world.method_8608()) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            class_1792 itemType = stack.method_7909();
            if (itemType instanceof class_1747 blockItem) {
                class_2248 b = blockItem.method_7711();
                if (b instanceof class_2480) {
                    openShulkerItem(sp, stack);
                    return class_1269.field_5812;
                }
            }
            return class_1269.field_5811;
        });

        // Banner retrieval: using a shield with a banner pattern on a water cauldron washes the banner off
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!bannerRetrieval || world.method_8608()) return class_1269.field_5811;
            var pos = hit.method_17777();
            var state = world.method_8320(pos);
            if (!state.method_27852(class_2246.field_27097)) {
                if (state.method_27852(class_2246.field_10593) && player instanceof class_3222 sp) {}
                return class_1269.field_5811;
            }
            // Check the water level of the cauldron
            int level = 1;
            // If the level property cannot be read, level stays 1; the washing still runs, and the
            // fallback below then sets the block to an empty cauldron.
            try { level = state.method_11654(class_5556.field_27206); } catch (Throwable t) { /* keep default level */ }
            if (level < 1) return class_1269.field_5811;

            class_1799 stack = player.method_5998(hand);
            if (!(stack.method_7909() instanceof class_1819)) return class_1269.field_5811;

            // Read the banner patterns and base color from the held shield
            class_9307 patterns = stack.method_58694(class_9334.field_49619);
            class_1767 baseColor = stack.method_58694(class_9334.field_49620);
            if (baseColor == null) {
                if (player instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("This shield has no banner pattern.").method_27692(class_124.field_1061), true);
                return class_1269.field_5811;
            }

            // Build a banner item stack from the shield data
            class_1799 banner = bannerForColor(baseColor);
            banner.method_57379(class_9334.field_49619, patterns);
            if (baseColor != null) banner.method_57379(class_9334.field_49620, baseColor);

            // Remove the banner component from the shield held by the player and give the banner to the player
            stack.method_57381(class_9334.field_49619);
            if (baseColor != null) stack.method_57381(class_9334.field_49620);

            // If the inventory is full, the banner is dropped at the player instead of being lost.
            if (!player.method_31548().method_7394(banner)) player.method_7328(banner, false);

            // Lower the cauldron water level by one, falling back to setting the block state directly
            try {
                class_5556.method_31650(state, world, pos);
            } catch (Throwable t) {
                // Level 1 goes down to an empty cauldron; higher levels drop by one, for example
                // level 3 becomes 2.
                if (level <= 1) {
                    world.method_8501(pos, class_2246.field_10593.method_9564());
                } else {
                    try { world.method_8501(pos, state.method_11657(class_5556.field_27206, level - 1)); }
                    catch (Throwable e) { /* ignore */ }
                }
            }
            if (player instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("Banner removed from shield.").method_27692(class_124.field_1060), true);
            return class_1269.field_5812;
        });

        // Librarian signs: lecterns are matched but no action is taken yet
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!librarianSigns || world.method_8608()) return class_1269.field_5811;
            var pos = hit.method_17777();
            var state = world.method_8320(pos);
            if (!state.method_27852(class_2246.field_16330)) return class_1269.field_5811;
            class_2586 be = world.method_8321(pos);
            if (!(be instanceof class_3722 lec)) return class_1269.field_5811;
            // Lectern book contents are not read here.
            return class_1269.field_5811;
        });

        // Every 100 ticks, reset vaults near players once their interval has passed
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            if (!vaultReset) return;
            tick++;
            // The world tick runs once per world, and the counter is shared, so with several
            // worlds each reaches a multiple of 100 at different points.
            if (tick % 100 != 0) return;
            long time = world.method_75260();
            for (class_3222 player : world.method_18456()) {
                class_2338 base = player.method_24515();
                // Scans a 17 by 9 by 17 box, 2601 positions, around each player on every 100-tick
                // pass.
                for (class_2338 pos : class_2338.method_10097(base.method_10069(-8, -4, -8), base.method_10069(8, 4, 8))) {
                    var st = world.method_8320(pos);
                    String blockId = class_7923.field_41175.method_10221(st.method_26204()).toString();
                    // The block is matched by its registry id text; any id containing "vault"
                    // counts.
                    if (!blockId.contains("vault")) continue;
                    // choose per-vault interval depending on whether the state is ominous
                    long interval = st.toString().contains("ominous=true") ? ominousVaultResetTicks : vaultResetTicks;
                    // The key is stored immutably because the scanning iterator reuses one mutable
                    // position object.
                    long next = VAULT_NEXT.getOrDefault(pos.method_10062(), 0L);
                    // A position missing from the map defaults to 0, so the first vault found is
                    // reset at once.
                    if (time < next) continue;
                    VAULT_NEXT.put(pos.method_10062(), time + interval);
                    try {
                        // Removing the block drops its entity, which wipes the vault's stored state;
                        // the same state is then placed back with flag 3, keeping its properties.
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                        world.method_8652(pos, st, 3);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!leaderBanner) return;
            if (!(entity instanceof class_1642 zombie)) return;
            if (!(world instanceof class_3218)) return;
            if (zombie.method_6109()) return;
            // About 2% of adult zombies pass this check.
            if (zombie.method_59922().method_43057() > 0.02f) return;
            // Zombies that already have something on their head keep it.
            if (!zombie.method_6118(class_1304.field_6169).method_7960()) return;
            class_1799 banner = new class_1799(class_1802.field_8295);
            zombie.method_5673(class_1304.field_6169, banner);
            // 25% chance for the banner to drop
            zombie.method_5946(class_1304.field_6169, 0.25f);
        });
    }

    private static boolean hasSilkTouch(class_3222 player, class_1799 tool) {
        if (tool.method_7960()) return false;
        var reg = player.method_51469().method_30349().method_30530(class_7924.field_41265);
        var silk = reg.method_10223(class_1893.field_9099.method_29177());
        // If silk touch cannot be found in the registry, the check falls back to looking for
        // "silk_touch" in the keys of the enchantments on the tool.
        if (silk.isEmpty()) return class_1890.method_57532(tool).method_57539().stream().anyMatch(e -> e.getKey().method_55840().contains("silk_touch"));
        return class_1890.method_8225(silk.get(), tool) > 0;
    }

    private static void openShulkerItem(class_3222 player, class_1799 shulker) {
            // Create a unique token we write into the shulker NBT while the player has it open.
            // This lets us detect and remove any uses of this exact stack inside the opened inventory.
            String token = "psh-" + UUID.randomUUID();
            try {
                class_2487 nbt = new class_2487();
                var existing = shulker.method_58694(class_9334.field_49628);
                if (existing != null) nbt = existing.method_57461();
                nbt.method_10582("ProtectionOpenShulker", token);
                shulker.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            } catch (Throwable ignored) {}

            var container = shulker.method_58694(class_9334.field_49622);
            class_1277 inv = new class_1277(27);
            if (container != null) {
                int i = 0;
                for (class_1799 s : container.method_59714()) {
                    // Only 27 slots are copied; any entries past that are dropped and not written
                    // back when the inventory changes.
                    if (i >= 27) break;
                    // A copy of the open shulker already stored inside it is left out, so it is
                    // never shown as a slot of its own contents.
                    if (hasOpenToken(s, token)) continue;
                    inv.method_5447(i++, s.method_7972());
                }
            }
            // Every change to the inventory rewrites the whole container component from all 27
            // slots, with empty slots kept in place so slot positions stay fixed.
            inv.method_5489(sender -> {
                List<class_1799> list = new ArrayList<>();
                for (int i = 0; i < 27; i++) {
                    class_1799 st = inv.method_5438(i);
                    // Also checks reference identity, because the held stack itself can end up in
                    // a slot without carrying the token.
                    if (st.method_7960()) list.add(class_1799.field_8037);
                    else if (hasOpenToken(st, token) || st == shulker) {
                        // Prevent placing the open shulker back into itself - return it to the player's inventory
                        try {
                            player.method_31548().method_7398(st.method_7972());
                        } catch (Throwable ignored) {}
                        inv.method_5447(i, class_1799.field_8037);
                        list.add(class_1799.field_8037);
                    } else list.add(st.method_7972());
                }
                shulker.method_57379(class_9334.field_49622, class_9288.method_57493(list));
            });

            // Open a server-created handled screen directly so we can intercept clicks
            // Intercept clicks so we can prevent placing the opened shulker (or its token-stamped copy) into itself.
            player.method_17355(new class_747((id, playerInventory, viewer) -> new class_1707(class_3917.field_17326, id, playerInventory, inv, 3) {
                @Override
                public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 clicker) {
                    try {
                        class_1799 cursor = this.method_34255();
                        // Only the 27 shulker slots are guarded; clicks in the player inventory
                        // rows go straight through.
                        if (slotIndex >= 0 && slotIndex < 27) {
                            // The click is dropped before the super call, so a stamped or
                            // identical stack on the cursor never lands in a shulker slot.
                            if (!cursor.method_7960() && (hasOpenToken(cursor, token) || cursor == shulker)) {
                                if (clicker instanceof class_3222 sp) sp.method_7353(class_2561.method_43470("You cannot put this shulker into itself.").method_27692(class_124.field_1061), true);
                                return;
                            }
                            // Keeps this step inside the try so that the super call below still
                            // runs when it fails.
                            this.method_7611(slotIndex).method_7677();
                        }
                    } catch (Throwable ignored) { /* best-effort */ }
                    // Once the held shulker has been moved away, its screen closes and no click
                    // reaches it any more.
                    if (shulker.method_7960()) {
                        clicker.method_7346();
                        return;
                    }
                    super.method_7593(slotIndex, button, actionType, clicker);
                    // After processing the click, scan the opened inventory for any leftover open-token stacks
                    // and return them to the player.
                    for (int i = 0; i < 27; i++) {
                        class_1799 st = inv.method_5438(i);
                        if (st.method_7960()) continue;
                        if (!hasOpenToken(st, token) && st != shulker) continue;
                        inv.method_5447(i, class_1799.field_8037);
                        if (clicker instanceof class_3222 sp) sp.method_31548().method_7398(st);
                    }
                }
            }, class_2561.method_43470("Shulker Box").method_27692(class_124.field_1064)));
    }

    // Check for our open-time token on an ItemStack's BLOCK_ENTITY_DATA.
    private static boolean hasOpenToken(class_1799 stack, String token) {
        if (stack == null || stack.method_7960() || token == null) return false;
        try {
            var data = stack.method_58694(class_9334.field_49628);
            if (data == null) return false;
            var nbt = data.method_57461();
            // Compare the value under "ProtectionOpenShulker" to our token; a missing key reads as
            // "", which never equals a "psh-" token.
            return token.equals(nbt.method_68564("ProtectionOpenShulker", ""));
        } catch (Throwable t) {
            // Any failure counts as "no token", so an unreadable stack is treated like an ordinary
            // item.
            return false;
        }
    }
    private static class_1799 bannerForColor(Object baseColorObj) {
        // A shield with no stored base color gets the same banner as an unmatched color name.
        if (baseColorObj == null) return new class_1799(class_1802.field_8539);
        String name = baseColorObj.toString().toLowerCase(java.util.Locale.ROOT);
        if (name.contains("orange")) return new class_1799(class_1802.field_8824);
        if (name.contains("magenta")) return new class_1799(class_1802.field_8671);
        // The two-word checks come before the single-color checks they contain: "light_blue" would
        // otherwise match "blue", and "light_gray" would match "gray".
        if (name.contains("light_blue") || name.contains("lightblue")) return new class_1799(class_1802.field_8379);
        if (name.contains("yellow")) return new class_1799(class_1802.field_8049);
        if (name.contains("lime")) return new class_1799(class_1802.field_8778);
        if (name.contains("pink")) return new class_1799(class_1802.field_8329);
        if (name.contains("light_gray") || name.contains("light_grey") || name.contains("silver")) return new class_1799(class_1802.field_8855);
        // Runs after the light gray check so that any remaining "gray" or "grey" maps to the plain
        // gray banner.
        if (name.contains("gray") || name.contains("grey")) return new class_1799(class_1802.field_8617);
        if (name.contains("cyan")) return new class_1799(class_1802.field_8629);
        if (name.contains("purple")) return new class_1799(class_1802.field_8405);
        // Checked after cyan, purple and light blue, so only names that reach this point with
        // "blue" still in them map here.
        if (name.contains("blue")) return new class_1799(class_1802.field_8128);
        if (name.contains("brown")) return new class_1799(class_1802.field_8124);
        if (name.contains("green")) return new class_1799(class_1802.field_8295);
        if (name.contains("red")) return new class_1799(class_1802.field_8586);
        if (name.contains("black")) return new class_1799(class_1802.field_8572);
        return new class_1799(class_1802.field_8539);
    }
}
