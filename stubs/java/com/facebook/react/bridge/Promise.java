// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.bridge;

/** Settles a JS promise from native code. */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
