/*
 * Converts values between the engine's GlueAny and React Native bridge values in both directions.
 * glueToJava turns command results into Java and WritableNativeMap values for
 * CommandResponseEvent, while javaToGlue and dynamicToGlue turn JS values into GlueAny. The object
 * keeps no state, and nested maps are handled by recursion, one level per call.
 */
package com.pridevan.maphi

import com.pridevan.mge.MaphiAPI
import com.pridevan.mge.MaphiAPI.GlueAny
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import util.logging.Logger

object ValueConverter {

    /**
     * Type checks run in the order string, number, bool, function, map; numbers always come back
     * as Double, so an engine 3 becomes 3.0, and function or unknown values become null.
     */
    fun glueToJava(glueAny: GlueAny): Any? {

        if (glueAny.isString) {
            return glueAny.asString()
        } else if (glueAny.isNumber) {
            return glueAny.asDouble()
        } else if (glueAny.isBool) {
            return glueAny.asBool()
        } else if (glueAny.isAnyFunction) {
            Logger.warn("type AnyFunction can not be converted to RNT")
            return null
        } else if (glueAny.isGlueMap) {
            val glueMap = glueAny.asGlueMap()

            val resultData = WritableNativeMap()

            // walk the keys with the native iterator, which is advanced by hand
            val keys = glueMap.keys()
            val keysSize = keys.size()
            val keyIterator = keys.begin()
            // The iterator is advanced only between keys and never after the last one; with three
            // keys it is read at counters 0, 1 and 2 and incremented after 0 and 1. An empty key
            // set skips the loop.
            var counter: Long = 0
            while (counter < keysSize) {
                val key: String = keyIterator.get().getString()

                val value = glueMap.getValue(key)

                // advance the internal iterator
                if (counter < keysSize - 1) {
                    keyIterator.increment()
                }
                counter++

                if (value.isString) {
                    resultData.putString(key, value.asString())
                } else if (value.isNumber) {
                    resultData.putDouble(key, value.asDouble())
                } else if (value.isBool) {
                    resultData.putBoolean(key, value.asBool())
                } else if (value.isGlueMap) {
                    // The recursive call takes the map branch and returns a WritableNativeMap, so
                    // the cast holds.
                    val subResult = glueToJava(value) as WritableMap
                    resultData.putMap(key, subResult)
                } else if (value.isAnyFunction) {
                    Logger.warn("key $key of type AnyFunction can not be converted to RNT")
                    // Function values keep their key with a null value, while the unknown types
                    // below are left out of the map.
                    resultData.putNull(key)
                } else {
                    Logger.warn("key $key of unhandled Any type can not be converted to RNT")
                }
            }

            return resultData
        }

        Logger.warn("unhandled Any type can not be converted to RNT")
        return null
    }


    /**
     * null becomes an empty GlueAny, and map entries are converted recursively. Any other type,
     * such as an array, throws IllegalArgumentException.
     */
    fun javaToGlue(rnValue: Any?): GlueAny {
        if (rnValue == null) {
            return GlueAny()
        } else if (rnValue is String) {
            return GlueAny().set(rnValue)
        } else if (rnValue is Double) {
            return GlueAny().set(rnValue)
        } else if (rnValue is Float) {
            return GlueAny().set(rnValue)
        } else if (rnValue is Int) {
            return GlueAny().set(rnValue)
        } else if (rnValue is Boolean) {
            return GlueAny().set(rnValue)
        } else if (rnValue is ReadableMap) {
            val writeGlue: MaphiAPI.GlueElementMap = MaphiAPI.createGlueAnyMap()

            // Each entry value goes through javaToGlue again, so nested maps become nested
            // GlueElementMaps and a null value becomes an empty GlueAny.
            val iterator: Iterator<Map.Entry<String, Any?>> = rnValue.getEntryIterator()

            while (iterator.hasNext()) {
                val entry = iterator.next()
                writeGlue.setValue(entry.key, javaToGlue(entry.value))
            }
            return GlueAny().set(writeGlue)
        }

        throw IllegalArgumentException("JavaToGlue: Value of type ${rnValue.javaClass.name} not supported")
    }


    fun dynamicToGlue(arg: Dynamic): GlueAny {
        return when (arg.type) {
            // A Dynamic without a type is treated like JS null; numbers are always passed on as
            // Double.
            null -> GlueAny()
            ReadableType.Null -> GlueAny() // nothing to set
            ReadableType.String -> GlueAny().set(arg.asString())
            ReadableType.Boolean -> GlueAny().set(arg.asBoolean())
            ReadableType.Number -> GlueAny().set(arg.asDouble())
            ReadableType.Array -> javaToGlue(arg.asArray())
            ReadableType.Map -> javaToGlue(arg.asMap())
        }
    }

}
