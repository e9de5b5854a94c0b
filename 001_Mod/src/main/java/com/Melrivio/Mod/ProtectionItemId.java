/*
 * Turns loose item-id text into a namespaced class_2960 by trying several namespaces in turn, and
 * reduces ids back to a lowercase bare path for comparison.
 */
package com.Melrivio.Mod;

import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class ProtectionItemId {
	private ProtectionItemId() {
	}

	/**
	 * Trims, drops everything up to and including the first colon, and lowercases, so "
	 * Minecraft:Stone " becomes "stone". Null gives an empty string.
	 */
	public static String bare(String id) {
		if (id == null) {
			return "";
		}
		String s = id.trim();
		int colon = s.indexOf(':');
		if (colon >= 0) {
			s = s.substring(colon + 1);
		}
		return s.toLowerCase(Locale.ROOT);
	}

	/**
	 * Blank input, or a path that cannot form a valid minecraft id, yields minecraft:air.
	 * Otherwise the order is: an explicit namespace if it is resolvable, then protection:path,
	 * then minecraft:path, then any registry entry with that path. If all of these fail,
	 * minecraft:path is returned unresolved. For example, an unknown "foo:gem" next tries
	 * protection:gem.
	 */
	public static class_2960 resolve(MinecraftServer server, String raw) {
		if (raw == null || raw.isBlank()) {
			return class_2960.method_60655("minecraft", "air");
		}
		String trimmed = raw.trim().toLowerCase(Locale.ROOT);
		if (trimmed.contains(":")) {
			class_2960 full = class_2960.method_12829(trimmed);
			if (full != null && isResolvable(server, full)) {
				return full;
			}
		}
		String path = bare(trimmed);
		if (path.isBlank() || class_2960.method_12829("minecraft:" + path) == null) {
			return class_2960.method_60655("minecraft", "air");
		}
		class_2960 protection = class_2960.method_60655("protection", path);
		if (isResolvable(server, protection)) {
			return protection;
		}
		class_2960 vanilla = class_2960.method_60655("minecraft", path);
		if (isResolvable(server, vanilla)) {
			return vanilla;
		}
		// Fall back to any registered item whose path matches, regardless of namespace.
		for (class_2960 id : class_7923.field_41178.method_10235()) {
			if (id.method_12832().equals(path)) {
				return id;
			}
		}
		return vanilla;
	}

	/**
	 * Checks the custom shop items first when a server is given, then falls back to the
	 * class_7923.field_41178 registry.
	 */
	private static boolean isResolvable(MinecraftServer server, class_2960 id) {
		if (server != null && !ProtectionCustomShopItems.create(server, id, 1).method_7960()) {
			return true;
		}
		return class_7923.field_41178.method_10250(id);
	}

	public static String bareFromStack(MinecraftServer server, class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return "";
		}
		class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
		return bare(id.toString());
	}
}
