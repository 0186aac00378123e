// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager whose views lay out no children. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
