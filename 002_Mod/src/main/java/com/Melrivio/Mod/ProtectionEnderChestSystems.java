package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1265;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1707;
import net.minecraft.class_1730;
import net.minecraft.class_1799;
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
	 * Per-player inventories are kept at the size first requested, so a later change to rows does
	 * not resize one that already exists. The slots past the first 27 are saved to
	 * ender_chests.json when the server stops; the first 27 are the vanilla ender chest's.
	 */
	private static final Map<UUID, class_1277> EXPANDED =
			new HashMap<>();

	private static final Map<UUID, class_1265> LISTENERS =
			new HashMap<>();

	private static Path path;
	// The running server, whose registries the saved items are written and read with.
	private static net.minecraft.server.MinecraftServer server;

	public static void register() {
		path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("ender_chests.json");
		ServerLifecycleEvents.SERVER_STARTED.register(s -> {
			server = s;
			load();
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());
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
			// The vanilla ender chest wins, so a change made to it elsewhere (such as /endersee)
			// shows here instead of being overwritten.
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

	/**
	 * Each player's inventory slot by slot, with null for an empty slot and for the first 27.
	 */
	private static void save() {
		Map<String, List<JsonElement>> saved = new HashMap<>();
		for (Map.Entry<UUID, class_1277> e : EXPANDED.entrySet()) {
			List<JsonElement> slots = new ArrayList<>();
			for (int i = 0; i < e.getValue().method_5439(); i++) {
				class_1799 stack = e.getValue().method_5438(i);
				slots.add(i < 27 || stack.method_7960() ? null : ProtectionEconomyState.encodeStackPublic(server, stack));
			}
			saved.put(e.getKey().toString(), slots);
		}
		try {
			Files.createDirectories(path.getParent());
			try (Writer w = Files.newBufferedWriter(path)) {
				new Gson().toJson(saved, w);
			}
		} catch (Exception e) {
			Protectionmod.LOGGER.warn("Failed to save ender chests.", e);
		}
	}

	private static void load() {
		if (!Files.exists(path)) return;
		try (Reader r = Files.newBufferedReader(path)) {
			Map<String, List<JsonElement>> saved = new Gson().fromJson(r, new TypeToken<Map<String, List<JsonElement>>>() {}.getType());
			if (saved == null) return;
			EXPANDED.clear();
			for (Map.Entry<String, List<JsonElement>> e : saved.entrySet()) {
				class_1277 inv = new class_1277(e.getValue().size());
				for (int i = 27; i < e.getValue().size(); i++) {
					inv.method_5447(i, ProtectionEconomyState.decodeStackPublic(server, e.getValue().get(i)));
				}
				EXPANDED.put(UUID.fromString(e.getKey()), inv);
			}
		} catch (Exception e) {
			Protectionmod.LOGGER.warn("Failed to load ender chests.", e);
		}
	}

	public static boolean isEnabled() { return enabled; }

	public static void setEnabled(boolean v) { enabled = v; }

	public static int rows() { return rows; }

	public static void setRows(int r) { rows = Math.max(1, Math.min(6, r)); }
}
