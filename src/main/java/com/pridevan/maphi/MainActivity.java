/*
 * Hosts the React Native component "MaphiRN" and ties the native MaphiView singleton to the
 * activity lifecycle. onCreate initializes it, and onPause and onResume forward to the instance it
 * provides, so initialize must run before either of them. Configuration changes are sent on as a
 * broadcast intent with action "onConfigurationChanged" and the new configuration in the
 * "newConfig" extra.
 */
package com.pridevan.maphi;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pridevan.mge.MaphiView;
import com.facebook.react.ReactActivity;

import app.logging.Logger;

public final class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "MaphiRN";
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Sends the task to the background instead of finishing the activity, so pressing back
        // does not destroy it.
        moveTaskToBack(true);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", configuration);
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The saved state is deliberately not restored.
        super.onCreate(null);
        MaphiView.Companion.initialize(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MaphiView.Companion.getInstance().pause();
    }

    @Override
    protected void onResume() {
        Logger.info("MainActivity onResume");
        super.onResume();
        MaphiView.Companion.getInstance().resume();
    }
}
