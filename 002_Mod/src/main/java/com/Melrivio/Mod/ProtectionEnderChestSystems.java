package com.Melrivio.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1265;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1707;
import net.minecraft.class_1730;
import net.minecraft.class_2246;
import net.minecraft.class_2336;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public final class ProtectionEnderChestSystems {

	private static boolean enabled = true;
	private static int rows = 6;

	private ProtectionEnderChestSystems() {}

	/**
	 * Per-player inventories live only in memory for the server session and are kept at the size
	 * first requested, so a later change to rows does not resize one that already exists.
	 */
	private static final Map<UUID, class_1277> EXPANDED =
			new HashMap<>();

	private static final Map<UUID, class_1265> LISTENERS =
			new HashMap<>();

	public static void register() {
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			// Runs only on the server and takes over right-clicks on ender chests. The block check
			// accepts either the ender chest block class or that specific block.
			if (!enabled || world.method_8608()) return class_1269.field_5811;
			if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
			if (!(world.method_8320(hit.method_17777()).method_26204()
					instanceof class_2336)
					&& !world.method_8320(hit.method_17777())
					.method_27852(class_2246.field_10443)) {
				return class_1269.field_5811;
			}
			open(sp);
			return class_1269.field_5812;
		});
	}

	public static void open(class_3222 player) {
		// Clamps again because rows can be set directly only through setRows, which already
		// clamps; this keeps the slot count between 9 and 54.
		int r = Math.max(1, Math.min(6, rows));
		class_1277 inv = inventoryFor(player, r * 9);
		class_1730 ender = player.method_7274();
		class_1265 old = LISTENERS.remove(player.method_5667());
		if (old != null) inv.method_5488(old);
		// The first 27 slots mirror the vanilla ender chest.
		for (int i = 0; i < Math.min(27, inv.method_5439()); i++) {
			// Copies vanilla items only into empty slots, so the expanded inventory wins when both
			// hold an item.
			if (inv.method_5438(i).method_7960() && !ender.method_5438(i).method_7960())
				inv.method_5447(i, ender.method_5438(i).method_7972());
		}
		player.method_17355(new class_747(
				(syncId, playerInv, p) ->
						class_1707.method_19247(syncId, playerInv, inv),
				class_2561.method_43470("Ender Chest").method_27692(class_124.field_1064)));
		// The previous listener is removed on every open, so only one stays on the inventory. It
		// mirrors the first 27 slots back into the vanilla ender chest on every change.
		class_1265 listener = h -> {
			for (int i = 0; i < Math.min(27, inv.method_5439()); i++)
				ender.method_5447(i, inv.method_5438(i).method_7972());
		};
		inv.method_5489(listener);
		LISTENERS.put(player.method_5667(), listener);
	}

	private static class_1277 inventoryFor(class_3222 player,
			int size) {
		return EXPANDED.computeIfAbsent(player.method_5667(),
				id -> new class_1277(size));
	}

	public static boolean isEnabled() { return enabled; }

	public static void setEnabled(boolean v) { enabled = v; }

	public static int rows() { return rows; }

	public static void setRows(int r) { rows = Math.max(1, Math.min(6, r)); }
}
