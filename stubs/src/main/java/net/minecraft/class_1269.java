// Stand-in for Minecraft's ActionResult (class_1269): plain state, intermediary names only.
package net.minecraft;

/**
 * The outcome of a use or attack: pass (let the next handler and the normal action run),
 * success, or fail. Each constant is one shared object, so results are compared with == and !=.
 */
public interface class_1269 {
    class_9859 field_5811 = new class_9859();  // PASS
    class_9860 field_5812 = new class_9860();  // SUCCESS
    class_9857 field_5814 = new class_9857();  // FAIL

    final class class_9857 implements class_1269 {  // Fail
        private class_9857() {
        }

        @Override
        public String toString() {
            return "FAIL";
        }
    }

    final class class_9859 implements class_1269 {  // Pass
        private class_9859() {
        }

        @Override
        public String toString() {
            return "PASS";
        }
    }

    final class class_9860 implements class_1269 {  // Success
        private class_9860() {
        }

        @Override
        public String toString() {
            return "SUCCESS";
        }
    }
}
