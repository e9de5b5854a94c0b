/*
 * Converts between typed money strings and longs: parseMoney accepts an optional k, m or b suffix
 * and rejects anything that is not a positive whole amount after rounding, while formatMoney and
 * moneyText render an amount in the same compact suffix style.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;

public final class ProtectionEconomyUtil {
	private static final SimpleCommandExceptionType INVALID_MONEY =
			new SimpleCommandExceptionType(class_2561.method_43470("Use a positive amount like 1500, 25k, 2.5m, or 1b."));

	private ProtectionEconomyUtil() {
	}

	/**
	 * Commas and underscores are dropped first, so "1,500" and "1_500" both give 1500; "2.5m"
	 * becomes 2.5 × 1,000,000 = 2,500,000.
	 */
	public static long parseMoney(String input) throws CommandSyntaxException {
		if (input == null) {
			throw INVALID_MONEY.create();
		}

		String normalized = input.trim().replace(",", "").replace("_", "").toLowerCase(Locale.ROOT);
		if (normalized.isEmpty()) {
			throw INVALID_MONEY.create();
		}

		BigDecimal multiplier = BigDecimal.ONE;
		// Only the final character can be a suffix, so "1kk" leaves "1k", which BigDecimal
		// rejects.
		char last = normalized.charAt(normalized.length() - 1);
		if (last == 'k' || last == 'm' || last == 'b') {
			normalized = normalized.substring(0, normalized.length() - 1);
			multiplier = switch (last) {
				case 'k' -> BigDecimal.valueOf(1_000L);
				case 'm' -> BigDecimal.valueOf(1_000_000L);
				case 'b' -> BigDecimal.valueOf(1_000_000_000L);
				default -> BigDecimal.ONE;
			};
		}

		try {
			// Rounds half up to a whole number: "0.4" rounds to 0 and is refused by the sign
			// check, while "0.5" becomes 1.
			BigDecimal parsed = new BigDecimal(normalized).multiply(multiplier).setScale(0, RoundingMode.HALF_UP);
			if (parsed.signum() <= 0 || parsed.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0) {
				throw INVALID_MONEY.create();
			}
			return parsed.longValueExact();
		} catch (ArithmeticException | NumberFormatException exception) {
			throw INVALID_MONEY.create();
		}
	}

	public static String formatMoney(long amount) {
		// Amounts below 1,000, including negatives, fall through to the plain number.
		if (amount >= 1_000_000_000L) {
			return trim(amount / 1_000_000_000D) + "b";
		}
		if (amount >= 1_000_000L) {
			return trim(amount / 1_000_000D) + "m";
		}
		if (amount >= 1_000L) {
			return trim(amount / 1_000D) + "k";
		}
		return Long.toString(amount);
	}

	public static class_2561 moneyText(long amount) {
		return class_2561.method_43470("$" + formatMoney(amount)).method_27692(class_124.field_1065);
	}

	/**
	 * Fewer decimals as the value grows: 1.5 gives "1.50", 12.345 gives "12.3" and 25.0 gives
	 * "25"; 999.6 prints as "1000", so 999,600 formats as "1000k".
	 */
	private static String trim(double value) {
		if (value >= 100D || value == Math.rint(value)) {
			return String.format(Locale.ROOT, "%.0f", value);
		}
		if (value >= 10D) {
			return String.format(Locale.ROOT, "%.1f", value);
		}
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
