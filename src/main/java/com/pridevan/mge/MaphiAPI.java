/*
 * Declares JavaCPP bindings to the native maphiandroid API in MaphiAPI.h. They cover static entry
 * points, plus Pointer subclasses for dynamically typed values, maps of them, callable functions
 * with their argument lists, a window and a string vector. A typical path starts from an
 * AndroidState, runs a script to get a GlueAny, views it as a map, fetches an entry with getValue
 * and invokes it through asAnyFunction().call. The as* getters assume the stored type, and the is*
 * checks let callers test it first.
 */
package com.pridevan.mge;

import java.util.Arrays;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FunctionPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.annotation.ByRef;
import org.bytedeco.javacpp.annotation.ByVal;
import org.bytedeco.javacpp.annotation.Cast;
import org.bytedeco.javacpp.annotation.Const;
import org.bytedeco.javacpp.annotation.Index;
import org.bytedeco.javacpp.annotation.Name;
import org.bytedeco.javacpp.annotation.Namespace;
import org.bytedeco.javacpp.annotation.NoOffset;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.StdString;
import org.bytedeco.javacpp.annotation.ValueSetter;

@Namespace("maphiandroid")
@Platform(define = "SHARED_PTR_NAMESPACE std", include = {"MaphiAPI.h"})
public class MaphiAPI {
    // Each private check maps to one instantiation of the native checkIfAnyCastableTo template and
    // is reached through the matching GlueAny is* method.
    @Name({"checkIfAnyCastableTo<bool>"})
    @Cast({"bool"})
    private static native boolean checkIfAnyIsBool(@ByRef @Const GlueAny glueAny);

    @Name({"checkIfAnyCastableTo<maphiandroid::AnyFunction>"})
    @Cast({"bool"})
    private static native boolean checkIfAnyIsAnyFunction(@ByRef @Const GlueAny glueAny);

    @Name({"checkIfAnyCastableTo<maphiandroid::GlueMap>"})
    @Cast({"bool"})
    private static native boolean checkIfAnyIsGlueMap(@ByRef @Const GlueAny glueAny);

    @Name({"checkIfAnyCastableTo<std::string>"})
    @Cast({"bool"})
    private static native boolean checkIfAnyIsString(@ByRef @Const GlueAny glueAny);

    @Name({"checkIfAnyCastableTo<double>"})
    @Cast({"bool"})
    private static native boolean checkIfAnyisNumber(@ByRef @Const GlueAny glueAny);

    @ByVal
    public static native GlueAnyReference getMapAnyValue(@ByVal GlueMap glueMap, String str);

    @ByVal
    public static native StringVector getMapKeys(@ByVal GlueMap glueMap);

    // Stores a Java callback in an existing GlueAny, and GlueAny.set(AnyFunctionCallback) goes
    // through it.
    public static native void setAnyAnyFunctionValue(@ByRef GlueAny glueAny, @ByVal AnyFunctionCallback anyFunctionCallback);

    // Overloaded on the map type: the Java static type of the first argument chooses which native
    // function runs.
    public static native void setMapAnyValue(@ByRef GlueElementMap glueElementMap, @StdString String str, @ByRef @Const GlueAny glueAny);

    public static native void setMapAnyValue(@ByRef GlueMap glueMap, @StdString String str, @ByRef @Const GlueAny glueAny);

    @ByVal
    public static native AndroidState createAndroidState(@StdString String str);

    // The global namespace override keeps the std::make_shared name from being prefixed with
    // maphiandroid.
    @ByVal
    @Namespace("::")
    @Name({"std::make_shared<glue::AnyMap>"})
    public static native GlueElementMap createGlueAnyMap();

    public static native void debugForceAlwaysSameThread();

    public static native void resetMaphiRenderer();

    // ScriptCallTask passes "typescript" here and expects the result to be a map holding a
    // getInterface function.
    @ByVal
    public static native GlueAny runScript(@ByVal AndroidState androidState, @StdString String str);

    // Native argument list passed to AnyFunction.call; get returns a reference into the list, so
    // that reference is only usable while the list exists.
    public static class AnyArguments extends Pointer {
        @ByRef
        @Index
        public native GlueAnyReference get(long index);

        public native void push_back(@ByVal GlueAny glueAny);

        public native long size();

        public AnyArguments() {
            allocate();
        }

        private native void allocate();
    }

    public static class AnyFunction extends Pointer {
        private AnyFunction() {
        }

        // Packs the arguments, calls the function and releases the packed arguments.
        @ByVal
        public GlueAny call(GlueAny... glueAnys) {
            AnyArguments anyArguments = new AnyArguments();
            // Each argument is pushed by value, so the list holds copies and the caller keeps its
            // own GlueAny objects.
            for (GlueAny glueAny : glueAnys) {
                anyArguments.push_back(glueAny);
            }
            // The result comes back by value and not as a reference into the list, so it stays
            // usable after the deallocate below.
            GlueAnyReference result = call(anyArguments);
            anyArguments.deallocate();
            return result;
        }

        @ByVal
        public native GlueAnyReference call(@ByRef @Const AnyArguments anyArguments);
    }

    // Java implementation of a native function: native code calling it enters call, which forwards
    // to the Callback given at construction, and allocate creates the native function pointer
    // bound to this object.
    public static class AnyFunctionCallback extends FunctionPointer {
        Callback callback;

        @Name({"call"})
        @ByVal
        public GlueAnyReference call(@ByRef @Const AnyArguments anyArguments) throws Exception {
            return this.callback.call(anyArguments);
        }

        public AnyFunctionCallback(Callback callback) {
            this.callback = callback;
            allocate();
        }

        private native void allocate();

        public interface Callback {
            GlueAnyReference call(AnyArguments anyArguments) throws Exception;
        }
    }

    @Name({"std::shared_ptr<maphiandroid::GlueElementMap>"})
    @Namespace("::")
    public static class GlueElementMap extends GlueMap {
        private GlueElementMap() {
            super();
        }

        @Override
        public void setValue(String str, GlueAny glueAny) {
            MaphiAPI.setMapAnyValue(this, str, glueAny);
        }
    }

    @Name({"std::shared_ptr<maphiandroid::GlueMap>"})
    @Namespace("::")
    public static class GlueMap extends Pointer {
        private GlueMap() {
        }

        public StringVector keys() {
            return MaphiAPI.getMapKeys(this);
        }

        public GlueAnyReference getValue(String str) {
            return MaphiAPI.getMapAnyValue(this, str);
        }

        public void setValue(String str, GlueAny glueAny) {
            MaphiAPI.setMapAnyValue(this, str, glueAny);
        }
    }

    @Name({"Any"})
    public static class GlueAny extends Pointer {
        @ByVal
        @Name({"get<std::shared_ptr<glue::Map>>"})
        public native GlueMap asGlueMap();

        @Cast({"bool"})
        @Name({"get<bool>"})
        public native boolean asBool();

        @ByVal
        @Name({"get<glue::AnyFunction>"})
        public native AnyFunction asAnyFunction();

        @Name({"get<double>"})
        public native double asDouble();

        @Name({"get<float>"})
        public native float asFloat();

        @Name({"get<int>"})
        public native int asInt();

        @Name({"get<long>"})
        public native long asLong();

        @StdString
        @Name({"get<std::string>"})
        public native String asString();

        @ByRef
        @Name({"operator="})
        public native GlueAny set(@Cast({"double"}) double value);

        @ByRef
        @Name({"operator="})
        public native GlueAny set(@Cast({"float"}) float value);

        @ByRef
        @Name({"operator="})
        public native GlueAny set(@Cast({"int"}) int value);

        @ByRef
        @Name({"operator="})
        public native GlueAny set(@Cast({"long"}) long value);

        @ByRef
        @Name({"operator="})
        public native GlueAny set(@ByVal @StdString String str);

        @ByRef
        @Name({"operator="})
        public native GlueAny set(@Cast({"bool"}) boolean value);

        @ByRef
        @Name({"operator="})
        public native GlueAny set(@ByVal GlueElementMap glueElementMap);

        @ByRef
        @Name({"operator="})
        public native GlueAny set(@ByVal GlueMap glueMap);

        private native void allocate();

        public GlueAny() {
            allocate();
        }

        // The is* checks let callers test the stored type before using the matching getter, such
        // as isNumber before asDouble.
        public boolean isString() {
            return MaphiAPI.checkIfAnyIsString(this);
        }

        public boolean isBool() {
            return MaphiAPI.checkIfAnyIsBool(this);
        }

        public boolean isAnyFunction() {
            return MaphiAPI.checkIfAnyIsAnyFunction(this);
        }

        public boolean isGlueMap() {
            return MaphiAPI.checkIfAnyIsGlueMap(this);
        }

        public boolean isNumber() {
            return MaphiAPI.checkIfAnyisNumber(this);
        }

        // Unlike the native operator= overloads, a callback is stored through
        // setAnyAnyFunctionValue, and this Java object itself is returned.
        public GlueAny set(@ByVal AnyFunctionCallback anyFunctionCallback) {
            MaphiAPI.setAnyAnyFunctionValue(this, anyFunctionCallback);
            return this;
        }
    }

    @Name({"AnyReference"})
    public static class GlueAnyReference extends GlueAny {
        private native void allocate();

        public GlueAnyReference() {
            allocate();
        }
    }

    // Native window with setup through init and surfaceChanged, per-frame update and draw,
    // destruct, and touch events that each take a pointer id and x and y coordinates.
    public static class MaphiWindow extends Pointer {
        public native void destruct();

        public native void draw();

        public native void init(@ByVal AndroidState androidState, @ByVal AnyArguments anyArguments);

        public native void pointerCancel(int pointerId, float x, float y);

        public native void pointerDown(int pointerId, float x, float y);

        public native void pointerMove(int pointerId, float x, float y);

        public native void pointerUp(int pointerId, float x, float y);

        @ByVal
        public native GlueAny runScript(@StdString String str);

        public native void surfaceChanged(float scale, int width, int height);

        @Cast({"bool"})
        public native boolean update();

        public MaphiWindow() {
            allocate();
        }

        private native void allocate();
    }

    // Java view of a std::vector of std::string, the type returned by getMapKeys; the Java helpers
    // build on size, resize and indexed put and get.
    public static class StringVector extends Pointer {
        public StringVector() {
            allocate();
        }

        public StringVector(long size) {
            allocate(size);
        }

        /**
         * The single-value and varargs constructors size the vector first, then fill it through
         * the matching put.
         */
        public StringVector(String str) {
            this(1L);
            put(0L, str);
        }

        public StringVector(BytePointer pointer) {
            this(1L);
            put(0L, pointer);
        }

        public StringVector(Pointer pointer) {
            super(pointer);
        }

        public StringVector(String... strArr) {
            this(strArr.length);
            put(strArr);
        }

        public StringVector(BytePointer... pointers) {
            this(pointers.length);
            put(pointers);
        }

        private native void allocate();

        private native void allocate(@Cast({"size_t"}) long size);

        @ByVal
        public native Iterator begin();

        public void clear() {
            resize(0L);
        }

        public boolean empty() {
            return size() == 0L;
        }

        @ByVal
        public native Iterator end();

        @ByVal
        public native Iterator erase(@ByVal Iterator iterator);

        /**
         * Reads through at, so the index is bounds-checked natively, and each element comes back
         * as a BytePointer holding its bytes.
         */
        @Index(function = "at")
        @StdString
        public native BytePointer get(@Cast({"size_t"}) long index);

        /**
         * Copies every element into a new array with one get per index, so a vector of three keys
         * yields an array of three BytePointers.
         */
        public BytePointer[] get() {
            // Java arrays are int-indexed, so more than Integer.MAX_VALUE elements cannot be copied.
            if (size() > Integer.MAX_VALUE) {
                throw new RuntimeException("Can not get BytePointer[] of size " + size());
            }
            int count = (int) size();
            BytePointer[] pointers = new BytePointer[count];
            for (int i = 0; i < count; i++) {
                pointers[i] = get(i);
            }
            return pointers;
        }

        @ByVal
        public native Iterator insert(@ByVal Iterator iterator, @StdString BytePointer pointer);

        /**
         * Reads index size-1 and then shrinks by one: with size 3 it reads index 2 and resizes to
         * 2.
         */
        public BytePointer pop_back() {
            long size = size() - 1L;
            BytePointer pointer = get(size);
            resize(size);
            return pointer;
        }

        /**
         * Grows by one and writes the new last slot: with size 2 it resizes to 3 and stores at
         * index 2.
         */
        public StringVector push_back(String str) {
            long size = size();
            resize(1L + size);
            return put(size, str);
        }

        public StringVector push_back(BytePointer pointer) {
            long size = size();
            resize(1L + size);
            return put(size, pointer);
        }

        /**
         * Writes through at, so the index must already exist; the push_back and put helpers resize
         * before calling it.
         */
        @Index(function = "at")
        @ValueSetter
        public native StringVector put(@Cast({"size_t"}) long index, @StdString String str);

        public native StringVector put(@Cast({"size_t"}) long index, BytePointer pointer);

        @ByRef
        @Name({"operator="})
        public native StringVector put(@ByRef StringVector stringVector);

        /**
         * Leaves exactly one element, resizing only when the size differs from 1, then overwrites
         * index 0.
         */
        public StringVector put(String str) {
            if (size() != 1L) {
                resize(1L);
            }
            return put(0L, str);
        }

        public StringVector put(BytePointer pointer) {
            if (size() != 1L) {
                resize(1L);
            }
            return put(0L, pointer);
        }

        /**
         * Resizes to the array length when needed, then overwrites each index in order, so an
         * empty array leaves an empty vector.
         */
        public StringVector put(String... strArr) {
            if (size() != strArr.length) {
                resize(strArr.length);
            }
            for (int i = 0; i < strArr.length; i++) {
                put(i, strArr[i]);
            }
            return this;
        }

        public StringVector put(BytePointer... pointers) {
            if (size() != pointers.length) {
                resize(pointers.length);
            }
            for (int i = 0; i < pointers.length; i++) {
                put(i, pointers[i]);
            }
            return this;
        }

        public native void resize(@Cast({"size_t"}) long size);

        public native long size();

        /**
         * Formats the copied elements, so the same Integer.MAX_VALUE limit as get() applies.
         */
        @Override
        public String toString() {
            return Arrays.toString(get());
        }

        @Name({"iterator"})
        @NoOffset
        public static class Iterator extends Pointer {
            public Iterator() {
            }

            public Iterator(Pointer pointer) {
                super(pointer);
            }

            @Name({"operator=="})
            public native boolean equals(@ByRef Iterator iterator);

            @Name({"operator*"})
            @StdString
            public native BytePointer get();

            @ByRef
            @Name({"operator++"})
            public native Iterator increment();
        }
    }

    @Name({"std::shared_ptr<maphiandroid::AndroidState>"})
    @Namespace("::")
    public static class AndroidState extends Pointer {
        private AndroidState() {
        }
    }
}
