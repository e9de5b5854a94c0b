/*
 * Implements player-to-player item trading through three commands and a shared 54-slot chest
 * window. /trade stores a pending request keyed by the target, and /tradeaccept or /tradedeny
 * consumes it. Accepting builds one Session, registers it under both player ids in SESSIONS and
 * opens a TradeHandler for each side. Each handler shows its own offer in the top 18 slots,
 * buttons in the third row and a read-only view of the partner's offer below. Edits are written
 * back to the Session and the partner's window is redrawn. A session ends when both sides are
 * ready, on Cancel or window close, or on a disconnect, and each ending path removes both SESSIONS
 * entries.
 */
package com.Melrivio.Mod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class ProtectionPlayerTradeSystems {
  private ProtectionPlayerTradeSystems() {
  }

  /**
   * Maps the requested player's id to the requester's id. A target holds at most one pending
   * request, so a newer /trade to the same player replaces the older one, and deny or accept
   * removes it.
   */
  private static final Map<UUID, UUID> PENDING = new ConcurrentHashMap<>();
  /**
   * Holds the active Session under both participants' ids, so either player's id finds the shared
   * state; onLeave, cancelTrade and finish each remove the pair together.
   */
  private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

  /**
   * Must be called once during setup to add the three commands and the disconnect hook. Each
   * command is guarded by a requires predicate on its source and passes the executing player to
   * request, accept or deny, whose 1 or 0 becomes the command result.
   */
  public static void register() {
    CommandRegistrationCallback.EVENT
        .register((dispatcher, registryAccess, environment) -> {dispatcher.register(net.minecraft.class_2170.method_9247(
            "trade").requires(s -> s.method_43737())
            .then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
              .executes(ctx -> request(ctx.getSource().method_9207(), net.minecraft.class_2186.method_9315(ctx, "player")))));dispatcher.register(net.minecraft.class_2170.method_9247(
                "tradeaccept").requires(s -> s.method_43737())
                .executes(ctx -> accept(ctx.getSource().method_9207())));dispatcher.register(net.minecraft.class_2170.method_9247(
                    "tradedeny").requires(s -> s.method_43737())
                    .executes(ctx -> deny(ctx.getSource().method_9207())));});

    // Runs onLeave for the disconnecting player so an open session is torn down.
    ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> onLeave(h.field_14140));
  }

  /**
   * Rejects trading with oneself by comparing ids, then records the request and messages both
   * players.
   */
  private static int request(net.minecraft.class_3222 from, net.minecraft.class_3222 to) {
    if (from.method_5667().equals(to.method_5667())) {
      from.method_7353(
          net.minecraft.class_2561.method_43470("Cannot trade yourself.")
              .method_27692(net.minecraft.class_124.field_1061),
          false);
      return 0;
    }
    // Keyed by the target, so if two players request the same target only the last requester is
    // remembered.
    PENDING.put(to.method_5667(), from.method_5667());
    from.method_7353(
        net.minecraft.class_2561.method_43470("Trade request sent.").method_27692(net.minecraft.class_124.field_1060),
        false);
    to.method_7353(net.minecraft.class_2561
        .method_43470(from.method_5477().getString() + " wants to trade. /tradeaccept or /tradedeny")
        .method_27692(net.minecraft.class_124.field_1075), false);
    return 1;
  }

  /**
   * The pending entry is removed first, so a second /tradedeny reports no pending trade; the
   * requester is told only if still found online.
   */
  private static int deny(net.minecraft.class_3222 target) {
    UUID fromId = PENDING.remove(target.method_5667());
    if (fromId == null) {
      target.method_7353(
          net.minecraft.class_2561.method_43470("No pending trade.").method_27692(net.minecraft.class_124.field_1061),
          false);
      return 0;
    }
    net.minecraft.class_3222 from = target.method_51469().method_8503().method_3760().method_14602(fromId);
    if (from != null)
      from.method_7353(
          net.minecraft.class_2561.method_43470("Trade denied.").method_27692(net.minecraft.class_124.field_1061),
          false);
    target.method_7353(
        net.minecraft.class_2561.method_43470("Trade denied.").method_27692(net.minecraft.class_124.field_1054),
        false);
    return 1;
  }

  private static int accept(net.minecraft.class_3222 target) {
    // Removing the request before the online check means a request from a player who has left is
    // consumed and reported as offline.
    UUID fromId = PENDING.remove(target.method_5667());
    if (fromId == null) {
      target.method_7353(
          net.minecraft.class_2561.method_43470("No pending trade.").method_27692(net.minecraft.class_124.field_1061),
          false);
      return 0;
    }
    net.minecraft.class_3222 from = target.method_51469().method_8503().method_3760().method_14602(fromId);
    if (from == null) {
      target.method_7353(
          net.minecraft.class_2561.method_43470("Player offline.").method_27692(net.minecraft.class_124.field_1061),
          false);
      return 0;
    }
    // The requester becomes side A and the accepter side B; this order drives isA in both handlers
    // and so which offer each window edits.
    Session s = new Session(from.method_5667(), target.method_5667());
    // Both ids point at the same Session instance, so changes made through either window are
    // visible to the other.
    SESSIONS.put(from.method_5667(), s);
    SESSIONS.put(target.method_5667(), s);
    open(from, s, true);
    open(target, s, false);
    return 1;
  }

  /**
   * The window factory builds a TradeHandler bound to the shared Session and to this player's
   * side.
   */
  private static void open(net.minecraft.class_3222 p, Session s, boolean isA) {
    p.method_17355(new net.minecraft.class_747(
        (sync, inv, player) -> new TradeHandler(sync, inv, s, isA),
        net.minecraft.class_2561.method_43470("Player Trade").method_27692(net.minecraft.class_124.field_1065)));
  }

  /**
   * The leaver's offer goes back to the leaver; if the partner is still online, the partner's
   * offer is returned, the partner's window closed and a message sent.
   */
  private static void onLeave(net.minecraft.class_3222 p) {
    Session s = SESSIONS.remove(p.method_5667());
    if (s == null)
      return;
    // Works out the partner's id from whichever side the leaving player occupies.
    UUID otherId = s.idA.equals(p.method_5667()) ? s.idB : s.idA;
    SESSIONS.remove(otherId);
    // Set before the partner's window is closed, so that window's close handler sees a cancelled
    // session and skips cancelTrade.
    s.cancelled = true;
    // Return all items from this side's 18 offer slots.
    returnAll(p, s.offerFor(p.method_5667()));
    net.minecraft.class_3222 other = p.method_51469().method_8503().method_3760().method_14602(otherId);
    if (other != null) {
      returnAll(other, s.offerFor(otherId));
      other.method_7346();
      other.method_7353(net.minecraft.class_2561.method_43470("Trade cancelled (disconnect).")
          .method_27692(net.minecraft.class_124.field_1061), false);
    }
  }

  // Drain the whole offer into the player's inventory, dropping what
  // does not fit.
  private static void returnAll(net.minecraft.class_3222 p, net.minecraft.class_1277 offer) {
    // Each non-empty slot is taken, the slot emptied, and the item offered to the player's
    // inventory; if insertion reports failure and the item is not empty, it is dropped at the
    // player.
    for (int i = 0; i < offer.method_5439(); i++) {
      net.minecraft.class_1799 st = offer.method_5438(i);
      if (!st.method_7960()) {
        net.minecraft.class_1799 give = st.method_7972();
        offer.method_5447(i, net.minecraft.class_1799.field_8037);
        if (!p.method_31548().method_7394(give) && !give.method_7960())
          p.method_7328(give, false);
      }
    }
  }

  /**
   * Builds a one-item stack carrying a literal name, used for the window's filler and buttons.
   */
  private static net.minecraft.class_1799 named(net.minecraft.class_1792 item, String name) {
    net.minecraft.class_1799 st = new net.minecraft.class_1799(item);
    st.method_57379(net.minecraft.class_9334.field_49631, net.minecraft.class_2561.method_43470(name));
    return st;
  }

  // State for one trade session. Each side holds a real 18-slot offer.
  private static final class Session {
    /**
     * idA is the requester and idB the accepter, as set in accept.
     */
    final UUID idA, idB;
    /**
     * The stored offers are the real state; each window's first 18 slots are only a view rebuilt
     * from these by redraw.
     */
    final net.minecraft.class_1277 offerA = new net.minecraft.class_1277(18);
    final net.minecraft.class_1277 offerB = new net.minecraft.class_1277(18);
    /**
     * aReady and bReady flip with the ready button and are both cleared by any offer edit;
     * cancelled and completed make further clicks do nothing once set.
     */
    boolean aReady, bReady, cancelled, completed;

    Session(UUID a, UUID b) {
      idA = a;
      idB = b;
    }

    /**
     * Any id other than idA yields offerB, so callers must pass one of the two participants.
     */
    net.minecraft.class_1277 offerFor(UUID id) {
      return id.equals(idA) ? offerA : offerB;
    }
  }

  /**
   * One window per participant; slots 0-17 are editable offer slots and 18-53 hold buttons, filler
   * and the partner's offer, all rebuilt by redraw.
   */
  private static final class TradeHandler extends net.minecraft.class_1707 {
    private final Session s;
    private final boolean isA;
    private final net.minecraft.class_1277 inv;
    /**
     * Set by cancelTrade or finish so each runs at most once from this window.
     */
    private boolean done;

    private TradeHandler(int sync, net.minecraft.class_1661 inv, Session s, boolean isA) {
      // Backs the window with a fresh 54-slot inventory, 6 rows of 9, which redraw fills.
      super(net.minecraft.class_3917.field_17327,
          sync, inv, new net.minecraft.class_1277(6 * 9),
          6);
      this.s = s;
      this.isA = isA;
      // Keeps the backing inventory from the parent so redraw and storeOwn work on the same slots
      // the window shows.
      this.inv = (net.minecraft.class_1277) this.method_7629();
      redraw();
    }

    private net.minecraft.class_1277 own() {
      return isA ? s.offerA : s.offerB;
    }

    private net.minecraft.class_1277 other() {
      return isA ? s.offerB : s.offerA;
    }

    // Rebuilds the window from both offers and this side's ready state.
    private void redraw() {
      // rows 0-1: my 18-slot offer area (real, draggable items)
      for (int i = 0; i < 18; i++)
        inv.method_5447(i, own().method_5438(i).method_7972());
      // row 2: my controls
      for (int i = 18; i < 27; i++)
        inv.method_5447(i, named(
            net.minecraft.class_1802.field_8240, " "));
      // Slot 21 is Cancel and slot 23 the ready toggle; these indices must match the checks in
      // method_7593.
      inv.method_5447(21, named(
          net.minecraft.class_1802.field_8879, "Cancel"));
      // Reads this side's flag, so each window shows its own ready state, not the partner's.
      boolean ready = isA ? s.aReady : s.bReady;
      inv.method_5447(23, named(
          ready ? net.minecraft.class_1802.field_8581
              : net.minecraft.class_1802.field_8703,
          ready ? "READY (click to cancel ready)" : "Click to READY"));
      // rows 3-4: the OTHER side's live offer (read-only window)
      for (int i = 27; i < 45; i++)
        inv.method_5447(i, other().method_5438(i - 27).method_7972());
      // Row 5, slots 45-53, is filler.
      for (int i = 45; i < 54; i++)
        inv.method_5447(i, named(
            net.minecraft.class_1802.field_8240, " "));
      this.method_7623();
    }

    // Persist this side's edited 18 slots (skipping control slots)
    private void storeOwn() {
      for (int i = 0; i < 18; i++) {
        net.minecraft.class_1799 st = inv.method_5438(i);
        // Display buttons live only in the read-only slots 18-53, so every item in an offer slot
        // is a real item and is kept.
        own().method_5447(i, st.method_7972());
      }
    }

    /**
     * Ignores players that are not class_3222 and sessions already ended, routes slot 21 to cancel
     * and slot 23 to the ready toggle, and blocks the read-only area and one action kind. Default
     * handling runs for the remaining slots such as the offer area and the player's inventory.
     */
    @Override
    public void method_7593(int slot, int button,
        net.minecraft.class_1713 action,
        net.minecraft.class_1657 playerEntity) {
      if (!(playerEntity instanceof net.minecraft.class_3222 p) || s.cancelled || s.completed)
        return;
      if (slot == 21) {
        cancelTrade(p);
        return;
      }
      // The current offer is stored before toggling, so the offer both sides agree on is the one
      // held in the Session.
      if (slot == 23) {
        storeOwn();
        if (isA) {
          s.aReady = !s.aReady;
        } else {
          s.bReady = !s.bReady;
        }
        // Example: A readies (aReady true, bReady false) and B's window is redrawn; when B then
        // readies, both are true and finish runs from B's handler.
        if (s.aReady && s.bReady)
          finish(p);
        else {
          redraw();
          pingOther(p);
        }
        return;
      }
      if (slot >= 18 && slot < 54)
        return; // other-side + control slots are read-only
      // double-click collecting would pull from the read-only slots too
      if (action == net.minecraft.class_1713.field_7793)
        return;
      // any edit to MY offer un-readies both sides, then the other window is redrawn
      s.aReady = false;
      s.bReady = false;
      // The default click runs first so storeOwn reads the slots after the item has moved.
      super.method_7593(slot, button, action, playerEntity);
      storeOwn();
      pingOther(p);
    }

    // Re-draw the OTHER player's open trade window so both ready
    // indicators + new items appear instantly.
    private void pingOther(net.minecraft.class_3222 me) {
      UUID oid = isA ? s.idB : s.idA;
      net.minecraft.class_3222 other = me.method_51469().method_8503()
          .method_3760().method_14602(oid);
      // Only redraws when the partner's current window is a TradeHandler; a partner with no window
      // or another screen is skipped.
      if (other != null && other.field_7512 instanceof TradeHandler oh)
        oh.redraw();
    }

    /**
     * This side's offer goes back to this player and the partner's to the partner if online; both
     * windows close and both SESSIONS entries are removed.
     */
    private void cancelTrade(net.minecraft.class_3222 p) {
      if (done)
        return;
      // done and cancelled are set before any window closes, so a second call from this window or
      // the partner's close handler returns early.
      done = true;
      s.cancelled = true;
      storeOwn();
      returnAll(p, own());
      UUID oid = isA ? s.idB : s.idA;
      net.minecraft.class_3222 other = p.method_51469().method_8503().method_3760().method_14602(oid);
      if (other != null) {
        // other() is the partner's offer as seen from this handler.
        returnAll(other, other());
        other.method_7353(net.minecraft.class_2561.method_43470("Trade cancelled.")
            .method_27692(net.minecraft.class_124.field_1061), false);
        other.method_7346();
      }
      SESSIONS.remove(s.idA);
      SESSIONS.remove(s.idB);
      p.method_7353(net.minecraft.class_2561.method_43470("Trade cancelled.")
          .method_27692(net.minecraft.class_124.field_1054), false);
      p.method_7346();
    }

    /**
     * Swaps the offers once both sides are ready; if either player cannot be found, the swap and
     * messages are skipped but the session is still removed.
     */
    private void finish(net.minecraft.class_3222 p) {
      if (done || s.completed)
        return;
      done = true;
      s.completed = true;
      // Only this window's slots are stored here; the partner's offer was stored when it readied
      // or last edited.
      storeOwn();
      net.minecraft.class_3222 a = p.method_51469().method_8503().method_3760().method_14602(s.idA);
      net.minecraft.class_3222 b = p.method_51469().method_8503().method_3760().method_14602(s.idB);
      if (a != null && b != null) {
        // Each side receives every slot of the other's 18-slot offer.
        for (int i = 0; i < 18; i++) {
          net.minecraft.class_1799 fromA = s.offerA.method_5438(i).method_7972();
          net.minecraft.class_1799 fromB = s.offerB.method_5438(i).method_7972();
          // Offer slots are emptied before delivery so the items end up only in the receivers'
          // inventories or as drops.
          s.offerA.method_5447(i, net.minecraft.class_1799.field_8037);
          s.offerB.method_5447(i, net.minecraft.class_1799.field_8037);
          if (!fromB.method_7960() && !a.method_31548().method_7394(fromB))
            a.method_7328(fromB, false);
          if (!fromA.method_7960() && !b.method_31548().method_7394(fromA))
            b.method_7328(fromA, false);
        }
        a.method_7353(net.minecraft.class_2561.method_43470("Trade complete!")
            .method_27692(net.minecraft.class_124.field_1060), false);
        b.method_7353(net.minecraft.class_2561.method_43470("Trade complete!")
            .method_27692(net.minecraft.class_124.field_1060), false);
        a.method_7346();
        b.method_7346();
      }
      SESSIONS.remove(s.idA);
      SESSIONS.remove(s.idB);
    }

    @Override
    public void method_7595(net.minecraft.class_1657 player) {
      // Closing the window without landing a trade cancels it (this is
      // what ESC fires) -> returns items to you AND cancels the other
      // player, instead of silently closing.
      if (!done && !s.completed && !s.cancelled
          && player instanceof net.minecraft.class_3222 p)
        cancelTrade(p);
      // The parent close logic still runs after any cancellation.
      super.method_7595(player);
    }

    // Allow shift-click ONLY out of your own 18-slot offer. Blocks
    // quick-move from the control, other-side and filler slots and from
    // the player's inventory, so items never move into the read-only area.
    @Override
    public net.minecraft.class_1799 method_7601(
        net.minecraft.class_1657 player, int slot) {
      if (slot < 0 || slot >= 18)
        return net.minecraft.class_1799.field_8037;
      return super.method_7601(player, slot);
    }
  }
}
