/*
 * Round-trips fudid ids of versions 0, 1 and 2 through create and parse, and checks that random
 * udids are full length and never the default. It checks that bad input to create falls back to a
 * version 0 id. It also checks that tampered, truncated or non-hex ids fail check or make parse
 * throw fudidexp. The version follows from the create overload: two arguments give 0, a udid gives
 * 1, and a mac with two more fields gives 2.
 */
package com.obrilor.fudid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** P12: fudid ids of each version round-trip; bad input falls back or is refused. */
public class fudidTest {

    @Test
    public void eachVersionRoundTrips() throws Exception {
        // A version 0 id keeps its type and cid and has no mac.
        ftype.fudidt v0 = fudid.parse(fudid.create((short) 1, 2134));
        assertEquals(0, v0.getVersion());
        assertEquals(1, v0.getType());
        assertEquals(2134, v0.getCid());
        assertNull(v0.getMac());

        String udid = "00112233445566778899AABBCCDDEEFF";
        ftype.fudidt v1 = fudid.parse(fudid.create((short) 4, 3244, udid));
        assertEquals(1, v1.getVersion());
        assertTrue(udid.equalsIgnoreCase(v1.getUDID()));
        // type 3 (aphone) ids of version 0 and 1 keep their own layout
        ftype.fudidt aphone = fudid.parse(fudid.create((short) 3, 3244, udid));
        assertEquals(1, aphone.getVersion());
        assertTrue(udid.equalsIgnoreCase(aphone.getUDID()));
        // Type 3 also gives version 0 without a udid and version 1 with one.
        assertEquals(0, fudid.parse(fudid.create((short) 3, 3244)).getVersion());

        ftype.fudidt v2 = fudid.parse(fudid.create((short) 4, 3244, "001122334455", "123", "456"));
        assertEquals(2, v2.getVersion());
        assertEquals(4, v2.getType());
        assertTrue("001122334455".equalsIgnoreCase(v2.getMac()));
        // A version 2 id passes check as well as parse.
        assertTrue(fudid.check(fudid.create((short) 4, 3244, "001122334455", "123", "456")));
    }

    @Test
    public void randomUdidsKeepAllSixteenBytes() throws Exception {
        // The default udid in hex, which no random udid may equal.
        String fixed = fstring.byte2hex(fconstant.FUDID_UDID_DEFAULT);
        for (int i = 0; i < 2000; i++) {
            String udid = fudid.parse(fudid.create((short) 1, 2134)).getUDID();
            // 32 hex digits means all 16 bytes were kept, across 2000 tries.
            assertEquals(32, udid.length());
            assertFalse(udid.equals(fixed));
        }
    }

    @Test
    public void badInputFallsBackToVersionZero() throws Exception {
        // A 4-digit mac, a non-hex mac, non-numeric fields and a null field each fall back to
        // version 0.
        assertEquals(0, fudid.parse(fudid.create((short) 4, 1, "0011")).getVersion());
        assertEquals(0, fudid.parse(fudid.create((short) 4, 1, "not hex")).getVersion());
        assertEquals(0, fudid.parse(fudid.create((short) 4, 1, "0011", "en", "re")).getVersion());
        assertEquals(0, fudid.parse(fudid.create((short) 4, 1, "001122334455", null, "re")).getVersion());
    }

    @Test
    public void malformedIdsAreRefused() {
        String id = fudid.create((short) 4, 3244, "001122334455", "123", "456");
        char last = id.charAt(id.length() - 1);
        // Flips the last hex digit to 0, or to 1 when it is already 0, so the id always changes.
        String tampered = id.substring(0, id.length() - 1) + (last == '0' ? '1' : '0');
        assertFalse(fudid.check(tampered));
        assertFalse(fudid.check("zz"));
        // Bad ids are the valid id cut by two digits, "zz", and an encoded 28-byte buffer; parse
        // must throw fudidexp on each.
        for (String bad : new String[] { id.substring(0, id.length() - 2), "zz",
                fstring.byte2hex(fencoder.encode(new byte[] { 9, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8,
                        1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8 })) }) {
            try {
                fudid.parse(bad);
                // fail throws an AssertionError, which is not a fudidexp, so a parse that returns
                // fails the test.
                fail(bad);
            } catch (fudidexp expected) {
            }
        }
    }
}
