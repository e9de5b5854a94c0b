/*
 * Exposes the input inventory, output inventory and player of the shared forging handler. The
 * anvil and smithing mixins use it to read input slots and write output slot 0.
 */
package com.Melrivio.Mod.mixin;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1731;
import net.minecraft.class_4861;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4861.class)
public interface ForgingScreenHandlerAccessor {
	@Accessor("input")
	class_1263 protection$getInput();

	@Accessor("output")
	class_1731 protection$getOutput();

	@Accessor("player")
	class_1657 protection$getPlayer();
}
