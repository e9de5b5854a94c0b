// Stand-in for Minecraft's Scoreboard (class_269): plain state, intermediary names only.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objectives by name, the objective shown in each display slot, and each holder's scores. */
public class class_269 {
    private final Map<String, class_266> hostObjectives = new HashMap<>();
    private final Map<class_8646, class_266> hostSlots = new EnumMap<>(class_8646.class);
    // Holder name to that holder's score in each objective.
    private final Map<String, Map<class_266, HostScore>> hostScores = new LinkedHashMap<>();

    // A null objective clears the slot.
    public void method_1158(class_8646 a0, class_266 a1) {  // setObjectiveSlot
        if (a1 == null) {
            hostSlots.remove(a0);
        } else {
            hostSlots.put(a0, a1);
        }
    }

    public class_266 method_1168(String a0, class_274 a1, class_2561 a2, class_274.class_275 a3, boolean a4, class_9022 a5) {  // addObjective
        if (hostObjectives.containsKey(a0)) {
            throw new IllegalArgumentException("An objective with the name '" + a0 + "' already exists!");
        }
        // The flag a4 is dropped here; Minecraft keeps it on the objective.
        class_266 objective = new class_266(a0, a1, a2, a3, a5);
        hostObjectives.put(a0, objective);
        return objective;
    }

    public class_266 method_1170(String a0) {  // getNullableObjective
        return hostObjectives.get(a0);
    }

    public class_9014 method_1180(class_9015 a0, class_266 a1) {  // getOrCreateScore
        HostScore score = hostScores.computeIfAbsent(a0.hostScoreName(), name -> new LinkedHashMap<>())
                .computeIfAbsent(a1, objective -> new HostScore());
        return new class_9014() {
            @Override
            public void method_55410(int value) {  // setScore
                score.value = value;
            }

            @Override
            public void method_55411(class_2561 text) {  // setDisplayText
                score.displayText = text;
            }

            @Override
            public void method_55412(class_9022 format) {  // setNumberFormat
                score.numberFormat = format;
            }
        };
    }

    /**
     * What a player sees in the sidebar: the objective's title, then one line per holder, highest
     * score first, as "text: score" (the holder's display text or name; a blank number format
     * hides the score). Empty when no objective is shown there.
     */
    public List<String> hostSidebar() {
        List<String> lines = new ArrayList<>();
        class_266 objective = hostSlots.get(class_8646.field_45157);
        if (objective == null) {
            return lines;
        }
        lines.add(objective.hostDisplayName().getString());
        List<Map.Entry<String, HostScore>> entries = new ArrayList<>();
        for (Map.Entry<String, Map<class_266, HostScore>> holder : hostScores.entrySet()) {
            HostScore score = holder.getValue().get(objective);
            if (score != null) {
                entries.add(Map.entry(holder.getKey(), score));
            }
        }
        entries.sort(Comparator.comparing((Map.Entry<String, HostScore> e) -> -e.getValue().value)
                .thenComparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER));
        // Every holder gets a line here, while Minecraft's sidebar shows at most 15.
        for (Map.Entry<String, HostScore> entry : entries) {
            HostScore score = entry.getValue();
            String text = score.displayText != null ? score.displayText.getString() : entry.getKey();
            class_9022 format = score.numberFormat != null ? score.numberFormat : objective.hostNumberFormat();
            lines.add(format instanceof class_9020 ? text : text + ": " + score.value);
        }
        return lines;
    }

    private static final class HostScore {
        int value;
        class_2561 displayText;
        class_9022 numberFormat;
    }
}
