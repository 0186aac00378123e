// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map value crossing to JS: entries kept in the order they were put. */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    @Override
    public Iterator<Map.Entry<String, Object>> getEntryIterator() {
        return entries.entrySet().iterator();
    }

    @Override
    public void putNull(String key) {
        entries.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        entries.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        entries.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        entries.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        entries.put(key, value);
    }

    /** Host side: what JS reads, nested maps as HashMaps too. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        // Only nested WritableNativeMaps become HashMaps here; arrays and other map types stay as
        // the objects put in, while React Native's toHashMap also turns arrays into ArrayLists.
        entries.forEach((key, value) ->
                map.put(key, value instanceof WritableNativeMap ? ((WritableNativeMap) value).toHashMap() : value));
        return map;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
