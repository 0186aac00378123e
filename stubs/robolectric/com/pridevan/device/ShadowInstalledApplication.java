// Stand-in for the device's package installer (see README), which gives an installed app its
// native library folder, <dataDir>/lib. Robolectric leaves ApplicationInfo.nativeLibraryDir null;
// this sets it as the app is attached, before it is created.
package com.pridevan.device;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(Application.class)
public class ShadowInstalledApplication extends ShadowApplication {
    @Override
    public void callAttach(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // If dataDir is null, nativeLibraryDir is left as Robolectric set it.
        if (info.dataDir != null) {
            File lib = new File(info.dataDir, "lib");
            lib.mkdirs();
            info.nativeLibraryDir = lib.getPath();
        }
        super.callAttach(context);
    }
}
