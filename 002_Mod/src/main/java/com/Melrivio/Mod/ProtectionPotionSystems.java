/*
 * Lengthens the effect durations of potion-type item stacks held by or lying near online players.
 * A tick counter drives a scan every 10 ticks over each player's inventory, open window slots and
 * cursor stack, and every 40 ticks over item entities in a box grown by 24 around each player.
 * extendStack reads a stack's potion contents, scales each effect through scaleContained, rebuilds
 * the contents by reflection and tags the stack's NBT component so it is not processed twice.
 * Errors are caught at each level, so a failing stack or player is skipped without stopping the
 * scan.
 */
package com.Melrivio.Mod;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

public final class ProtectionPotionSystems {
  private ProtectionPotionSystems() {}

  /**
   * Checked by both the tick handler and extendStack, so turning it off stops scans and direct
   * calls alike.
   */
  private static boolean enabled = true;
  /**
   * Counts only while enabled, so the 10- and 40-tick phases pause when disabled.
   */
  private static int tick;

  /**
   * Upper limits in ticks used by scaleContained: strong for amplifier 1 and up, short for
   * original durations under 1200, normal otherwise.
   */
  public static int capNormalTicks = 19_200;
  public static int capStrongTicks = 7_200;
  public static int capShortTicks = 9_600;

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean v) {
    enabled = v;
  }

  public static void register() {
    ServerTickEvents.END_SERVER_TICK.register((MinecraftServer server) -> {
      if (!enabled) {
        return;
      }
      tick++;
      // Example: ticks 10, 20 and 30 scan inventories only; tick 40 also scans ground items, since
      // 40 is a multiple of 10.
      if (tick % 10 != 0) {
        return;
      }
      try {
        scanServer(server);
      } catch (Throwable ignored) {
      }
    });
  }

  private static void scanServer(MinecraftServer server) {
    // Marked stacks return early in extendStack, so revisiting the same stack every 10 ticks costs
    // only the checks.
    for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
      try {
        net.minecraft.class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
          extendStack(inv.method_5438(i));
        }
        if (player.field_7512 != null) {
          for (net.minecraft.class_1735 slot : player.field_7512.field_7761) {
            extendStack(slot.method_7677());
          }
          extendStack(player.field_7512.method_34255());
        }
      } catch (Throwable ignored) {
      }
    }

    if (tick % 40 == 0) {
      for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
        try {
          if (player.method_51469() instanceof net.minecraft.class_3218 serverWorld) {
            // Grows the player's box by 24 on every axis and visits all item entities inside it.
            net.minecraft.class_238 box = player.method_5829().method_1014(24.0);
            for (net.minecraft.class_1542 item :
                serverWorld.method_8390(net.minecraft.class_1542.class, box, entity -> true)) {
              extendStack(item.method_6983());
            }
          }
        } catch (Throwable ignored) {
        }
      }
    }
  }

  /**
   * Returns without change for empty or non-potion stacks, marked stacks, and stacks without
   * potion contents or without effects. Stacks whose effects all keep their duration are only
   * marked; otherwise the contents are rebuilt and then marked.
   */
  public static void extendStack(net.minecraft.class_1799 stack) {
    if (!enabled || stack == null || stack.method_7960())
      return;
    if (!isPotionItem(stack))
      return;
    if (alreadyMarked(stack))
      return;

    try {
      net.minecraft.class_1844 contents = stack.method_58694(net.minecraft.class_9334.field_49651);
      if (contents == null) {
        return;
      }
      List<net.minecraft.class_1293> source;
      try {
        source = new ArrayList<net.minecraft.class_1293>();
        for (net.minecraft.class_1293 e : contents.method_57397()) {
          source.add(e);
        }
      } catch (Throwable t) {
        return;
      }
      if (source.isEmpty())
        return;

      // Custom colour first, then the computed colour as a fallback.
      Integer color = null;
      try {
        java.util.Optional<Integer> opt = contents.comp_2379();
        if (opt != null && opt.isPresent()) {
          color = opt.get();
        }
      } catch (Throwable ignored) {
      }
      if (color == null) {
        try {
          color = contents.method_8064();
        } catch (Throwable ignored) {
        }
      }

      net.minecraft.class_2561 keepName = stack.method_58694(net.minecraft.class_9334.field_49631);
      if (keepName == null) {
        try {
          keepName = stack.method_7964();
        } catch (Throwable ignored) {
        }
      }

      List<net.minecraft.class_1293> scaled = new ArrayList<net.minecraft.class_1293>();
      boolean changed = false;
      for (net.minecraft.class_1293 e : source) {
        net.minecraft.class_1293 n = scaleContained(e);
        // Compares durations only, so a change here means at least one effect was given a new
        // duration.
        if (n.method_5584() != e.method_5584()) {
          changed = true;
        }
        scaled.add(n);
      }
      // Marking even when nothing changes stops the stack from being reprocessed on every scan.
      if (!changed) {
        mark(stack);
        return;
      }

      // The potion contents are replaced by a newly built component that
      // keeps the base potion and colour but carries the scaled effects.
      java.util.Optional<?> keepPotion = java.util.Optional.empty();
      try {
        keepPotion = contents.comp_2378();
      } catch (Throwable ignored) {
      }
      try {
        if (keepPotion != null && keepPotion.isPresent()) {
          // mark later writes the same key again when the rebuilt contents still carry a base
          // potion.
          markPotionId(stack, String.valueOf(keepPotion.get()));
        }
      } catch (Throwable ignored) {
      }
      net.minecraft.class_1844 next = buildContents(keepPotion, scaled, color);
      // If reflection fails the contents stay as they were, yet the stack is still marked below
      // and will not be retried.
      if (next != null) {
        stack.method_57379(net.minecraft.class_9334.field_49651, next);
      }
      // The saved name is restored only when the name component is now absent, so an existing name
      // is left as it is.
      if (keepName != null && stack.method_58694(net.minecraft.class_9334.field_49631) == null) {
        try {
          stack.method_57379(net.minecraft.class_9334.field_49631, keepName);
        } catch (Throwable ignored) {
        }
      }
      mark(stack);
    } catch (Throwable ignored) {
    }
  }

  // Scales the duration of a SINGLE effect. Skips effects of at most one
  // tick and ambient effects; the result is limited by the configured caps.
  public static net.minecraft.class_1293 scaleContained(net.minecraft.class_1293 original) {
    // Example: amplifier 0, 3600 ticks is under 7200, so factor 8/3 gives 9600, below the normal
    // cap 19200. Amplifier 0, 9600 ticks doubles to 19200, exactly the cap. Amplifier 1, 1800
    // ticks gives 4800, under the strong cap 7200.
    if (original == null)
      return original;
    int duration = original.method_5584();
    if (duration <= 1)
      return original; // instant/marker
    try {
      if (original.method_5591())
        return original;
    } catch (Throwable ignored) {
    }

    int amplifier = original.method_5578();
    double factor;
    // Amplified effects and shorter unamplified ones grow by 8/3; unamplified effects of 7200
    // ticks or more only double.
    if (amplifier >= 1) {
      factor = 8.0 / 3.0;
    } else if (duration >= 7200) {
      factor = 2.0;
    } else {
      factor = 8.0 / 3.0;
    }

    int scaledDuration = (int) Math.round(duration * factor);
    if (scaledDuration < 1)
      scaledDuration = 1;
    // The cap depends on the original duration, not the scaled one: an unamplified 1000-tick
    // effect scales to 2667 and is tested against capShortTicks, 9600.
    int cap = amplifier >= 1 ? capStrongTicks : (duration < 1200 ? capShortTicks : capNormalTicks);
    if (scaledDuration > cap)
      scaledDuration = cap;
    // A cap below the original shortens the effect, e.g. amplifier 1 at 9600 ticks scales to 25600
    // and ends at 7200.
    if (scaledDuration == duration)
      return original;
    // Keeps the effect type, the amplifier and the remaining original values; only the duration
    // changes.
    return new net.minecraft.class_1293(
        original.method_5579(),
        scaledDuration,
        amplifier,
        original.method_5591(),
        original.method_5581(),
        original.method_5592());
  }

  // Returns the effect unchanged.
  public static net.minecraft.class_1293 scale(net.minecraft.class_1293 original) {
    return original;
  }

  // Rebuild item potion contents from the saved base plus scaled contained
  // effects. The constructor is looked up by reflection, trying the
  // three-argument form first and then the four-argument one.
  @SuppressWarnings({"unchecked", "deprecation"})
  private static net.minecraft.class_1844 buildContents(
      java.util.Optional<?> potion,
      List<net.minecraft.class_1293> effects,
      Integer color) {
    // A null colour and a null potion both become empty Optionals before the constructor call.
    try {
      java.util.Optional<Integer> optColor = color == null
          ? java.util.Optional.empty()
          : java.util.Optional.of(color);
      java.util.Optional<? extends Object> basePotion = potion == null ? java.util.Optional.empty() : potion;
      try {
        java.lang.reflect.Constructor<net.minecraft.class_1844> ctor = net.minecraft.class_1844.class.getConstructor(
            java.util.Optional.class, java.util.Optional.class, List.class);
        return ctor.newInstance(basePotion, optColor, effects);
      } catch (Throwable ignored) {
        java.lang.reflect.Constructor<net.minecraft.class_1844> ctor = net.minecraft.class_1844.class.getConstructor(
            java.util.Optional.class, java.util.Optional.class, List.class, java.util.Optional.class);
        return ctor.newInstance(basePotion, optColor, effects, java.util.Optional.empty());
      }
    } catch (Throwable ignored) {
      // Null tells extendStack to leave the existing contents in place.
      return null;
    }
  }

  /**
   * Compares against four fixed item constants; if that throws, falls back to whether the item's
   * registry id path contains "potion" or "tipped_arrow".
   */
  private static boolean isPotionItem(net.minecraft.class_1799 stack) {
    try {
      return stack.method_31574(net.minecraft.class_1802.field_8574)
          || stack.method_31574(net.minecraft.class_1802.field_8436)
          || stack.method_31574(net.minecraft.class_1802.field_8150)
          || stack.method_31574(net.minecraft.class_1802.field_8087);
    } catch (Throwable t) {
      String p;
      try {
        p = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909())
            .method_12832();
      } catch (Throwable t2) {
        return false;
      }
      return p.contains("potion") || p.contains("tipped_arrow");
    }
  }

  /**
   * True only when the NBT component exists and has the ProtectionPotionExtended key; any error
   * counts as unmarked.
   */
  private static boolean alreadyMarked(net.minecraft.class_1799 stack) {
    try {
      net.minecraft.class_9279 data = stack.method_58694(net.minecraft.class_9334.field_49628);
      if (data == null) {
        return false;
      }
      return data.method_57461().method_10545("ProtectionPotionExtended");
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Starts from the existing compound if present, adds the id unless it is blank or the text
   * "null", and stores the compound back.
   */
  private static void markPotionId(net.minecraft.class_1799 stack, String id) {
    try {
      net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
      net.minecraft.class_9279 existing = stack.method_58694(net.minecraft.class_9334.field_49628);
      if (existing != null) {
        nbt = existing.method_57461();
      }
      if (id != null && !id.isBlank() && !"null".equals(id)) {
        nbt.method_10582("ProtectionPotionId", id);
      }
      stack.method_57379(net.minecraft.class_9334.field_49628, net.minecraft.class_9279.method_57456(nbt));
    } catch (Throwable ignored) {
    }
  }

  /**
   * Always sets the ProtectionPotionExtended flag that alreadyMarked looks for, and refreshes
   * ProtectionPotionId from the current contents when they carry a base potion.
   */
  private static void mark(net.minecraft.class_1799 stack) {
    try {
      net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
      net.minecraft.class_9279 existing = stack.method_58694(net.minecraft.class_9334.field_49628);
      if (existing != null) {
        nbt = existing.method_57461();
      }
      try {
        net.minecraft.class_1844 cur = stack.method_58694(net.minecraft.class_9334.field_49651);
        if (cur != null && cur.comp_2378() != null && cur.comp_2378().isPresent()) {
          String pid = String.valueOf(cur.comp_2378().get().method_55840());
          nbt.method_10582("ProtectionPotionId", pid);
        }
      } catch (Throwable ignored) {
      }
      nbt.method_10556("ProtectionPotionExtended", true);
      stack.method_57379(net.minecraft.class_9334.field_49628, net.minecraft.class_9279.method_57456(nbt));
    } catch (Throwable ignored) {
    }
  }
}
