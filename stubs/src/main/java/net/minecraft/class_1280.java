// Stand-in for Minecraft's DamageUtil (class_1280): plain state, intermediary names only.
package net.minecraft;

public class class_1280 {
    // getDamageLeft: what armor lets through: armor points count less against hits larger than
    // 2 + toughness / 4 times them, but never less than a fifth; 20 points take off at most 80 %.
    public static float method_5496(class_1309 a0, float a1, class_1282 a2, float a3, float a4) {
        float f = 2.0F + a4 / 4.0F;
        // Weapon enchantments never change armor effectiveness here, unlike Minecraft.
        float g = Math.max(a3 * 0.2F, Math.min(a3 - a1 / f, 20.0F));
        return a1 * (1.0F - g / 25.0F);
    }

    // getInflictedDamage: what protection enchantments let through; every point takes 4 %, at most 20 points (80 %).
    public static float method_5497(float a0, float a1) {
        float f = Math.max(0.0F, Math.min(20.0F, a1));
        return a0 * (1.0F - f / 25.0F);
    }
}
