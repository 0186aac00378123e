/*
 * Copies a collection's elements into object arrays. a always allocates a result sized to the
 * elements actually iterated. b fills the caller's array when it is big enough and otherwise makes
 * one of the same component type. Both treat size only as a first guess, growing or trimming to
 * match what the iterator yields.
 */
@file:JvmName("d_2")

package f.s.c

/**
 * Shared by every empty result from a.
 */
private val a: Array<Any?> = arrayOf()

fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0)
        return a
    val it = collection.iterator()
    // The size can be stale, so a non-zero size with no elements still yields an empty array.
    if (!it.hasNext())
        return a
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grows by about half: with i = 10, (31) ushr 1 = 15.
            var newSize = (i * 3 + 1).ushr(1)
            // A newSize not above i means the multiply wrapped, so the size is clamped.
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            // Trims when fewer elements arrive than expected: size 5 with 3 elements gives
            // copyOf(3).
            if (!it.hasNext()) return result.copyOf(i)
        }
    }
}

fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    val result = if (size == 0) {
        // A null at index 0 marks that there are no elements.
        if (array.isNotEmpty()) array[0] = null
        array
    } else {
        val it = collection.iterator()
        if (!it.hasNext()) {
            if (array.isNotEmpty()) array[0] = null
            array
        } else {
            @Suppress("UNCHECKED_CAST")
            var result = if (size > array.size) {
                // Keeps the component type, so a String array passed in yields a String array.
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            } else
                array
            var i = 0
            while (true) {
                result[i++] = it.next()
                if (i >= result.size) {
                    if (!it.hasNext()) return result
                    var newSize = (i * 3 + 1).ushr(1)
                    if (newSize <= i) {
                        // overflow
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = result.copyOf(newSize)
                } else {
                    if (!it.hasNext()) {
                        if (result === array) {
                            array[i] = null // mark the end of the elements with null
                            return array
                        } else {
                            return result.copyOf(i)
                        }
                    }
                }
            }
        }
    }
    // Reached only from the two empty branches.
    return result as Array<Any?>
}
