// Stand-in for the device under Robolectric (see README): its EGL classes live in the
// javax.microedition.khronos packages, which Robolectric leaves to the system class loader, where
// they would reach the real EGL driver's native code. This runner loads them in the sandbox, so
// ShadowEGLImpl and ShadowGLImpl take the driver's place.
package com.pridevan.device;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class DeviceTestRunner extends RobolectricTestRunner {
    public DeviceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
                b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // The prefix match also covers subpackages such as egl and opengles; every other
                // name keeps Robolectric's own choice.
                return name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
            }
        };
    }
}
