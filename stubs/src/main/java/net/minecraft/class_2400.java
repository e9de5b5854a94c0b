// Stand-in for Minecraft's SimpleParticleType (class_2400): plain state, intermediary names only.
package net.minecraft;

/**
 * A particle type without parameters, which is its own particle effect.
 */
public class class_2400 extends class_2396<class_2400> implements class_2394 {
    class_2400() {
    }

    @Override
    public class_2400 method_10295() { return this; }  // getType
}
