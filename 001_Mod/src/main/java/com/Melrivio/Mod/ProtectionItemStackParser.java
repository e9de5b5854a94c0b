/*
 * Bridges item-stack command arguments and config text. One method renders a parsed argument as a
 * string, and the other rebuilds a stack from such a string. The rebuild prefers the price
 * registry for plain ids and otherwise falls back to command-argument parsing.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2287;
import net.minecraft.class_2290;
import net.minecraft.class_5455;
import net.minecraft.server.MinecraftServer;

/**
 * Converts item stack command arguments to config strings and builds stacks back from such
 * specs, including optional component data in brackets.
 */
public final class ProtectionItemStackParser {
	private ProtectionItemStackParser() {
	}

	/**
	 * Reads the named argument from ctx and serializes it with method_9782, using the registries
	 * of the command source.
	 */
	public static String asConfigString(CommandContext<class_2168> ctx, String argumentName) {
		class_2290 arg = class_2287.method_9777(ctx, argumentName);
		class_5455 regs = ctx.getSource().method_30497();
		return arg.method_9782(regs);
	}

	public static class_1799 createStack(MinecraftServer server, String itemSpec, int count) {
		String norm = ProtectionConfig.normalizeItemSpec(itemSpec);
		// The price registry takes plain ids only; a spec with components is parsed below.
		class_1799 custom = norm.indexOf('[') >= 0 ? class_1799.field_8037 : ProtectionPriceRegistry.createStack(server, norm, count);
		if (!custom.method_7960()) {
			return custom;
		}
		// Splits at the first '[', so "stone[x]" gives specPart "stone" and compPart "[x]". Only
		// the id is resolved; the component text is reattached unchanged, giving
		// "minecraft:stone[x]" when protection:stone is not resolvable.
		int componentStart = norm.indexOf('[');
		String specPart = componentStart >= 0 ? norm.substring(0, componentStart) : norm;
		String compPart = componentStart >= 0 ? norm.substring(componentStart) : "";
		String resolvedSpec = ProtectionItemId.resolve(server, specPart).toString() + compPart;
		try {
			StringReader reader = new StringReader(resolvedSpec);
			class_2290 arg = class_2287.method_9776(class_2170.method_46732(server.method_30611()))
					.method_9778(reader);
			// count is clamped to at least 1, so a zero or negative count is passed as 1.
			return arg.method_9781(Math.max(1, count), false);
		} catch (CommandSyntaxException e) {
			// The warning logs the caller's original spec, not the resolved one, and
			// class_1799.field_8037 is returned.
			Protectionmod.LOGGER.warn("Could not parse item stack spec '{}': {}", itemSpec, e.getMessage());
			return class_1799.field_8037;
		}
	}
}
