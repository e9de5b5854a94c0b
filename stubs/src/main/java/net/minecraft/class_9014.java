// Stand-in for Minecraft's ScoreAccess (class_9014): plain state, intermediary names only.
package net.minecraft;

/** Writes one holder's score in one objective. */
public interface class_9014 {
    /**
     * This only writes; Minecraft's score access also reads and increments.
     */
    void method_55410(int a0);  // setScore

    void method_55411(class_2561 a0);  // setDisplayText

    void method_55412(class_9022 a0);  // setNumberFormat
}
