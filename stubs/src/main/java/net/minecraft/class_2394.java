// Stand-in for Minecraft's ParticleEffect (class_2394): plain state, intermediary names only.
package net.minecraft;

/**
 * A particle a world can show (type plus parameters).
 */
public interface class_2394 {
    class_2396<?> method_10295();  // getType
}
