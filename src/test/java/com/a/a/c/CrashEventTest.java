/*
 * Checks the protobuf bytes that z.a writes through an e wrapped around a CodedOutputStream. write
 * pulls out the single field-10 record, and the tests walk its nested messages with
 * UnknownFieldSet, using tags to pin which fields appear and in what order. The first test fills
 * every part of a d and checks each nested value; the second shows which fields remain for a d
 * with only a set.
 */
package com.a.a.c;

import com.a.a.c.a.a.c;
import com.a.a.c.a.a.d;
import com.a.a.c.a.a.f;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.UnknownFieldSet;
import com.torrera.addictometer.AppSandbox;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CrashEventTest extends AppSandbox {

    static ByteString write(d session, u log, Map<String, String> attributes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        z.a(session, log, attributes, new e(out));
        out.flush();
        CodedInputStream in = CodedInputStream.newInstance(bytes.toByteArray());
        // Field 10 with wire type 2, length-delimited. The next readTag must return 0, meaning the
        // input has ended, so exactly one record was written.
        assertEquals(10 << 3 | 2, in.readTag());
        ByteString event = in.readBytes();
        assertEquals(0, in.readTag());
        return event;
    }

    static ByteString msg(ByteString m, int field, int i) throws IOException {
        // Takes the i-th length-delimited value of a field; if the field has fewer values, get
        // throws and the test fails.
        return UnknownFieldSet.parseFrom(m).getField(field).getLengthDelimitedList().get(i);
    }

    static String str(ByteString m, int field, int i) throws IOException {
        return msg(m, field, i).toStringUtf8();
    }

    /** Field numbers in the order they were written. */
    static String tags(ByteString m) throws IOException {
        CodedInputStream in = m.newCodedInput();
        StringBuilder s = new StringBuilder();
        // t >>> 3 drops the three wire-type bits, leaving the field number. Every entry ends with
        // a space, as the expected strings do.
        for (int t; (t = in.readTag()) != 0; in.skipField(t)) s.append(t >>> 3).append(' ');
        return s.toString();
    }

    @Test
    public void writesTheSessionAsNestedMessages() throws Exception {
        d session = new d();
        session.a = 1700000000L;
        session.b = new com.a.a.c.a.a.e("SIGSEGV", "SEGV_MAPERR", 0xdeadL);
        f.a frame = new f.a();
        frame.a = 0x10;
        frame.b = "crash_here";
        frame.c = "libgame.so";
        frame.e = 3;
        f main = new f();
        main.a = "main";
        main.b = 5;
        main.c = new f.a[]{frame};
        f unnamed = new f();
        unnamed.a = "";
        com.a.a.c.a.a.a image = new com.a.a.c.a.a.a();
        image.c = "libgame.so";
        image.d = "uuid";
        session.c = new f[]{main, unnamed};
        session.d = new com.a.a.c.a.a.a[]{image};
        session.e = new com.a.a.c.a.a.b[]{new com.a.a.c.a.a.b("k2", "report")};
        c device = new c();
        device.f = 85;
        device.g = 2;
        device.h = true;
        device.a = 7;
        device.b = 4000;
        device.d = 1500;
        device.c = 8000;
        device.e = 3000;
        session.f = device;
        Map<String, String> attributes = new TreeMap<>();
        attributes.put("k2", "custom");
        // A TreeMap iterates by key, whatever the insertion order.
        attributes.put("k1", "one");
        u log = new u(b.a("log line"));

        ByteString event = write(session, log, attributes);
        assertNull(log.a());
        // Field 4 is absent from the top level.
        assertEquals("1 2 3 5 6 ", tags(event));
        assertEquals(1700000000L, (long) UnknownFieldSet.parseFrom(event).getField(1).getVarintList().get(0));
        assertEquals("ndk-crash", str(event, 2, 0));

        ByteString error = msg(event, 3, 0);
        assertEquals("1 2 2 ", tags(error));
        // Entries come out sorted by key. For k2 the expected value is "report" from session.e,
        // not "custom" from the attribute map.
        assertEquals("k1 one", str(msg(error, 2, 0), 1, 0) + " " + str(msg(error, 2, 0), 2, 0));
        assertEquals("k2 report", str(msg(error, 2, 1), 1, 0) + " " + str(msg(error, 2, 1), 2, 0));
        ByteString crash = msg(error, 1, 0);
        // Two field-1 entries, one per thread in session.c, then the field-3 and field-4 messages.
        assertEquals("1 1 3 4 ", tags(crash));
        ByteString thread = msg(crash, 1, 0);
        assertEquals("1 2 3 ", tags(thread));
        assertEquals("main", str(thread, 1, 0));
        assertEquals("crash_here", str(msg(thread, 3, 0), 2, 0));
        // The thread whose a is empty keeps only field 2, so an empty name is left out.
        assertEquals("2 ", tags(msg(crash, 1, 1)));
        assertEquals("SIGSEGV", str(msg(crash, 3, 0), 1, 0));
        assertEquals("uuid", str(msg(crash, 4, 0), 4, 0));

        UnknownFieldSet dev = UnknownFieldSet.parseFrom(msg(event, 5, 0));
        // Field 1 is a fixed32 float: 0.85 from a device.f of 85.
        assertEquals(0.85f, Float.intBitsToFloat(dev.getField(1).getFixed32List().get(0)), 0);
        // Field 2 is zigzag-encoded, so it is decoded before comparing it with device.g.
        assertEquals(2, CodedInputStream.decodeZigZag32(dev.getField(2).getVarintList().get(0).intValue()));
        // Field 3 holds h as 1 and field 4 holds a. The expected 2500 and 5000 equal 4000 - 1500
        // and 8000 - 3000 from b, d, c and e.
        assertEquals("[1] [7] [2500] [5000]", dev.getField(3).getVarintList() + " " + dev.getField(4).getVarintList()
                + " " + dev.getField(5).getVarintList() + " " + dev.getField(6).getVarintList());
        assertEquals("log line", str(msg(event, 6, 0), 1, 0));
    }

    @Test
    public void emptySessionWithoutLogStillHasTheDefaultSignal() throws Exception {
        d session = new d();
        session.a = 7;
        ByteString event = write(session, new u(null), Collections.<String, String>emptyMap());
        // Without device data or log content, fields 5 and 6 are absent. Field 3 still holds an
        // error whose crash message carries field 3.
        assertEquals("1 2 3 ", tags(event));
        assertEquals("1 ", tags(msg(event, 3, 0)));
        assertEquals("3 ", tags(msg(msg(event, 3, 0), 1, 0)));
    }
}
