/*
 * Checks ReactMaphiView end to end under Robolectric at xhdpi: props before and after the window
 * exists, frames stopping while the activity is paused, touch gestures gated by setInteractive,
 * numbered commands and their responses, quiz mode, and callbacks cleared once the surface is
 * gone. ShadowEGLImpl.swaps counts buffer swaps, so a rising count means frames were drawn.
 */
package com.pridevan.maphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pridevan.device.DeviceTestRunner;
import com.pridevan.device.ShadowEGLImpl;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(DeviceTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ViewTest {
    private ActivityController<MainActivity> controller;
    private JsSide js;
    private RNTMaphiViewManager manager;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        js = new JsSide(controller.get());
        manager = js.viewManager();
    }

    /**
     * Props are set before the surface so the window is created with them, on tag 7.
     */
    private ReactMaphiView startedView(String mode) {
        ReactMaphiView view = js.createView(7);
        manager.setInitialExpression(view, "x+x");
        manager.setExpected(view, "2x");
        manager.setMode(view, mode);
        js.giveSurface(view, 400, 300);
        return view;
    }

    /**
     * One pointer at (10, 20), then idle so the GL thread hands it to the window before the
     * assert.
     */
    private void touch(ReactMaphiView view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 20f, 0));
        JsSide.idle();
    }

    @Test
    public void propsGoToTheArgumentsBeforeStartAndToTheWindowAfter() {
        ReactMaphiView view = js.createView(7);
        manager.setInitialExpression(view, "x+x");
        manager.setMode(view, "quiz");
        // Before a surface exists, the props go into the argument map and no event is sent.
        assertEquals("x+x", view.getMaphiArgumentMap().getValue("expression").asString());
        assertEquals("quiz", view.getMaphiArgumentMap().getValue("mode").asString());
        assertTrue(js.events.isEmpty());

        js.giveSurface(view, 400, 300);
        Map<String, Object> bounds = js.last("onBoundsChanged").payload;
        // At xhdpi the density is 2.0, so the 400 by 300 pixel surface gives bounds of 200 by 150.
        assertEquals(200.0, bounds.get("xMax"));
        assertEquals(150.0, bounds.get("yMax"));

        // The same setter after start changes the live window, which reports back with
        // onExpressionChanged tagged 7.
        manager.setInitialExpression(view, "y*y");
        JsSide.idle();
        JsSide.Received changed = js.last("onExpressionChanged");
        assertEquals(7, changed.tag);
        assertEquals("y*y", changed.payload.get("expression"));
    }

    @Test
    public void framesAreDrawnOnlyWhileResumed() {
        ReactMaphiView view = startedView("choice");
        int swaps = ShadowEGLImpl.swaps.get();
        // While paused, drawFrame returns before drawing, so the prop change must leave the swap
        // count unchanged; resume asks for a frame again.
        controller.pause();
        JsSide.idle();
        manager.setExpected(view, "x");
        JsSide.idle();
        assertEquals(swaps, ShadowEGLImpl.swaps.get());
        controller.resume();
        JsSide.idle();
        assertTrue(ShadowEGLImpl.swaps.get() > swaps);
    }

    @Test
    public void touchesBringGesturesOnlyWhenInteractive() {
        ReactMaphiView view = startedView("choice");
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_MOVE);
        assertNull(js.last("onDetectGesture"));

        manager.setInteractive(view, true);
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_MOVE);
        // The detected gesture carries the touch's y of 20.
        assertEquals(20.0, js.last("onDetectGesture").payload.get("y"));
        touch(view, MotionEvent.ACTION_UP);
        // The only pointer of MotionEvent.obtain has id 0.
        assertEquals(0.0, js.last("onApplyGesture").payload.get("pointerId"));
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_CANCEL);
        assertTrue(js.last("onDiscardGesture") != null);
    }

    @Test
    public void commandsAreAnsweredByResponses() {
        // View 8 never gets a surface, so its command waits in pendingActions and no response or
        // event arrives.
        js.command(js.createView(8), "showGuide", 1);
        assertTrue(js.events.isEmpty());

        ReactMaphiView view = startedView("choice");
        js.command(view, "setExpression", "x*2");
        assertEquals("x*2", js.last("onExpressionChanged").payload.get("expression"));

        // Request id 1 comes back in the response with result true, and the step offers "2x" under
        // key "1".
        js.command(view, "showGuide", 1);
        Map<String, Object> step = js.last("onPresentChoice").payload;
        assertEquals(Map.of("1", "2x"), step.get("choices"));
        assertEquals(false, step.get("resolve"));
        assertEquals(Map.of("requestId", 1, "result", true), js.last("CommandResponseEvent").payload);

        // Choice "9" isn't offered, so the response is false and nothing finishes.
        js.command(view, "resolveStep", 2, "9");
        assertEquals(Map.of("requestId", 2, "result", false), js.last("CommandResponseEvent").payload);
        assertNull(js.last("onFinished"));

        // Choice "1" applies the step: the expression becomes "2x" and onFinished follows.
        js.command(view, "resolveStep", 3, "1");
        assertEquals("2x", js.last("onExpressionChanged").payload.get("expression"));
        assertEquals("2x", js.last("onFinished").payload.get("expression"));
        assertEquals(Map.of("requestId", 3, "result", true), js.last("CommandResponseEvent").payload);

        assertThrows(RuntimeException.class, () -> js.command(view, "unknown", 1));
    }

    @Test
    public void quizModePresentsAQuiz() {
        ReactMaphiView view = startedView("quiz");
        js.command(view, "showGuide", 1);
        assertEquals("x+x", js.last("onPresentQuiz").payload.get("expression"));
        assertNull(js.last("onPresentChoice"));
    }

    @Test
    public void surfaceGoneReleasesTheCallbacksOnce() {
        ReactMaphiView view = js.createView(7);
        SurfaceTexture surface = js.giveSurface(view, 400, 300);
        js.command(view, "showGuide", 1);
        assertTrue(view.getResolveStepCallback() != null);
        // Destroying the surface detaches the view; after idle, all three callbacks are expected
        // to be null.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface);
        JsSide.idle();
        assertNull(view.getUpdatePropertyCallback());
        assertNull(view.getShowGuideCallback());
        assertNull(view.getResolveStepCallback());
        // Calling release a second time after detach must not throw.
        view.release();
    }
}
