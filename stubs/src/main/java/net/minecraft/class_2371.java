// Stand-in for Minecraft's DefaultedList (class_2371): plain state, intermediary names only.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list that either grows (method_10211) or has a fixed size with a default element that stands
 * for an empty place (method_10213).
 */
public class class_2371<E> extends AbstractList<E> {
    private final List<E> hostDelegate;
    private final E hostDefault;

    private class_2371(List<E> delegate, E defaultValue) {
        this.hostDelegate = delegate;
        this.hostDefault = defaultValue;
    }

    public static <E> class_2371<E> method_10211() {  // of
        return new class_2371<>(new ArrayList<>(), null);
    }

    public static <E> class_2371<E> method_10213(int a0, E a1) {  // ofSize
        // This list can still grow and shrink; Minecraft's ofSize gives a fixed-size list and
        // rejects a null default.
        List<E> list = new ArrayList<>(Collections.nCopies(a0, a1));
        return new class_2371<>(list, a1);
    }

    @Override
    public E get(int index) {
        return hostDelegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        if (element == null) throw new NullPointerException("DefaultedList does not take null");
        return hostDelegate.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        if (element == null) throw new NullPointerException("DefaultedList does not take null");
        hostDelegate.add(index, element);
    }

    @Override
    public E remove(int index) {
        return hostDelegate.remove(index);
    }

    @Override
    public int size() {
        return hostDelegate.size();
    }

    // A fixed-size list is emptied by putting the default element back everywhere.
    @Override
    public void clear() {
        if (hostDefault == null) {
            hostDelegate.clear();
        } else {
            Collections.fill(hostDelegate, hostDefault);
        }
    }
}
