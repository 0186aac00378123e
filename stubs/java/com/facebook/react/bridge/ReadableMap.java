// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.Map;

public interface ReadableMap {
    Iterator<Map.Entry<String, Object>> getEntryIterator();
}
