// Stand-in for Minecraft's SimpleRegistry (class_2370): plain state, intermediary names only.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The registry every class_7923 registry is made of: ids to references and values back to their
 * references, in registration order.
 */
public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> hostKey;
    private final Map<class_2960, class_6880.class_6883<T>> hostById = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> hostByValue = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.hostKey = key;
    }

    @Override
    public class_2960 method_10221(T a0) {  // getId
        class_7923.hostBootstrap();
        class_6880.class_6883<T> entry = a0 == null ? null : hostByValue.get(a0);
        return entry == null ? null : entry.hostKey().method_29177();
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_10223(class_2960 a0) {  // getEntry
        class_7923.hostBootstrap();
        return Optional.ofNullable(a0 == null ? null : hostById.get(a0));
    }

    @Override
    public Set<class_2960> method_10235() {  // getIds
        class_7923.hostBootstrap();
        return Collections.unmodifiableSet(hostById.keySet());
    }

    @Override
    public boolean method_10250(class_2960 a0) {  // containsId
        class_7923.hostBootstrap();
        return a0 != null && hostById.containsKey(a0);
    }

    @Override
    public Optional<T> method_17966(class_2960 a0) {  // getOptionalValue
        return method_10223(a0).map(class_6880.class_6883::comp_349);
    }

    @Override
    public T method_31140(class_5321<T> a0) {  // getValueOrThrow
        class_7923.hostBootstrap();
        class_6880.class_6883<T> entry = a0 == null ? null : hostById.get(a0.method_29177());
        if (entry == null || !entry.method_40225(a0)) {
            throw new IllegalStateException("Missing key in " + hostKey + ": " + a0);
        }
        return entry.comp_349();
    }

    @Override
    public class_6880<T> method_47983(T a0) {  // getEntry
        class_7923.hostBootstrap();
        class_6880.class_6883<T> entry = a0 == null ? null : hostByValue.get(a0);
        if (entry == null) throw new IllegalStateException("Trying to access unbound value '" + a0 + "' from registry " + hostKey);
        return entry;
    }

    @Override
    public T method_63535(class_2960 a0) {  // get
        class_7923.hostBootstrap();
        class_6880.class_6883<T> entry = a0 == null ? null : hostById.get(a0);
        return entry == null ? null : entry.comp_349();
    }

    @Override
    public class_5321<? extends class_2378<T>> hostKey() {
        return hostKey;
    }

    /**
     * Registering is never refused once the registries are filled, because this stub has no
     * freezing, unlike Minecraft's SimpleRegistry, which throws an IllegalStateException when a
     * value is added to a frozen registry.
     */
    @Override
    public synchronized class_6880.class_6883<T> hostRegister(String id, T value) {
        class_2960 parsed = class_2960.hostParse(id);
        if (hostById.containsKey(parsed)) throw new IllegalStateException("Duplicate id " + parsed + " in " + hostKey);
        if (hostByValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + hostKey + ": " + parsed);
        @SuppressWarnings("unchecked")
        class_5321<T> key = class_5321.method_29179((class_5321<class_2378<T>>) hostKey, parsed);
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(key, value);
        hostById.put(parsed, entry);
        hostByValue.put(value, entry);
        return entry;
    }

    @Override
    public class_6880.class_6883<T> hostEntry(String id) {
        class_7923.hostBootstrap();
        class_2960 parsed = class_2960.method_12829(id);
        return parsed == null ? null : hostById.get(parsed);
    }

    @Override
    public Collection<class_6880.class_6883<T>> hostEntries() {
        class_7923.hostBootstrap();
        return Collections.unmodifiableCollection(hostById.values());
    }

    /**
     * The count of registered ids is shown here, while Minecraft's SimpleRegistry shows its
     * lifecycle in this place.
     */
    @Override
    public String toString() {
        return "Registry[" + hostKey + " (" + hostById.size() + ")]";
    }
}
