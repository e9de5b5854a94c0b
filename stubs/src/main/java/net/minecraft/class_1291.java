// Stand-in for Minecraft's StatusEffect (class_1291): plain state, intermediary names only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1291 {
    private final boolean hostBeneficial;
    private final List<Object[]> hostModifiers = new ArrayList<>();

    class_1291(boolean beneficial) {
        this.hostBeneficial = beneficial;
    }

    public boolean method_5573() { return hostBeneficial; }  // isBeneficial

    // Per level of the effect, the attribute gets this modifier while the effect lasts.
    class_1291 hostModifier(class_6880<class_1320> attribute, String id, double amountPerLevel, class_1322.class_1323 operation) {
        hostModifiers.add(new Object[]{attribute, class_2960.hostParse(id), amountPerLevel, operation});
        return this;
    }

    // Puts this effect's modifiers (scaled by the amplifier) on the entity, or takes them off.
    @SuppressWarnings("unchecked")
    void hostApplyModifiers(class_1309 entity, int amplifier, boolean apply) {
        for (Object[] m : hostModifiers) {
            class_1324 instance = entity.method_5996((class_6880<class_1320>) m[0]);
            if (instance == null) continue;
            class_2960 id = (class_2960) m[1];
            instance.method_6200(id);
            if (apply) {
                instance.method_61163(new class_1322(id, (double) m[2] * (amplifier + 1), (class_1322.class_1323) m[3]));
            }
        }
    }
}
