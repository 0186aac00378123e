// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

/** Makes the native views of one JS component and takes their commands. */
public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    public abstract T createViewInstance(ThemedReactContext reactContext);

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }
}
