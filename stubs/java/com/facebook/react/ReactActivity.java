// Stand-in for React Native's host, whose runtime cannot run on this JVM (see README).
package com.facebook.react;

import android.app.Activity;

/** Activity that hosts a React Native root component. */
public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    /** What back does when JS does not handle it: finishing, as Activity.onBackPressed does. */
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    /** No JS is here to handle back, so it goes straight to the default. */
    @Override
    public void onBackPressed() {
        invokeDefaultOnBackPressed();
    }
}
