// Stand-in for DataFixerUpper's ForwardingDynamicOps: a format that hands its work to another one.
package com.mojang.serialization;

public abstract class ForwardingDynamicOps<T> implements DynamicOps<T> {
    protected final DynamicOps<T> delegate;

    protected ForwardingDynamicOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }
}
