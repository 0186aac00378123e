/*
 * Pins what d_2.a and d_2.b return for empty and filled lists: whether the very same array comes
 * back, the element order, the runtime array type, and which slots of a caller's array are
 * overwritten or nulled.
 */
package com.pridevan.maphi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import f.s.c.d_2;

import java.util.List;

import org.junit.Test;

public class D2Test {
    @Test
    public void emptyCollectionsGiveTheSharedOrTheCallersArray() {
        assertSame(d_2.a(List.of()), d_2.a(List.of()));
        Object[] array = {"a", "b"};
        assertSame(array, d_2.b(List.of(), array));
        assertNull(array[0]);
    }

    @Test
    public void collectionsAreCopiedInOrder() {
        assertArrayEquals(new Object[] {"a", "b", "c"}, d_2.a(List.of("a", "b", "c")));

        // A one-slot String array can't hold three elements, so the result differs from it; its
        // runtime type must still be String[].
        Object[] grown = d_2.b(List.of("a", "b", "c"), new String[1]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[] {"a", "b", "c"}, grown);

        Object[] array = {"x", "y", "z"};
        assertSame(array, d_2.b(List.of("a"), array));
        assertArrayEquals(new Object[] {"a", null, "z"}, array);
    }
}
