// Stand-in for DataFixerUpper's DynamicOps: names a serialized format (here JSON through JsonOps).
package com.mojang.serialization;

/**
 * A serialized format whose values have type T. The stand-in's codecs write one format, JSON
 * ({@link JsonOps}), reached directly or through a {@link ForwardingDynamicOps}; the format's own
 * building blocks are not needed by anyone here.
 */
public interface DynamicOps<T> {
}
