/*
 * Extends the array-backed map with the java.util.Map interface. Its entry, key and value views
 * all come from one lazily built MapCollections helper, whose callbacks read and write this map's
 * own size and backing array. Each view is created on first request and cached in the helper.
 * Later calls therefore return the same object, and because the views delegate back to this map,
 * they reflect later puts and removals. putAll from a Map grows the storage once before inserting.
 */
package collection;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    /**
     * Stays null until the first view is requested; all views share this one helper.
     */
    public MapCollections<K, V> collectionHelper;

    /**
     * Create a new empty ArrayMap.  The default capacity of an array map is 0, and
     * will grow once items are added to it.
     */
    public ArrayMap() {
        super();
    }

    /**
     * Create a new ArrayMap with a given initial capacity.
     */
    public ArrayMap(int capacity) {
        super(capacity);
    }

    /**
     * Create a new ArrayMap with the mappings from the given ArrayMap.
     */
    public ArrayMap(SimpleArrayMap map) {
        // Starts empty so that a null source map yields an empty map instead of an exception.
        super();
        if (map != null) {
            // Calls the superclass putAll for SimpleArrayMap, not the Map overload below.
            super.putAll(map);
        }
    }

    public Set<Map.Entry<K, V>> entrySet() {
        MapCollections<K, V> collection = getCollectionHelper();
        // Created on the first call only; later calls return the cached view.
        if (collection.mEntrySet == null) {
            collection.mEntrySet = collection.new EntrySet();
        }
        return collection.mEntrySet;
    }


    public Set<K> keySet() {
        MapCollections<K, V> collection = getCollectionHelper();
        if (collection.mKeySet == null) {
            collection.mKeySet = collection.new KeySet();
        }
        return collection.mKeySet;
    }


    /**
     * Builds the helper on first use and then reuses it; each callback forwards to the matching
     * method of this map.
     */
    public MapCollections<K, V> getCollectionHelper() {
        if (collectionHelper == null) {
            collectionHelper = new MapCollections<K, V>() {
                @Override
                public int colGetSize() {
                    // Reads the live size, so a view's size changes whenever the map changes.
                    return ArrayMap.this.mSize;
                }

                @Override
                public int colIndexOfKey(final Object key) {
                    return ArrayMap.this.indexOfKey(key);
                }

                @Override
                public int colIndexOfValue(final Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                public void colPut(final K key, final V value) {
                    ArrayMap.this.put(key, value);
                }

                @Override
                public void colRemoveAt(final int index) {
                    ArrayMap.this.removeAt(index);
                }

                @Override
                public V colSetValue(final int index, final V value) {
                    return ArrayMap.this.setValueAt(index, value);
                }

                @Override
                public void colClear() {
                    ArrayMap.this.clear();
                }

                @Override
                public Object colGetEntry(final int offset, final int index) {
                    // Reads slot offset times two plus index, two slots per entry; for example
                    // offset 3 and index 1 read mArray[7].
                    return ArrayMap.this.mArray[(offset << 1) + index];
                }

                @Override
                public Map<K, V> colGetMap() {
                    // Returns this map itself, so operations on a view act on the map's own
                    // storage.
                    return ArrayMap.this;
                }

            };
        }
        return collectionHelper;
    }

    /**
     * Keys already present are overwritten by put, so when keys overlap the reserved capacity can
     * exceed the final size, e.g. 5 entries plus 3 with one shared key reserve 8 and end at 7.
     */
    public void putAll(Map<? extends K, ? extends V> map) {
        // Grow the arrays once for all new mappings before adding them.
        ensureCapacity(this.mSize + map.size());
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Cached like the key and entry views, so repeated calls return the same collection.
     */
    public Collection<V> values() {
        MapCollections<K, V> collection = getCollectionHelper();
        if (collection.mValues == null) {
            collection.mValues = collection.new ValuesCollection();
        }
        return collection.mValues;
    }
}
