// Stand-in for Minecraft's Permission (class_12087): plain state, intermediary names only.
package net.minecraft;

import java.util.Objects;

/** A permission a command source can be asked for. */
public interface class_12087 {
    /** The permission of having at least a given operator level. */
    final class class_12089 implements class_12087 {  // Level
        private final class_12094 hostLevel;

        public class_12089(class_12094 level) {
            this.hostLevel = Objects.requireNonNull(level);
        }

        public class_12094 hostLevel() {
            return hostLevel;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof class_12089 permission && hostLevel == permission.hostLevel;
        }

        @Override
        public int hashCode() {
            return hostLevel.hashCode();
        }
    }
}
