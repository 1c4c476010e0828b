package app.util;

import java.util.Vector;

/**
 * Growable list in insertion order, built on the CLDC Vector, for layers and widget managers.
 */
public final class ComponentList {

    private Vector items;

    public ComponentList() {
        this.items = new Vector();
    }

    public ComponentList(int initialCapacity, int increment) {
        // Vector grows by increment each time it fills; an increment of 0 makes it double.
        this.items = new Vector(initialCapacity, increment);
    }

    public final void add(Object item) {
        this.items.addElement(item);
    }

    public final void insert(int index, Object item) {
        // index may range from 0 to size(); beyond that Vector throws.
        this.items.insertElementAt(item, index);
    }

    public final void remove(Object item) {
        // Removes only the first element equal to item, and does nothing if there is none.
        this.items.removeElement(item);
    }

    public final void removeAt(int index) {
        this.items.removeElementAt(index);
    }

    public final void clear() {
        this.items.removeAllElements();
    }

    public final int size() {
        return this.items.size();
    }

    public final Object get(int index) {
        return this.items.elementAt(index);
    }

    /**
     * Replaces the element and returns the one it replaced, so two set calls swap a pair.
     */
    public final Object set(int index, Object item) {
        // To swap i and j, call set(j, set(i, get(j))).
        Object previous = this.items.elementAt(index);
        this.items.setElementAt(item, index);
        return previous;
    }

    public final boolean contains(Object item) {
        return this.items.contains(item);
    }

    /**
     * Fills the given array, which must hold size() elements, and returns that same array.
     */
    public final Object[] toArray(Object[] array) {
        // An array that is too small makes copyInto throw; in a larger one the extra slots are
        // left as they were.
        this.items.copyInto(array);
        return array;
    }
}
