// Stand-in for Minecraft's RegistryEntry (class_6880): plain state, intermediary names only.
package net.minecraft;

import java.util.Optional;

/**
 * A value held by a registry. Every value a registry holds has exactly one class_6883 reference,
 * so entries compare by identity, as on the server.
 */
public interface class_6880<T> {
    T comp_349();  // value

    boolean method_40225(class_5321<T> a0);  // matchesKey

    Optional<class_5321<T>> method_40230();  // getKey

    String method_55840();  // getIdAsString

    boolean method_40220(class_6862<T> a0);  // isIn

    public static final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> hostKey;
        private final T hostValue;

        class_6883(class_5321<T> key, T value) {
            this.hostKey = key;
            this.hostValue = value;
        }

        @Override
        public T comp_349() { return hostValue; }  // value

        @Override
        public boolean method_40225(class_5321<T> a0) { return hostKey == a0; }  // matchesKey

        @Override
        public Optional<class_5321<T>> method_40230() { return Optional.of(hostKey); }  // getKey

        @Override
        public String method_55840() { return hostKey.method_29177().toString(); }  // getIdAsString

        @Override
        public boolean method_40220(class_6862<T> a0) {  // isIn
            return a0 != null && hostKey.hostRegistryId().equals(a0.comp_326().method_29177())
                    && a0.hostContains(hostKey.method_29177());
        }

        public class_5321<T> hostKey() {
            return hostKey;
        }

        @Override
        public String toString() {
            return "Reference{" + hostKey + "=" + hostValue + "}";
        }
    }
}
