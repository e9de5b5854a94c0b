// Stand-in for Minecraft's ClickEvent (class_2558): plain state, intermediary names only.
package net.minecraft;

import java.util.Objects;

/** What clicking a piece of chat text does. */
public interface class_2558 {
    /** Runs a command as the clicking player. */
    final class class_10609 implements class_2558 {  // RunCommand
        private final String hostCommand;

        public class_10609(String command) {
            this.hostCommand = Objects.requireNonNull(command);
        }

        // The command line, with its leading slash as the client sends it.
        public String hostCommand() {
            return hostCommand;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof class_10609 event && hostCommand.equals(event.hostCommand);
        }

        @Override
        public int hashCode() {
            return hostCommand.hashCode();
        }

        @Override
        public String toString() {
            return "RunCommand[command=" + hostCommand + "]";
        }
    }
}
