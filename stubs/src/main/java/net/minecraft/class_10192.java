// Stand-in for Minecraft's EquippableComponent (class_10192): plain state, intermediary names only.
package net.minecraft;

/**
 * Where an item is worn (armor pieces: head, chest, legs, feet).
 */
public record class_10192(class_1304 comp_3174) {  // slot
}
