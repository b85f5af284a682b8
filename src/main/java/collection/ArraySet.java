package collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import logging.UrlLog;

/**
 * A set kept as two parallel arrays sorted by hash, so lookups are binary searches and inserts
 * shift elements. Arrays of capacity 4 and 8 are recycled through static caches shared by all
 * instances.
 */
public final class ArraySet<E> implements java.util.Collection<E>, Set<E> {

    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    // Number of items in the set.
    public int size;

    // Sorted hashes of the items in the set. If the item is null, then its hash is 0.
    public int[] hashes;

    // Items of the set, each at the same index as its hash.
    public Object[] array;

    public ArraySetCollections iteratorHolder;

    /**
     * Create a new empty ArraySet.  The default capacity of an array set is 0, and
     * will grow once items are added to it.
     */
    public ArraySet() {
        this(0);
    }

    /**
     * Create a new ArraySet with a given initial capacity.
     */
    public ArraySet(int initialCapacity) {
        // Capacity 0 shares the static empty arrays, allocating nothing until the first add.
        if (initialCapacity == 0) {
            hashes = EMPTY_INTS;
            array = EMPTY_OBJECTS;
        }
        else {
            allocArrays(initialCapacity);
        }
        size = 0;
    }

    /**
     * Make sure <var>hashes</var> and <var>array</var> are non-null
     * and can accomodate at least the specified number of elements.
     */
    public void allocArrays(final int size) {
        // Only capacities 8 and 4 are taken from the caches; popping reuses the chain link in slot
        // 0 and the hashes in slot 1, which are then cleared.
        if (size == 8) {
            synchronized (ArraySet.class) {
                if (largeCache != null) {
                    final Object[] array = largeCache;
                    this.array = array;
                    largeCache = (Object[]) array[0];
                    hashes = (int[]) array[1];
                    array[1] = (array[0] = null);
                    largeCacheSize--;
                    return;
                }
            }
        }
        else if (size == 4) {
            synchronized (ArraySet.class) {
                if (smallCache != null) {
                    final Object[] array = smallCache;
                    this.array = array;
                    smallCache = (Object[]) array[0];
                    hashes = (int[]) array[1];
                    array[1] = (array[0] = null);
                    smallCacheSize--;
                    return;
                }
            }
        }

        hashes = new int[size];
        array = new Object[size];
    }

    @Override
    public boolean add(final E value) {
        final int hash;
        int index;
        if (value == null) {
            hash = 0;
            index = indexOfNull();
        }
        else {
            hash = value.hashCode();
            index = indexOfValue(value, hash);
        }
        if (index >= 0) {
            return false;
        }
        // A miss returns the bitwise complement of the insertion point, so ~index recovers the
        // slot that keeps hashes sorted.
        index = ~index;
        final int array_len = size;
        final int[] hashes = this.hashes;
        if (array_len >= hashes.length) {
            // Growth goes 0 to 4, 4 to 8, then by half: a full set of 8 grows to 12, and 12 to 18.
            final int newSize = (array_len >= 8) ? array_len + (array_len >> 1)
                    : ((array_len >= 4) ? 8 : 4);
            final Object[] array = this.array;
            allocArrays(newSize);
            if (this.hashes.length > 0) {
                System.arraycopy(hashes, 0, this.hashes, 0, hashes.length);
                System.arraycopy(array, 0, this.array, 0, array.length);
            }
            // The old arrays are recycled only after copying, since recycling overwrites slots 0
            // and 1.
            recycleArrays(hashes, array, size);
        }
        if (index < size) {
            System.arraycopy(this.hashes, index, this.hashes, index + 1, size - index);
            System.arraycopy(this.array, index, this.array, index + 1, size - index);
        }
        this.hashes[index] = hash;
        this.array[index] = value;
        size++;
        return true;
    }

    @Override
    public boolean addAll(final Collection<? extends E> collection) {
        // Reserves room for every element up front; duplicates mean the set may end up with spare
        // capacity.
        final int betterSize = size + collection.size();
        if (hashes.length < betterSize) {
            final int[] hashes = this.hashes;
            final Object[] array = this.array;
            allocArrays(betterSize);
            if (size > 0) {
                System.arraycopy(hashes, 0, this.hashes, 0, size);
                System.arraycopy(array, 0, this.array, 0, size);
            }
            recycleArrays(hashes, array, size);
        }
        boolean result = false;
        for (final Object value : collection) {
            result |= add((E) value);
        }
        return result;
    }

    /**
     * Removes all of the elements from this set (optional operation).
     * The set will be empty after this call returns.
     */
    @Override
    public void clear() {
        if (size != 0) {
            recycleArrays(hashes, array, size);
            hashes = EMPTY_INTS;
            array = EMPTY_OBJECTS;
            size = 0;
        }
    }

    @Override
    public boolean containsAll(final Collection<?> collection) {
        for (Object value : collection) {
            if (!contains(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean contains(final Object value) {
        return indexOf(value) >= 0;
    }

    /**
     * Returns the index of a value in the set.
     *
     * @param value The value to search for.
     * @return Returns the index of the value if it exists, else a negative integer.
     */
    public int indexOf(final Object value) {
        return (value == null) ? indexOfNull() : indexOfValue(value, value.hashCode());
    }

    /**
     * Like {@link #indexOf(Object)}, for a non-null value whose hash is already known.
     */
    public int indexOfValue(final Object value, final int hash) {
        final int N = size;
        if (N == 0) {
            return ~0;
        }
        // The binary search finds some slot with this hash; equal hashes form a run, so both
        // directions are scanned for an equal value.
        final int index = UrlLog.binarySearch(hashes, N, hash);
        if (index < 0) {
            return index;
        }
        final Object match = array[index];
        if (value.equals(match)) {
            return index;
        }
        int end;
        for (end = index + 1; end < N && hashes[end] == hash; end++) {
            if (value.equals(array[end])) {
                return end;
            }
        }
        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        // Not found: the complement of the slot just past the run, so a new value with this hash
        // is inserted after the others sharing it.
        return ~end;
    }

    /**
     * Like {@link #indexOf(Object)}, but for the value {@code null}.
     */
    public int indexOfNull() {
        final int N = size;
        if (N == 0) {
            return ~0;
        }
        // Null is stored with hash 0, sharing its run with any non-null values whose hash is 0.
        final int index = UrlLog.binarySearch(hashes, N, 0);
        if (index < 0) {
            return index;
        }
        if (null == array[index]) {
            return index;
        }
        int end;
        for (end = index + 1; end < N && hashes[end] == 0; end++) {
            if (null == array[end]) {
                return end;
            }
        }
        for (int i = index - 1; i >= 0 && hashes[i] == 0; i--) {
            if (null == array[i]) {
                return i;
            }
        }
        return ~end;
    }


    /**
     * Remove the element at the given index in the array set.
     */
    public E removeAt(final int index) {
        final Object old = array[index];
        // Removing the last element hands the arrays to the cache and goes back to the shared
        // empty arrays.
        if (size <= 1) {
            recycleArrays(hashes, array, size);
            hashes = EMPTY_INTS;
            array = EMPTY_OBJECTS;
            size = 0;
        }
        else {
            final int[] hashes = this.hashes;
            final Object[] array = this.array;
            // Shrinks when under a third of a capacity above 8 is used: capacity 30 holding 9
            // shrinks to 13, capacity 24 holding 7 shrinks to 8.
            if (hashes.length > 8 && size < hashes.length / 3) {
                final int N = size > 8 ? size + (size >> 1) : 8;
                allocArrays(N);
                --size;
                if (index > 0) {
                    System.arraycopy(hashes, 0, this.hashes, 0, index);
                    System.arraycopy(array, 0, this.array, 0, index);
                }
                if (index < size) {
                    final int i = index + 1;
                    System.arraycopy(hashes, i, this.hashes, index, size - index);
                    System.arraycopy(array, i, this.array, index, size - index);
                }
            }
            else {
                --size;
                if (index < size) {
                    final int i = index + 1;
                    System.arraycopy(hashes, i, hashes, index, size - index);
                    System.arraycopy(array, i, array, index, size - index);
                }
                // Clears the vacated last slot so the removed reference is not retained.
                array[size] = null;
            }
        }
        return (E) old;
    }

    /**
     * Equal to any Set of the same size containing each element, whatever its implementation.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Set)) {
            return false;
        }
        final Set set = (Set) object;
        if (size() != set.size()) {
            return false;
        }
        int i = 0;
        try {
            while (i < size) {
                // contains() may throw for null or incompatible elements.
                if (!set.contains(array[i])) {
                    return false;
                }
                i++;
            }
        }
        catch (NullPointerException | ClassCastException ignored) {
            return false;
        }
        return true;
    }

    /**
     * Sum of element hashes with null counted as 0, as the Set contract requires, so it matches
     * other Set implementations.
     */
    @Override
    public int hashCode() {
        final int[] hashes = this.hashes;
        int result = 0;
        for (int i = 0, s = size; i < s; i++) {
            result += hashes[i];
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return size <= 0;
    }

    @Override
    public Iterator<E> iterator() {
        // The holder and its key-set view are created once and reused for every iterator request.
        if (iteratorHolder == null) {
            iteratorHolder = new ArraySetCollections(this);
        }
        MapCollections collections = iteratorHolder;
        if (collections.mKeySet == null) {
            collections.mKeySet = collections.new KeySet();
        }
        return collections.mKeySet.iterator();
    }

    @Override
    public boolean remove(Object object) {
        final int index = indexOf(object);
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    /**
     * Remove all of the elements from the container from the set.
     */
    @Override
    public boolean removeAll(final Collection<?> collection) {
        boolean result = false;
        for (Object value : collection) {
            result |= remove(value);
        }
        return result;
    }

    /**
     * Remove all of the elements from the set not in the given collection.
     */
    @Override
    public boolean retainAll(final Collection<?> collection) {
        boolean result = false;
        // Walks backwards so removing at i never shifts an element that is still to be checked.
        for (int i = size - 1; i >= 0; i--) {
            if (!collection.contains(array[i])) {
                removeAt(i);
                result = true;
            }
        }
        return result;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Object[] toArray() {
        final Object[] result = new Object[size];
        System.arraycopy(array, 0, result, 0, size);
        return result;
    }

    @Override
    public <T> T[] toArray(final T[] array) {
        if (array.length < size) {
            final T[] array2 = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
            System.arraycopy(this.array, 0, array2, 0, size);
            return array2;
        }
        System.arraycopy(this.array, 0, array, 0, size);
        // As Collection.toArray requires, the slot after the last element is set to null when the
        // array is longer.
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }

    /**
     * This implementation composes a string by iterating over its items.
     */
    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        final StringBuilder buffer = new StringBuilder(size * 14);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            final Object value = array[i];
            // A set containing itself is printed as a placeholder to avoid endless recursion.
            if (value != this) {
                buffer.append(value);
            }
            else {
                buffer.append("(this Set)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Caches of recycled arrays of size 8 and of size 4, at most 10 each.
     * Element 0 of a cached array links to the next one, element 1 holds its hashes.
     */
    public static Object[] largeCache;
    public static int largeCacheSize;
    public static Object[] smallCache;
    public static int smallCacheSize;

    /**
     * Puts arrays of size 8 or 4 into their cache for reuse, unless that cache
     * already holds 10 of them. Arrays of other sizes are not kept.
     */
    public static void recycleArrays(final int[] hashes, final Object[] array, final int size) {
        // Each cache holds at most 10 arrays; beyond that, and for other capacities, the arrays
        // are simply dropped.
        if (hashes.length == 8) {
            synchronized (ArraySet.class) {
                if (largeCacheSize < 10) {
                    array[0] = largeCache;
                    array[1] = hashes;
                    // Only slots 2 up to size-1 still hold elements; slots 0 and 1 were just
                    // overwritten with the link and the hashes.
                    for (int i = size - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    largeCache = array;
                    largeCacheSize++;
                }
            }
        }
        else if (hashes.length == 4) {
            synchronized (ArraySet.class) {
                if (smallCacheSize < 10) {
                    array[0] = smallCache;
                    array[1] = hashes;
                    for (int i = size - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    smallCache = array;
                    smallCacheSize++;
                }
            }
        }
    }


}
