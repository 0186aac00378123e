/*
 * Tests the RNTMaphi native module and ValueConverter without a JS engine. call wraps an argument
 * in DynamicFromObject, passes a recording JsPromise and idles the loopers. The other tests pin
 * ValueConverter's three directions, glue to Java, Java to glue and dynamic to glue, for null,
 * functions, maps, scalars and arrays.
 */
package com.pridevan.maphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.pridevan.device.DeviceTestRunner;
import com.pridevan.mge.MaphiAPI;
import com.pridevan.mge.MaphiAPI.GlueAny;
import com.pridevan.mge.MaphiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(DeviceTestRunner.class)
public class ModuleTest {
    private final ValueConverter converter = ValueConverter.INSTANCE;
    private JsSide js;

    @Before
    public void setUp() {
        js = new JsSide(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * idle matters because the promise may be settled on the GL thread; without it, value and
     * error could still be null.
     */
    private JsSide.JsPromise call(String name, Object argument) {
        JsSide.JsPromise promise = new JsSide.JsPromise();
        js.module().call(name, new DynamicFromObject(argument), promise);
        JsSide.idle();
        return promise;
    }

    /**
     * A function-valued GlueAny whose callback returns an empty reference, used to check that
     * functions are dropped.
     */
    private static GlueAny function() {
        return new GlueAny().set(new MaphiAPI.AnyFunctionCallback(arguments -> new MaphiAPI.GlueAnyReference()));
    }

    @Test
    public void callRunsTheScriptFunctionAndSettlesThePromise() {
        WritableMap inner = Arguments.createMap();
        inner.putString("k", "v");
        WritableMap argument = Arguments.createMap();
        argument.putInt("n", 2);
        argument.putString("s", "x");
        argument.putBoolean("b", true);
        argument.putMap("m", inner);
        // The int 2 is expected back as the double 2.0, and the nested map stays a nested map.
        assertEquals(Map.of("n", 2.0, "s", "x", "b", true, "m", Map.of("k", "v")), call("echo", argument).value);

        // baseDirectory is set by ViewCompanion.initialize at app start; the expected path ends in
        // a slash.
        assertEquals(MaphiView.baseDirectory().getAbsolutePath() + "/documents/", call("documentsDirectory", null).value);

        // An unknown name rejects with a RuntimeException and leaves value null.
        JsSide.JsPromise unknown = call("unknown", "x");
        assertNull(unknown.value);
        assertTrue(unknown.error instanceof RuntimeException);

        // An array argument is refused, as dynamicToGlue refuses it in the last test.
        JsSide.JsPromise array = call("echo", JavaOnlyArray.of("a"));
        assertTrue(array.error instanceof IllegalArgumentException);
    }

    @Test
    public void glueToJavaDropsFunctionsAndRecursesIntoMaps() {
        assertNull(converter.glueToJava(function()));
        assertNull(converter.glueToJava(new GlueAny()));

        MaphiAPI.GlueElementMap inner = MaphiAPI.createGlueAnyMap();
        inner.setValue("n", new GlueAny().set(1.5));
        MaphiAPI.GlueElementMap outer = MaphiAPI.createGlueAnyMap();
        outer.setValue("f", function());
        outer.setValue("inner", new GlueAny().set(inner));
        // Of the three entries, "f" must appear with null while "empty" must be absent: a function
        // turns into null, but an empty value is left out.
        outer.setValue("empty", new GlueAny());
        Map<String, Object> expected = new HashMap<>();
        expected.put("f", null);
        expected.put("inner", Map.of("n", 1.5));
        assertEquals(expected, ((WritableNativeMap) converter.glueToJava(new GlueAny().set(outer))).toHashMap());
    }

    @Test
    public void javaToGlueTakesNullMapsAndScalarsOnly() {
        GlueAny empty = converter.javaToGlue(null);
        // null becomes a GlueAny of none of the five kinds.
        assertFalse(empty.isString() || empty.isNumber() || empty.isBool() || empty.isGlueMap() || empty.isAnyFunction());

        WritableMap map = Arguments.createMap();
        map.putString("s", "x");
        GlueAny glue = converter.javaToGlue(map);
        assertEquals("x", glue.asGlueMap().getValue("s").asString());

        // Lists are not accepted, only null, maps and scalars.
        assertThrows(IllegalArgumentException.class, () -> converter.javaToGlue(new ArrayList<>()));
    }

    @Test
    public void dynamicToGlueFollowsTheReadableType() {
        assertFalse(converter.dynamicToGlue(new DynamicFromObject(null)).isString());
        assertEquals("s", converter.dynamicToGlue(new DynamicFromObject("s")).asString());
        assertTrue(converter.dynamicToGlue(new DynamicFromObject(true)).asBool());
        // The int 3 is read as the double 3.0.
        assertEquals(3.0, converter.dynamicToGlue(new DynamicFromObject(3)).asDouble(), 0);
        assertTrue(converter.dynamicToGlue(new DynamicFromObject(Arguments.createMap())).isGlueMap());
        assertThrows(IllegalArgumentException.class, () -> converter.dynamicToGlue(new DynamicFromObject(JavaOnlyArray.of("a"))));
    }
}
