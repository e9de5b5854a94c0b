// Stand-in for Minecraft's DefaultedRegistry (class_7922): plain state, intermediary names only.
package net.minecraft;

/**
 * A registry with a default value: get and getId answer with the default (e.g. air) for an id or
 * value they do not hold.
 */
public interface class_7922<T> extends class_2378<T> {
}
