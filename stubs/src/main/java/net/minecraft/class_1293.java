// Stand-in for Minecraft's StatusEffectInstance (class_1293): plain state, intermediary names only.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> hostType;
    private int hostDuration;
    private int hostAmplifier;
    private boolean hostAmbient;
    private boolean hostShowParticles;
    private boolean hostShowIcon;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.hostType = type;
        this.hostDuration = duration;
        this.hostAmplifier = Math.max(0, Math.min(255, amplifier));
        this.hostAmbient = ambient;
        this.hostShowParticles = showParticles;
        this.hostShowIcon = showIcon;
    }

    public int method_5578() { return hostAmplifier; }  // getAmplifier
    public class_6880<class_1291> method_5579() { return hostType; }  // getEffectType
    public boolean method_5581() { return hostShowParticles; }  // shouldShowParticles
    public int method_5584() { return hostDuration; }  // getDuration
    public boolean method_5591() { return hostAmbient; }  // isAmbient
    public boolean method_5592() { return hostShowIcon; }  // shouldShowIcon

    // The upgrade rule of the server when an effect is given again: a higher amplifier replaces the
    // old one with its duration; the same amplifier only lengthens it. True when anything changed.
    boolean hostUpgrade(class_1293 that) {
        boolean changed = false;
        // No hidden effect is kept: a stronger but shorter effect drops the weaker, longer one,
        // and a weaker, longer one is ignored; Minecraft keeps it hidden and restores it.
        if (that.hostAmplifier > hostAmplifier) {
            hostAmplifier = that.hostAmplifier;
            hostDuration = that.hostDuration;
            changed = true;
        } else if (that.hostAmplifier == hostAmplifier && hostLastsShorterThan(that)) {
            hostDuration = that.hostDuration;
            changed = true;
        }
        if (!that.hostAmbient && hostAmbient || changed) {
            hostAmbient = that.hostAmbient;
            changed = true;
        }
        if (that.hostShowParticles != hostShowParticles) {
            hostShowParticles = that.hostShowParticles;
            changed = true;
        }
        if (that.hostShowIcon != hostShowIcon) {
            hostShowIcon = that.hostShowIcon;
            changed = true;
        }
        return changed;
    }

    private boolean hostLastsShorterThan(class_1293 that) {
        return hostDuration != -1 && (that.hostDuration == -1 || hostDuration < that.hostDuration);
    }

    // One tick: counts the duration down (-1 lasts forever); false once it ran out.
    boolean hostTick() {
        if (hostDuration == -1) return true;
        if (hostDuration > 0) hostDuration--;
        return hostDuration > 0;
    }

    @Override
    public String toString() {
        String id = hostType.method_55840();
        String name = "effect." + id.replace(':', '.');
        String text = hostAmplifier > 0 ? name + " x " + (hostAmplifier + 1) : name;
        return text + ", Duration: " + (hostDuration == -1 ? "infinite" : Integer.toString(hostDuration));
    }
}
