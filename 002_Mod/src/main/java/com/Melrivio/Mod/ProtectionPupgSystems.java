/*
 * Adds an operator command that stores weapon and armor upgrade settings as flags and numbers in
 * each item's custom data, plus server event handlers that read them back during combat. A
 * mainhand swing queues bonus damage, optional fall-based smash damage and follow-up hits in a
 * shared list; the end-of-tick handler counts these down and fires them, rechecking that the
 * attacker still holds an active upgraded item. Armor handlers adjust the wearer's health after
 * each hit by the reduction averaged over active worn pieces and repair some wear, while the
 * wearer's own hits switch that armor off until the command is run again. The owner can toggle a
 * mainhand item by right-click. Every item read and write goes through small helpers that load the
 * custom data, change one key and write it back.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * op-only pupg
 *   /pupg mainhand [damagePercent [armorDamagePercent [mace [spam]]]]   (100 = normal, 250 = 2.5x)
 *   /pupg armor [damageReduction% [durabilitySave%]]
 *   /pupg multihit <1-10>
 *   /pupg disable mainhand|armor|all
 * everything is stored per-item in its custom data, so it follows the weapon/armor.
 *  - mainhand: on attack, the extra damage (and optional mace smash) is queued and dealt
 *    a tick later, together with extra armor wear on player targets
 *  - armor: AfterDamage + the averaged reduc/dur stats -> reduce damage taken (heal it
 *    back) and repair some of the durability loss
 */
public final class ProtectionPupgSystems {
    /**
     * Custom-data keys; the values live on the item stacks themselves, so renaming a key leaves
     * upgraded items already in the world reading defaults or nothing.
     */
    private static final String MAIN = "ProtectionPupgMain";
    private static final String MAIN_DMG = "ProtectionPupgMainDmg";   // damage % (100=normal)
    private static final String MAIN_ARMOR = "ProtectionPupgMainArmorDmg"; // armor durability loss %
    private static final String MAIN_MACE = "ProtectionPupgMace";     // mace smash multiplier
    private static final String ARMOR = "ProtectionPupgArmor";
    private static final String ARMOR_RED = "ProtectionPupgArmorRed";   // % damage reduction
    private static final String ARMOR_DUR = "ProtectionPupgArmorDur";   // % less durability loss
    /**
     * Holds the applying player's UUID as a string; isOwner reads it for the right-click toggle,
     * and stripPupg leaves it on the item.
     */
    private static final String OWNER = "ProtectionPupgOwner";
    // per-item on/off toggle; a missing flag counts as on
    private static final String ACTIVE = "ProtectionPupgActive";

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private ProtectionPupgSystems() {
    }

    private static final java.util.Map<java.util.UUID, Integer> MAINHAND_PENDING =
            new java.util.concurrent.ConcurrentHashMap<>();
    // set while bonus damage is being applied
    private static final ThreadLocal<Boolean> APPLYING = ThreadLocal.withInitial(() -> false);

    private record Boost(int dmg, int armor, float mace) {
    }

    private static final java.util.Map<java.util.UUID, Boost> LIVE_MAIN =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * One pending bonus hit, keyed by UUIDs so both players are looked up again when it fires;
     * ticks is the remaining delay, and each server tick replaces the record with a copy holding
     * ticks - 1 instead of changing it.
     */
    private record QueuedHit(java.util.UUID attacker, java.util.UUID target, float extra,
                             int armorPct, boolean mace, int ticks) {
    }

    /**
     * Shared by the attack callback, which appends, and the tick handler, which rebuilds it; a
     * synchronized list still needs its own lock held while iterating, which the tick handler
     * does.
     */
    private static final java.util.List<QueuedHit> QUEUED =
            java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    // mace-spam setting: -1 = unlimited, 0 = off (one smash per 700ms), N = at most N smashes per second.
    // tracked per player (count in the current 1s window).
    private static final String MAIN_MACE_SPAM = "ProtectionPupgMaceSpam";
    // mainhand multi-hit level. 0=off, 1..10.
    private static final String MULTI = "ProtectionMultiHit";

    /**
     * Registers the command tree and five event handlers; calling it again would register every
     * handler a second time, so bonuses, heals and repairs would apply twice.
     */
    public static void register() {
        // ---- commands ----
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Every subcommand hangs off this root, so the permission check here gates all of
            // them.
            LiteralArgumentBuilder<class_2168> root = net.minecraft.class_2170.method_9247("pupg")
                    .requires(s -> s.method_75037().hasPermission(new net.minecraft.class_12087.class_12089(net.minecraft.class_12094.field_63199)));

            // nested optional arguments: damage%, armor damage%, mace multiplier, then spam setting
            root.then(net.minecraft.class_2170.method_9247("mainhand")
                    .executes(ctx -> upgradeMainhand(ctx.getSource().method_9207(), 250, 250, 0f, 0))
                    .then(net.minecraft.class_2170.method_9244("damagePercent", IntegerArgumentType.integer(-10000, 100000))
                            .executes(ctx -> upgradeMainhand(ctx.getSource().method_9207(),
                                    IntegerArgumentType.getInteger(ctx, "damagePercent"), 250, 0f, 0))
                            .then(net.minecraft.class_2170.method_9244("armorDamagePercent", IntegerArgumentType.integer(-10000, 100000))
                                    .executes(ctx -> upgradeMainhand(ctx.getSource().method_9207(),
                                            IntegerArgumentType.getInteger(ctx, "damagePercent"),
                                            IntegerArgumentType.getInteger(ctx, "armorDamagePercent"), 0f, 0))
                                    .then(net.minecraft.class_2170.method_9244("mace", StringArgumentType.word())
                                            .executes(ctx -> upgradeMainhand(ctx.getSource().method_9207(),
                                                    IntegerArgumentType.getInteger(ctx, "damagePercent"),
                                                    IntegerArgumentType.getInteger(ctx, "armorDamagePercent"),
                                                    parseMace(StringArgumentType.getString(ctx, "mace")), 0))
                                            .then(net.minecraft.class_2170.method_9244("spam", StringArgumentType.word())
                                                    .executes(ctx -> upgradeMainhand(ctx.getSource().method_9207(),
                                                            IntegerArgumentType.getInteger(ctx, "damagePercent"),
                                                            IntegerArgumentType.getInteger(ctx, "armorDamagePercent"),
                                                            parseMace(StringArgumentType.getString(ctx, "mace")),
                                                            parseSpam(StringArgumentType.getString(ctx, "spam")))))))));

            // disable / clear pupg from items
            root.then(net.minecraft.class_2170.method_9247("disable")
                    .then(net.minecraft.class_2170.method_9247("mainhand")
                            .executes(ctx -> clearBoost(ctx.getSource().method_9207(), true, false)))
                    .then(net.minecraft.class_2170.method_9247("armor")
                            .executes(ctx -> clearBoost(ctx.getSource().method_9207(), false, true)))
                    .then(net.minecraft.class_2170.method_9247("all")
                            .executes(ctx -> clearBoost(ctx.getSource().method_9207(), true, true))));

            // /pupg multihit <1-10>: mainhand multi-hit
            root.then(net.minecraft.class_2170.method_9247("multihit")
                    .then(net.minecraft.class_2170.method_9244("level", IntegerArgumentType.integer(1, 10))
                            .executes(ctx -> giveMultiHit(ctx.getSource().method_9207(),
                                    IntegerArgumentType.getInteger(ctx, "level")))));

            // armor: applies to every worn armor piece at once
            root.then(net.minecraft.class_2170.method_9247("armor")
                    .executes(ctx -> upgradeArmor(ctx.getSource().method_9207(), 75, 50))
                    .then(net.minecraft.class_2170.method_9244("damageReduction", IntegerArgumentType.integer(-1000, 95))
                            .executes(ctx -> upgradeArmor(ctx.getSource().method_9207(),
                                    IntegerArgumentType.getInteger(ctx, "damageReduction"), 50))
                            .then(net.minecraft.class_2170.method_9244("durabilitySave", IntegerArgumentType.integer(-1000, 100))
                                    .executes(ctx -> upgradeArmor(ctx.getSource().method_9207(),
                                            IntegerArgumentType.getInteger(ctx, "damageReduction"),
                                            IntegerArgumentType.getInteger(ctx, "durabilitySave"))))));

            // Omitted arguments take fixed values: mainhand uses 250% damage, 250% armor wear, no
            // smash and spam 0, armor uses 75% reduction and 50% save. A shorter form therefore
            // resets the values it leaves out, e.g. /pupg mainhand 300 stores armor wear 250 even
            // if the item had 500.
            dispatcher.register(root);
        });

        // tick: count down queued pupg mainhand hits and fire the ones that are due
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Cheap exit on most ticks; isEmpty is read without the lock, and an entry added just
            // after this check is simply handled on the next tick.
            if (QUEUED.isEmpty()) {
                return;
            }
            // Entries still waiting are copied here; due entries are never copied, so each fires
            // at most once, and a due entry that fails any check below is dropped rather than
            // retried.
            java.util.List<QueuedHit> left = new java.util.ArrayList<>();
            synchronized (QUEUED) {
                for (QueuedHit h : QUEUED) {
                    // Worked example: an attack queues ticks 1; at the end of that tick it is
                    // re-added with 0, and it fires at the end of the next tick. A follow-up
                    // queued with 10 fires at the eleventh tick end after the swing.
                    if (h.ticks() > 0) {
                        left.add(new QueuedHit(h.attacker(), h.target(), h.extra(), h.armorPct(), h.mace(), h.ticks() - 1));
                        continue;
                    }
                    // The attacker is looked up by UUID when the hit is due; if they are no longer
                    // online the hit is discarded.
                    class_3222 atk = server.method_3760().method_14602(h.attacker());
                    if (atk == null) continue;
                    net.minecraft.class_1937 aw = atk.method_51469();
                    if (!(aw instanceof net.minecraft.class_3218 world)) continue;
                    class_1799 held = atk.method_6047();
                    // The held item is checked now, not at swing time, so switching weapons or
                    // toggling the boost off during the delay cancels both the bonus and any
                    // follow-up.
                    if (!isActive(held, MAIN) || !hasFlag(held, MAIN)) continue;
                    // The target is searched for in the attacker's current world only, so a target
                    // in another world is skipped.
                    net.minecraft.class_1297 raw = world.method_66347(h.target());
                    if (!(raw instanceof class_1309 target) || !target.method_5805()) continue;
                    applyBonus(world, atk, target, h.extra(), h.mace());
                    // Armor wear is applied even when applyBonus returns early on a tiny amount,
                    // which is why the attack callback still queues hits with no extra damage but
                    // a non-zero armor percentage.
                    applyArmorBreak(target, h.armorPct());
                }
                // Rebuilt in place under the same lock; appends from the synchronized list also
                // take that lock, so none can slip in between clear and addAll and be lost.
                QUEUED.clear();
                QUEUED.addAll(left);
            }
        });

        // mainhand: queue the damage % bonus (+ optional mace smash) and multi-hit for an active pupg weapon
        net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only server-side player attacks on living targets are handled; every path returns
            // the same result, and the callback's work is only adding entries to the queue.
            if (world.method_8608() || !(player instanceof class_3222 atk) || !(entity instanceof class_1309 target)) {
                return net.minecraft.class_1269.field_5811;
            }
            class_1799 main = atk.method_6047();
            // Items without an active mainhand upgrade add nothing here, including items that only
            // carry a multi-hit level.
            if (!isActive(main, MAIN) || !hasFlag(main, MAIN)) return net.minecraft.class_1269.field_5811;
            // These defaults match the command defaults, so an item with the flag but a missing
            // value acts as if the default had been given.
            int dmgPct = getInt(main, MAIN_DMG, 250);
            int armPct = getInt(main, MAIN_ARMOR, 250);
            float maceMult = getFloat(main, MAIN_MACE, 0f);
            float base = 7f;
            // Base is read from the attacker's attribute; a failed read or a value below 1 falls
            // back to 7.
            try { base = (float) atk.method_45325(net.minecraft.class_5134.field_23721); } catch (Throwable ignored) {}
            if (base < 1f) base = 7f;
            // extra damage beyond the base attack, dealt later from the queue
            float extra = base * Math.max(0f, (dmgPct / 100f) - 1f);
            // Worked example for the bonus above: base 7 at 250% gives 7 * 1.5 = 10.5 extra; 100%
            // or less, such as 50%, gives 0 because of the max, so this setting never lowers the
            // swing's damage.
            boolean wantMace = maceMult > 0f;
            if (wantMace) {
                int spam = getInt(main, MAIN_MACE_SPAM, 0);
                // allowMaceSpam records timing even when it refuses, so it is consulted only when
                // the item has a positive smash multiplier; a refused smash still leaves the plain
                // bonus queued.
                if (!allowMaceSpam(atk.method_5667(), spam)) wantMace = false;
            }
            float plain = extra; // bonus without the smash, used by the follow-up hit
            // The smash is added to the first hit only; the mace flag stored in the entry only
            // decides whether smash effects play.
            if (wantMace) extra += maceSmashAmount(atk, main, maceMult);
            int delay = 1; // hit lands 1 tick later
            // A hit with negligible damage is still queued when armor wear is set, because the
            // tick handler applies wear separately from damage.
            if (extra > 0.05f || armPct != 0) {
                QUEUED.add(new QueuedHit(atk.method_5667(), target.method_5667(), Math.max(0f, extra), armPct, wantMace, delay));
            }
            // multi-hit: one follow-up hit on a full-strength swing, 10 ticks later for levels 1-3, 2 ticks above
            int multi = getInt(main, MULTI, 0);
            if (multi > 0) {
                float cd = 1f;
                try { cd = atk.method_7261(0.5f); } catch (Throwable ignored) {}
                // A swing with cooldown progress below 0.95 adds no follow-up; if the read throws,
                // cd stays 1 and the follow-up is queued.
                if (cd >= 0.95f) {
                    // Beyond choosing between these two delays the level has no further effect
                    // here.
                    int wait = (multi <= 3 ? 10 : 2);
                    // The follow-up uses plain so the smash is never repeated, with a floor of 1:
                    // at 100% damage plain is 0 and the follow-up deals 1. Armor wear 0 and mace
                    // false mean it adds no wear and no effects.
                    QUEUED.add(new QueuedHit(atk.method_5667(), target.method_5667(), Math.max(1f, plain), 0, false, wait));
                }
            }
            return net.minecraft.class_1269.field_5811;
        });

        // armor (helmet/chest/legs/boots): every time the wearer damages something, deactivate
        // their armor boost. /pupg armor re-enables it.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            // The check is on whoever caused the damage, so this fires when the upgraded player is
            // the attacker; damage with no player behind it leaves armor alone.
            net.minecraft.class_1297 sourceEntity = source.method_5529();
            if (!(sourceEntity instanceof class_3222 attacker)) return;
            boolean any = false;
            // Each of the four armor slots is switched off separately by setting ACTIVE false,
            // while its stored reduction and save values stay.
            for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                    class_1304.field_6172, class_1304.field_6166}) {
                class_1799 stack = attacker.method_6118(slot);
                if (isActive(stack, ARMOR)) {
                    setActive(stack, false);
                    any = true;
                }
            }
            // A message is sent only when something changed, so hits while the armor is already
            // off send nothing.
            if (any) {
                attacker.method_7353(class_2561.method_43470("Armor boost deactivated (hit). Use /pupg armor to re-enable.")
                        .method_27692(class_124.field_1063), true);
            }
        });

        // armor: reduce damage taken and lessen durability loss
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            if (taken <= 0 || blocked) return; // nothing or fully blocked
            if (!(entity instanceof class_3222 victim)) return;
            // Reduction is done by changing health after the hit, not by lowering the damage
            // amount itself.
            float reduc = averageArmorReduc(victim); // % damage reduction
            // Zero also covers wearing no active upgraded piece, since the average over no pieces
            // is 0.
            if (reduc == 0) return;
            // heal back the reduced portion
            float heal = taken * (reduc / 100f);
            // Worked example: 10 damage taken at 75% average reduction heals 7.5, capped at max
            // health; at -50% it removes another 5, floored at 0.
            if (heal > 0) {
                victim.method_6033(Math.min(victim.method_6063(), victim.method_6032() + heal));
            } else if (heal < 0) {
                // negative reduc -> amplify damage by taking that share again
                victim.method_6033(Math.max(0f, victim.method_6032() + heal)); // heal is negative
            }
            // make pupg armor barely lose durability: repair some of the wear
            float save = averageArmorDur(victim); // % less durability loss
            if (save > 0) {
                // only positive saves repair; negative saves do nothing here
                int repair = Math.max(0, Math.round(save / 25f)); // stronger saves repair more
                for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                        class_1304.field_6172, class_1304.field_6166}) {
                    class_1799 piece = victim.method_6118(slot);
                    // Every active piece gets the same repair from the averaged save rather than
                    // its own stored value, and its damage value is floored at 0.
                    if (!isActive(piece, ARMOR) || !piece.method_7986()) continue;
                    piece.method_7974(Math.max(0, piece.method_7919() - repair));
                }
            }
        });

        // right-clicking an owned pupg mainhand item toggles its boost off/on.
        // skipped while a shield is in the offhand.
        net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.register((player, world, hand) -> {
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
                return net.minecraft.class_1269.field_5811;
            }
            // offhand shield: never toggle
            class_1799 offhand = serverPlayer.method_6079();
            // Counts as a shield if it is the vanilla item or any item whose registry path
            // contains shield, so shields from other mods are covered too; registryPath returns
            // empty on failure, which never matches.
            boolean shield = offhand.method_31574(net.minecraft.class_1802.field_8255)
                    || registryPath(offhand).contains("shield");
            if (shield) return net.minecraft.class_1269.field_5811;
            class_1799 main = serverPlayer.method_5998(hand);
            // Only flagged items respond, so multi-hit-only items don't; and only the stored owner
            // may toggle, or anyone when no owner is stored.
            if (!hasFlag(main, MAIN) || !isOwner(main, serverPlayer)) {
                return net.minecraft.class_1269.field_5811;
            }
            // Flips the same ACTIVE key the attack and tick handlers read, so deactivating also
            // cancels hits already waiting in the queue.
            if (isActive(main, MAIN)) {
                setActive(main, false);
                serverPlayer.method_7353(class_2561.method_43470("Mainhand boost deactivated.")
                        .method_27692(class_124.field_1063), true);
            } else {
                setActive(main, true);
                serverPlayer.method_7353(class_2561.method_43470("Mainhand boost reactivated ("
                        + getInt(main, MAIN_DMG, 250) + "% dmg / "
                        + getInt(main, MAIN_ARMOR, 250) + "% armor dmg).")
                        .method_27692(class_124.field_1063), true);
            }
            // This result differs from the pass-through paths and is returned only after a toggle.
            return net.minecraft.class_1269.field_5812;
        });
    }

    // registry path of the stack's item, or "" on failure
    private static String registryPath(class_1799 stack) {
        try {
            // Looks the item up in the item registry and keeps only the path part of its id.
            return net.minecraft.class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        } catch (Throwable t) {
            return "";
        }
    }

    // per-player mace spam tracking: smashes used in the current window + window start time
    private static final java.util.Map<java.util.UUID, Integer> MACE_SPAM_USED =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Shared by both limited modes: spam 0 stores the time of the last attempt, spam N stores when
     * the current one-second window began.
     */
    private static final java.util.Map<java.util.UUID, Long> MACE_SPAM_WINDOW =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Rewrites every mainhand key at once, replaces the owner with the caller and reactivates the
     * item; the multi-hit level is not touched, so a level given earlier survives re-upgrading.
     */
    private static int upgradeMainhand(class_3222 player, int dmgAdd, int armorAdd, float maceMult, int spam) {
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            player.method_7353(class_2561.method_43470("Hold an item in main hand.")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }
        setFlag(stack, MAIN, true);
        setInt(stack, MAIN_DMG, dmgAdd);
        setInt(stack, MAIN_ARMOR, armorAdd);
        // A negative multiplier is stored as 0, which turns the smash off.
        setFloat(stack, MAIN_MACE, Math.max(0f, maceMult));
        setInt(stack, MAIN_MACE_SPAM, spam); // 0 = off, -1 = unlimited, N = per-second cap
        setOwner(stack, player.method_5667());
        setActive(stack, true);
        player.method_7353(class_2561.method_43470("Mainhand: " + dmgAdd + "% weapon dmg, " + armorAdd + "% armor-dur, mace x" + maceMult
                        + ", spam=" + (spam < 0 ? "inf" : (spam == 0 ? "off" : spam))).method_27692(class_124.field_1080),
                false);
        return 1;
    }

    /**
     * Worked examples: OFF gives 0, Unlimited gives -1, 5 gives 5; a negative number such as -1 is
     * clamped to 0, so unlimited is reachable only by word, and text that doesn't parse also means
     * 0.
     */
    private static int parseSpam(String raw) {
        if (raw == null) return 0;
        String s = raw.toLowerCase();
        if (s.equals("off") || s.equals("false") || s.equals("0")) return 0;
        if (s.equals("inf") || s.equals("infinite") || s.equals("unlimited")) return -1;
        try {
            return Math.max(0, Integer.parseInt(s));
        } catch (Throwable t) {
            return 0;
        }
    }

    // /pupg disable <mainhand|armor|all>: strips pupg data from the held item
    // and/or worn armor.
    private static int clearBoost(class_3222 player, boolean main, boolean armor) {
        // Each part runs on its own; the mainhand part acts on the held stack even when it is
        // empty, where stripPupg returns at once, and the messages are sent either way.
        if (main) {
            class_1799 stack = player.method_6047();
            stripPupg(stack);
            player.method_7353(class_2561.method_43470("Cleared mainhand pupg.")
                    .method_27692(class_124.field_1054), false);
        }
        if (armor) {
            for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                    class_1304.field_6172, class_1304.field_6166}) {
                stripPupg(player.method_6118(slot));
            }
            player.method_7353(class_2561.method_43470("Cleared armor pupg.")
                    .method_27692(class_124.field_1054), false);
        }
        return 1;
    }

    /**
     * Sets values to off instead of removing keys, so hasFlag fails for both types afterwards
     * whichever slot the stack came from; owner and armor stats stay on the item.
     */
    private static void stripPupg(class_1799 stack) {
        if (stack == null || stack.method_7960()) return;
        setFlag(stack, MAIN, false);
        setFlag(stack, ARMOR, false);
        setActive(stack, false);
        setInt(stack, MAIN_DMG, 0);
        setInt(stack, MAIN_ARMOR, 0);
        setFloat(stack, MAIN_MACE, 0f);
        setInt(stack, MAIN_MACE_SPAM, 0);
        setInt(stack, MULTI, 0);
    }

    // /pupg multihit <1-10>: store the multi-hit level on the held mainhand item
    private static int giveMultiHit(class_3222 player, int level) {
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            player.method_7353(class_2561.method_43470("Hold a weapon.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Stored without setting the mainhand flag, so the level only acts once /pupg mainhand has
        // been applied; the argument range already keeps it within 1 to 10.
        setInt(stack, MULTI, Math.max(1, level));
        player.method_7353(class_2561.method_43470("Multi-hit " + level + " on mainhand.").method_27692(class_124.field_1075), false);
        return 1;
    }

    /**
     * Any non-empty item in the four slots is upgraded, each with the same values and reactivated,
     * which is also how armor turned off by hitting gets restored.
     */
    private static int upgradeArmor(class_3222 player, int reducPct, int durPct) {
        int n = 0;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = player.method_6118(slot);
            if (stack.method_7960()) continue;
            setFlag(stack, ARMOR, true);
            setInt(stack, ARMOR_RED, reducPct);
            setInt(stack, ARMOR_DUR, durPct);
            setOwner(stack, player.method_5667());
            setActive(stack, true);
            n++;
        }
        if (n == 0) {
            player.method_7353(class_2561.method_43470("Wear armor first.")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }
        player.method_7353(class_2561.method_43470("Armor boost on " + n + " pieces: " + reducPct
                        + "% damage reduction, " + durPct + "% less durability loss.")
                .method_27692(class_124.field_1080), false);
        return 1;
    }

    // average reduction/durability across every active pupg armor piece the player wears
    private static float averageArmorReduc(class_3222 player) {
        float sum = 0f;
        int n = 0;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = player.method_6118(slot);
            if (!isActive(stack, ARMOR)) continue;
            // A piece missing the value counts as 75; example: active pieces with 75, 75 and 50
            // average 66.67, and inactive pieces are left out of both sum and count.
            sum += getInt(stack, ARMOR_RED, 75);
            n++;
        }
        return n == 0 ? 0f : sum / n;
    }

    private static float averageArmorDur(class_3222 player) {
        float sum = 0f;
        int n = 0;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = player.method_6118(slot);
            if (!isActive(stack, ARMOR)) continue;
            // Same averaging as the reduction, with 50 for a missing value.
            sum += getInt(stack, ARMOR_DUR, 50);
            n++;
        }
        return n == 0 ? 0f : sum / n;
    }

    /**
     * True only when the key exists and reads as true; empty stacks, missing data and exceptions
     * all give false.
     */
    private static boolean hasFlag(class_1799 stack, String key) {
        if (stack == null || stack.method_7960()) return false;
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return false;
            class_2487 nbt = data.method_57461();
            return nbt.method_10545(key) && nbt.method_10577(key).orElse(false);
        } catch (Throwable t) {
            return false;
        }
    }

    // true when the type flag is set and the ACTIVE toggle isn't switched off.
    private static boolean isActive(class_1799 stack, String typeKey) {
        // Two checks in order: the type flag must be set, then ACTIVE must not be false.
        if (!hasFlag(stack, typeKey)) return false;
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return false;
            class_2487 nbt = data.method_57461();
            if (!nbt.method_10545(ACTIVE)) return true; // missing toggle defaults to active
            return nbt.method_10577(ACTIVE).orElse(true);
        } catch (Throwable t) {
            // A failure after the flag check counts as active, unlike hasFlag, where a failure
            // counts as absent.
            return true;
        }
    }

    /**
     * Same pattern as the other setters: start from the existing custom data if any, set one key
     * and write the whole component back, so setters called one after another each keep the keys
     * written before.
     */
    private static void setActive(class_1799 stack, boolean active) {
        try {
            // Starts empty for items that have no custom data yet.
            net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing != null) {
                nbt = existing.method_57461();
            }
            nbt.method_10556(ACTIVE, active);
            // Writing the component back is what makes the change take effect; a failure anywhere
            // leaves the item as it was.
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Throwable ignored) {
        }
    }

    private static void setFlag(class_1799 stack, String key, boolean val) {
        try {
            class_2487 nbt = new class_2487();
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing != null) {
                nbt = existing.method_57461();
            }
            nbt.method_10556(key, val);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Throwable ignored) {
        }
    }

    private static void setInt(class_1799 stack, String key, int val) {
        try {
            class_2487 nbt = new class_2487();
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing != null) {
                nbt = existing.method_57461();
            }
            nbt.method_10569(key, val);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns def for missing data, a missing key or any failure, so callers pass the same
     * defaults as the commands use.
     */
    private static int getInt(class_1799 stack, String key, int def) {
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return def;
            class_2487 nbt = data.method_57461();
            if (!nbt.method_10545(key)) return def;
            return nbt.method_10550(key).orElse(def);
        } catch (Throwable t) {
            return def;
        }
    }

    // bind an item's pupg to the player who applied it; only that player can toggle it by
    // right-click. unowned items are treated as owned by all.
    private static void setOwner(class_1799 stack, java.util.UUID id) {
        try {
            class_2487 nbt = new class_2487();
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing != null) {
                nbt = existing.method_57461();
            }
            // Stored as the UUID's string form, which isOwner compares against.
            nbt.method_10582(OWNER, id.toString());
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Throwable ignored) {
        }
    }

    // deal the queued mainhand bonus as player-attack damage: clear the target's hurt
    // timers first and restore its previous velocity afterwards
    private static void applyBonus(class_3218 world, class_3222 attacker, class_1309 target, float extra, boolean mace) {
        // Ignores tiny amounts, using the same 0.05 threshold as the attack callback.
        if (extra <= 0.05f) return;
        APPLYING.set(true);
        try {
            // Resetting the timers lets this hit land even though the normal swing set them one
            // tick earlier.
            try { target.field_6235 = 0; } catch (Throwable ignored) {}
            try { target.field_6008 = 0; } catch (Throwable ignored) {}
            double vx = 0, vy = 0, vz = 0;
            // Velocity is read before the damage call so it can be put back after, cancelling any
            // knockback from this extra hit; if the read throws, the restore sets velocity to
            // zero.
            try { net.minecraft.class_243 vel = target.method_18798(); vx = vel.field_1352; vy = vel.field_1351; vz = vel.field_1350; } catch (Throwable ignored) {}
            net.minecraft.class_1282 src = world.method_48963().method_48802(attacker);
            // The damage source carries the attacker, so the bonus is credited to them.
            target.method_64397(world, src, extra);
            // restore the pre-hit velocity
            try { target.method_18800(vx, vy, vz); } catch (Throwable ignored) {}
            try { target.field_64356 = true; } catch (Throwable ignored) {}
            // Effects play only if the damage call returned without throwing.
            if (mace) playMaceFx(world, target);
        } catch (Throwable t) {
            // failures while applying the bonus are ignored
        } finally {
            APPLYING.set(false);
        }
    }

    // returns true if the attacker may mace-smash on this hit. spam<0 -> always,
    // spam==0 -> at most once per 700ms, else at most spam smashes per 1s window.
    private static boolean allowMaceSpam(java.util.UUID id, int spam) {
        if (spam < 0) return true;
        if (spam == 0) {
            long now = System.currentTimeMillis();
            // put returns the previous time and records this attempt either way, so a refused
            // attempt restarts the wait too: attempts at 0, 500 and 1000 ms give true, false,
            // false.
            Long last = MACE_SPAM_WINDOW.put(id, now);
            // allow only if more than 700ms passed since the previous attempt
            return last == null || (now - last) > 700;
        }
        long now = System.currentTimeMillis();
        long win = MACE_SPAM_WINDOW.getOrDefault(id, 0L);
        // The first smash, or one more than a second after the window start, opens a new window
        // counting as one use; the default of 0 makes the first check pass.
        if (now - win > 1000L) {
            MACE_SPAM_WINDOW.put(id, now);
            MACE_SPAM_USED.put(id, 1);
            return true;
        }
        int used = MACE_SPAM_USED.getOrDefault(id, 0);
        // Worked example with spam 2: smashes at 0 and 200 ms are allowed, one at 400 ms is
        // refused, and one at 1100 ms opens a new window.
        if (used >= spam) return false;
        MACE_SPAM_USED.put(id, used + 1);
        return true;
    }

    // pupg mainhand armor break: each damageable armor piece of a player target takes extra
    // durability loss (|armor%|/100 rounded, 1..3) without breaking, unless unbreaking saves that piece.
    private static void applyArmorBreak(class_1309 target, int armAdd) {
        // Only player targets lose armor; the sign is dropped below, so -250 wears as much as 250.
        if (armAdd == 0 || !(target instanceof class_3222 victim)) return;
        // Worked example: 250 gives round(2.5) = 3, 120 gives 1, and 1000 gives 10, capped to 3.
        int extra = Math.max(0, Math.min(3, Math.round(Math.abs(armAdd) / 100f)));
        // Values under 50 round to 0 and are raised to 1, so 30 still wears one point.
        if (extra == 0 && armAdd != 0) extra = 1;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 piece = victim.method_6118(slot);
            // Empty and non-damageable items are skipped.
            if (piece.method_7960() || !piece.method_7963()) continue;
            if (unbreakingSaved(victim, piece)) continue; // skip damage
            // Capped one below the maximum: a piece at 248 of 250 taking 3 stops at 249 and does
            // not break.
            int next = Math.min(piece.method_7936() - 1, piece.method_7919() + extra);
            piece.method_7974(next);
        }
    }

    // unbreaking: lvl/(lvl+1) chance to skip the extra wear on this piece
    private static boolean unbreakingSaved(class_3222 player, class_1799 stack) {
        try {
            int lvl = ProtectionCustomShopItems.enchantLevel(
                    player.method_51469().method_8503(), stack, "unbreaking");
            if (lvl <= 0) return false;
            // nextInt(lvl + 1) is 0 with chance 1/(lvl+1), so level 3 skips the wear 3 times in 4;
            // a failed lookup means no save.
            return java.util.concurrent.ThreadLocalRandom.current().nextInt(lvl + 1) != 0;
        } catch (Throwable t) {
            return false;
        }
    }

    // mace smash visuals: ground-smash sound + particle burst at the hit spot
    private static void playMaceFx(class_3218 world, class_1309 target) {
        try {
            double x = target.method_23317();
            // The position is read once and shared by the sound and both particle bursts.
            double y = target.method_23318() + target.method_17682() * 0.5;
            double z = target.method_23321();
            // mace ground-smash sound, falling back to a registry lookup by id
            try {
                // The constant is used first; the registry lookup below runs only if this call
                // throws.
                world.method_43128(null, x, y, z, net.minecraft.class_3417.field_49785,
                        net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
            } catch (Throwable t1) {
                try {
                    net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("minecraft", "item.mace.smash_ground");
                    java.util.Optional<net.minecraft.class_3414> opt = net.minecraft.class_7923.field_41172.method_17966(id);
                    // Nothing plays if the id is not registered.
                    if (opt != null && opt.isPresent()) {
                        world.method_43128(null, x, y, z, opt.get(), net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    }
                } catch (Throwable ignored) {}
            }
            // particle burst
            world.method_65096(net.minecraft.class_2398.field_11205, x, y, z, 24, 0.4, 0.4, 0.4, 0.15);
            // Both bursts sit inside the outer try, so a failure in the first also skips the
            // second.
            world.method_65096(net.minecraft.class_2398.field_11209, x, y, z, 8, 0.3, 0.3, 0.3, 0.1);
        } catch (Throwable ignored) {
        }
    }

    // mace smash damage from the attacker's fall distance (needs 3+ blocks): each block adds
    // less than the one before, boosted by density and scaled by the pupg multiplier
    private static float maceSmashAmount(class_3222 attacker, class_1799 stack, float mult) {
        if (mult <= 0) return 0;
        float fall = 0;
        try {
            fall = (float) attacker.field_6017;
        } catch (Throwable ignored) {
        }
        // Under 3 blocks no smash is added at all, rather than a small one.
        if (fall < 3.0f) return 0;
        float smash = 0;
        int blocks = (int) fall;
        // Worked example for 3.5 blocks: whole blocks add 3.2, 2.94 and 2.71, the half block adds
        // 0.5 * 2.52 = 1.26, about 10.11 in all; the 0.35 floor only takes over from the 92nd
        // block.
        for (int i = 0; i < blocks; i++) {
            smash += Math.max(0.35f, 3.2f / (1.0f + i * 0.09f));
        }
        smash += (fall - blocks) * Math.max(0.35f, 3.2f / (1.0f + blocks * 0.09f));
        int density = 0;
        try {
            density = ProtectionCustomShopItems.enchantLevel(attacker.method_51469().method_8503(), stack, "density");
        } catch (Throwable ignored) {
        }
        // Each density level adds half the base: level 2 doubles 10.11 to 20.22 before the
        // multiplier, and a failed lookup leaves density 0.
        smash *= 1.0f + 0.5f * density;
        // Example: multiplier 1.5 at density 0 turns 10.11 into about 15.16.
        return smash * mult;
    }

    private static float parseMace(String raw) {
        if (raw == null) return 0f;
        // The words off and false in any case, and exactly 0, disable; other numbers are clamped
        // at 0, so -1 also disables, and text that doesn't parse gives 0.
        if (raw.equalsIgnoreCase("false") || raw.equalsIgnoreCase("off") || raw.equals("0")) return 0f;
        try {
            return Math.max(0f, Float.parseFloat(raw)); // > 0 enables mace smash; value is the multiplier
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Same read, change one key and write back pattern as setActive, for float values.
     */
    private static void setFloat(class_1799 stack, String key, float val) {
        try {
            class_2487 nbt = new class_2487();
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing != null) {
                nbt = existing.method_57461();
            }
            nbt.method_10548(key, val);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same lookup and fallback rules as getInt, for float values.
     */
    private static float getFloat(class_1799 stack, String key, float def) {
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return def;
            class_2487 nbt = data.method_57461();
            if (!nbt.method_10545(key)) return def;
            return nbt.method_10583(key).orElse(def);
        } catch (Throwable t) {
            return def;
        }
    }

    /**
     * Missing data, a missing owner, an empty stored string or a read failure all let any player
     * toggle; otherwise the stored string must equal the player's UUID string.
     */
    private static boolean isOwner(class_1799 stack, class_3222 player) {
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return true; // unowned -> everyone
            class_2487 nbt = data.method_57461();
            if (!nbt.method_10545(OWNER)) return true; // no owner stored -> everyone
            String s = nbt.method_10558(OWNER).orElse("");
            return s.isEmpty() || s.equals(player.method_5667().toString());
        } catch (Throwable t) {
            return true;
        }
    }
}
