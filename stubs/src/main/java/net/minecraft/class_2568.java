// Stand-in for Minecraft's HoverEvent (class_2568): plain state, intermediary names only.
package net.minecraft;

import java.util.Objects;

/** What hovering over a piece of chat text shows. */
public interface class_2568 {
    /** Shows a text. */
    final class class_10613 implements class_2568 {  // ShowText
        private final class_2561 hostValue;

        public class_10613(class_2561 value) {
            this.hostValue = Objects.requireNonNull(value);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof class_10613 event && hostValue.equals(event.hostValue);
        }

        @Override
        public int hashCode() {
            return hostValue.hashCode();
        }

        @Override
        public String toString() {
            return "ShowText[value=" + hostValue + "]";
        }
    }
}
