// Stand-in for Minecraft's Identifier (class_2960): plain state, intermediary names only.
package net.minecraft;

/**
 * A namespaced id "namespace:path". The namespace defaults to "minecraft"; the namespace may hold
 * a-z 0-9 _ - . and the path also '/'.
 */
public final class class_2960 {
    private final String hostNamespace;
    private final String hostPath;

    private class_2960(String namespace, String path) {
        this.hostNamespace = namespace;
        this.hostPath = path;
    }

    public static class_2960 method_12829(String a0) {  // tryParse
        if (a0 == null) return null;
        int colon = a0.indexOf(':');
        String namespace = colon >= 0 ? a0.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? a0.substring(colon + 1) : a0;
        if (colon == 0) namespace = "minecraft";
        if (!hostValidNamespace(namespace) || !hostValidPath(path)) return null;
        return new class_2960(namespace, path);
    }

    public String method_12832() { return hostPath; }  // getPath
    public String method_12836() { return hostNamespace; }  // getNamespace

    public static class_2960 method_60655(String a0, String a1) {  // of
        if (!hostValidNamespace(a0) || !hostValidPath(a1)) {
            // Here a bad namespace or path throws IllegalArgumentException, while Minecraft's
            // Identifier throws its own InvalidIdentifierException, a RuntimeException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + a0 + ":" + a1);
        }
        return new class_2960(a0, a1);
    }

    public static class_2960 method_60656(String a0) { return method_60655("minecraft", a0); }  // ofVanilla

    public static class_2960 method_60654(String a0) {  // of
        class_2960 parsed = method_12829(a0);
        // The same exception-type difference from Minecraft holds here.
        if (parsed == null) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + a0);
        return parsed;
    }

    // Parses "ns:path" or a bare path (namespace minecraft); throws on an invalid id.
    public static class_2960 hostParse(String id) {
        return method_60654(id);
    }

    private static boolean hostValidNamespace(String namespace) {
        if (namespace == null) return false;
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    private static boolean hostValidPath(String path) {
        if (path == null) return false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return hostNamespace + ":" + hostPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && hostNamespace.equals(other.hostNamespace) && hostPath.equals(other.hostPath);
    }

    @Override
    public int hashCode() {
        return 31 * hostNamespace.hashCode() + hostPath.hashCode();
    }
}
