// Stands in for android.support.v4.util.ArrayMap of the Android support library (v4): a Map with
// index access. The framework android.util.ArrayMap does the same work but is final, so this one
// hands every call on to an android.util.ArrayMap it holds.
package android.support.v4.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> implements Map<K, V> {

    private final android.util.ArrayMap<K, V> mMap;

    public ArrayMap() {
        mMap = new android.util.ArrayMap<>();
    }

    public ArrayMap(int capacity) {
        mMap = new android.util.ArrayMap<>(capacity);
    }

    public K keyAt(int index) {
        return mMap.keyAt(index);
    }

    @Override
    public int size() {
        return mMap.size();
    }

    @Override
    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return mMap.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return mMap.get(key);
    }

    @Override
    public V put(K key, V value) {
        return mMap.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return mMap.remove(key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        mMap.putAll(map);
    }

    @Override
    public void clear() {
        mMap.clear();
    }

    @Override
    public Set<K> keySet() {
        return mMap.keySet();
    }

    @Override
    public Collection<V> values() {
        return mMap.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return mMap.entrySet();
    }

    @Override
    public boolean equals(Object object) {
        return this == object || mMap.equals(object instanceof ArrayMap ? ((ArrayMap<?, ?>) object).mMap : object);
    }

    @Override
    public int hashCode() {
        return mMap.hashCode();
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
