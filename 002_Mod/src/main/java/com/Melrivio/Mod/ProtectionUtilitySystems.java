package com.Melrivio.Mod;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2523;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

/**
 * Bone-meal sugar cane, optional XP orb clumping and invisibility hiding.
 */
public final class ProtectionUtilitySystems {
	private ProtectionUtilitySystems() {
	}

	public static boolean boneMealSugarCane = true;
	public static boolean clumpsXp = false;
	public static boolean hideInvisPublic = true;
	private static final Set<UUID> INVIS_OPT_IN = new HashSet<>();

	/**
	 * Sugar cane growth, XP orb clumping and the invisibility opt-in set are all wired here.
	 */
	public static void register() {
		// Bone-meal sugar cane: right-click a sugar cane block with bone meal.
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			// Only the logical server changes blocks; pass lets other handlers and vanilla use
			// run.
			if (!boneMealSugarCane || world.method_8608()) {
				return class_1269.field_5811;
			}
			class_1799 stack = player.method_5998(hand);
			if (!stack.method_31574(class_1802.field_8324)) {
				return class_1269.field_5811;
			}
			class_2338 pos = hit.method_17777();
			class_2680 state = world.method_8320(pos);
			// Accepts either the cane block class or the cane block itself.
			if (!(state.method_26204() instanceof class_2523)
					&& !state.method_27852(class_2246.field_10424)) {
				return class_1269.field_5811;
			}
			// Grow up to 2 more blocks, never past 3 total.
			class_2338 above = pos.method_10084();
			int grown = 0;
			// Height is recomputed each step, so a 1-tall cane grows 2 and a 2-tall cane grows 1;
			// column must be air above.
			while (grown < 2 && world.method_8320(above).method_26215()
					&& caneHeight(world, pos) < 3) {
				world.method_8501(above, class_2246.field_10424.method_9564());
				above = above.method_10084();
				grown++;
			}
			if (grown > 0) {
				// Creative players keep their bone meal.
				if (!player.method_31549().field_7477) {
					stack.method_7934(1);
				}
				// Plays the bone-meal growth effect at the clicked block for nearby clients.
				world.method_20290(1505, pos, 0);
				return class_1269.field_5812;
			}
			return class_1269.field_5811;
		});

		// XP clumping: every 40 ticks, when 4+ orbs are near a player, all are gathered onto the
		// first one's spot.
		ServerTickEvents.END_WORLD_TICK.register(world -> {
			// Per-world time modulo 40, so it runs once every 40 ticks (two seconds at 20 TPS).
			if (!clumpsXp || world.method_75260() % 40 != 0) {
				return;
			}
			for (class_3222 player : world.method_18456()) {
				// Searches 3 blocks around the player's box; orbs are moved, not removed, so their
				// XP is kept.
				class_238 box = player.method_5829().method_1014(3.0D);
				List<class_1303> near = world.method_8390(class_1303.class, box, class_1297::method_5805);
				if (near.size() < 4) {
					continue;
				}
				class_1303 keep = near.get(0);
				for (int i = 1; i < near.size(); i++) {
					near.get(i).method_5808(keep.method_23317(), keep.method_23318(), keep.method_23321(), 0.0F, 0.0F);
				}
			}
		});

		// Every joining player is opted in; nothing shown ever removes them except disconnect.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> INVIS_OPT_IN.add(handler.field_14140.method_5667()));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> INVIS_OPT_IN.remove(handler.field_14140.method_5667()));
	}

	/**
	 * Counts the contiguous cane column from pos down, then up from the block above; each
	 * direction stops once the shared count reaches 5.
	 */
	private static int caneHeight(class_1937 world, class_2338 pos) {
		int n = 0;
		class_2338 p = pos;
		while (world.method_8320(p).method_27852(class_2246.field_10424) && n < 5) {
			n++;
			p = p.method_10074();
		}
		p = pos.method_10084();
		while (world.method_8320(p).method_27852(class_2246.field_10424) && n < 5) {
			n++;
			p = p.method_10084();
		}
		return n;
	}

	/** True when hiding is on, the player is opted in and has the invisibility effect. */
	public static boolean isHiddenByInvis(class_3222 player) {
		return hideInvisPublic && INVIS_OPT_IN.contains(player.method_5667())
				&& player.method_6059(class_1294.field_5905);
	}
}
