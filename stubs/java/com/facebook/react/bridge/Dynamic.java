// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

/** A JS value whose type is known only at run time. */
public interface Dynamic {
    ReadableType getType();

    String asString();

    boolean asBoolean();

    double asDouble();

    ReadableArray asArray();

    ReadableMap asMap();
}
