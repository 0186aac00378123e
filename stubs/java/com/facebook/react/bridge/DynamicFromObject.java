// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

/** A Dynamic over a plain Java value, as the JS side hands its values in. */
public class DynamicFromObject implements Dynamic {
    private final Object value;

    public DynamicFromObject(Object value) {
        this.value = value;
    }

    @Override
    public ReadableType getType() {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Unknown type " + value.getClass().getName());
    }

    @Override
    public String asString() {
        return (String) value;
    }

    @Override
    public boolean asBoolean() {
        return (Boolean) value;
    }

    @Override
    public double asDouble() {
        return ((Number) value).doubleValue();
    }

    @Override
    public ReadableArray asArray() {
        return (ReadableArray) value;
    }

    @Override
    public ReadableMap asMap() {
        return (ReadableMap) value;
    }
}
