// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

/** An array built on the Java side, as the JS side's command arguments. */
public class JavaOnlyArray implements WritableArray {
    private final List<Object> values;

    private JavaOnlyArray(Object... values) {
        this.values = Arrays.asList(values);
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(values);
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
