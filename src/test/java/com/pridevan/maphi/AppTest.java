/*
 * Robolectric checks of the app start under DeviceTestRunner: the React package list and main
 * component name, the manager existing once the activity is set up, a back press on the root
 * screen, and a configuration change rebroadcast as an intent the activity itself can receive.
 */
package com.pridevan.maphi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.facebook.react.PackageList;
import com.facebook.react.ReactPackage;
import com.pridevan.device.DeviceTestRunner;
import com.pridevan.mge.MaphiView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(DeviceTestRunner.class)
public class AppTest {
    @Test
    public void appStartsWithItsPackagesAndTheMaphiManager() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        List<ReactPackage> packages = app.getReactNativeHost().getReactInstanceManager().getPackages();
        int autolinked = new PackageList(app.getReactNativeHost()).getPackages().size();
        // PackageList gives the autolinked packages; the app's list must be exactly those plus
        // one, and the last, at index autolinked, must be MaphiPackage.
        assertEquals(autolinked + 1, packages.size());
        assertTrue(packages.get(autolinked) instanceof MaphiPackage);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("MaphiRN", activity.getMainComponentName());
        // getInstance stays null until ViewCompanion.initialize runs, so a non-null manager shows
        // that app start called it.
        assertNotNull(MaphiView.Companion.getInstance());
    }

    @Test
    public void backOnTheRootScreenKeepsTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        // The activity is expected to stay alive instead of finishing on back.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void configurationChangeIsBroadcast() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A one-slot array serves as a holder that the anonymous receiver can write into.
        Configuration[] received = new Configuration[1];
        controller.get().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getParcelableExtra("newConfig", Configuration.class);
            }
        }, new IntentFilter("onConfigurationChanged"), Context.RECEIVER_NOT_EXPORTED);
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The change is applied, then the main looper is idled so the queued broadcast reaches the
        // receiver before the assert; without the idle, received[0] would still be null.
        controller.configurationChange(config);
        shadowOf(getMainLooper()).idle();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, received[0].orientation);
    }
}
