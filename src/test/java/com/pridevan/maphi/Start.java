/*
 * Plays the JS app through JsSide and prints each received event and the call result instead of
 * asserting. One view is configured from the properties, given a 400 by 300 surface, sent
 * showGuide, resolveStep and setExpression, and touched, and then the activity is paused and
 * resumed.
 */
package com.pridevan.maphi;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.bridge.DynamicFromObject;
import com.pridevan.device.DeviceTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start example (README): Robolectric starts the app, and this plays the JS app "MaphiRN".
 * Inputs are system properties: expression, expected, mode, choice, function, argument.
 */
@RunWith(DeviceTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Each property falls back to its default when unset, so with none given the view starts
        // from "x+x", expects "2x" and runs in choice mode.
        String expression = System.getProperty("expression", "x+x");
        String expected = System.getProperty("expected", "2x");
        String mode = System.getProperty("mode", "choice");
        String choice = System.getProperty("choice", "1");
        String function = System.getProperty("function", "echo");
        String argument = System.getProperty("argument", "hello");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        JsSide js = new JsSide(controller.get());
        js.print = true;
        System.out.println("JS has modules " + js.modules.keySet() + " and views " + js.viewManagers.keySet());

        RNTMaphiViewManager manager = js.viewManager();
        ReactMaphiView view = js.createView(1);
        // Interactive is set so the touches below reach the window.
        manager.setInteractive(view, true);
        manager.setInitialExpression(view, expression);
        manager.setExpected(view, expected);
        manager.setMode(view, mode);
        js.giveSurface(view, 400, 300);

        // The first number of each command is its request id, echoed in the command response;
        // resolveStep passes the chosen answer after it.
        js.command(view, "showGuide", 1);
        js.command(view, "resolveStep", 2, choice);
        js.command(view, "setExpression", expression);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // One pointer at (40, 30) goes down, moves and lifts, all stamped with the same time.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 40f, 30f, 0));
        }
        JsSide.idle();

        JsSide.JsPromise promise = new JsSide.JsPromise();
        js.module().call(function, new DynamicFromObject(argument), promise);
        JsSide.idle();
        System.out.println("JS RNTMaphi.call(" + function + ", " + argument + ") "
                + (promise.error == null ? "resolved with " + promise.value : "rejected with " + promise.error));

        // The final idle lets work queued by pause and resume run before the run ends.
        controller.pause();
        controller.resume();
        JsSide.idle();
        System.out.println("JS app paused and resumed; done");
    }
}
