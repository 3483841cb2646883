package com.a.a.c;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a native crash event as nested length-delimited protobuf messages.
 */
class z {
    private static final com.a.a.c.a.a.e a = new com.a.a.c.a.a.e("", "", 0L);
    private static final j[] b_3 = new j[0];
    private static final m[] c_3 = new m[0];
    private static final g[] d = new g[0];
    private static final b[] e_3 = new b[0];
    private static final c[] f = new c[0];

    private static e a(com.a.a.c.a.a.d session, u nativeLogData, Map<String, String> customAttributes) throws IOException {
        // A missing signal falls back to the shared default, so the signal message is still
        // written.
        com.a.a.c.a.a.e signalData = session.b != null ? session.b : a;
        l signal = new l(signalData);
        k threads = a(session.c);
        k binaryImages = a(session.d);
        f crashData = new f(signal, threads, binaryImages);
        k keyValues = a(a(session.e, customAttributes));
        a errorInfo = new a(crashData, keyValues);
        j deviceInfo = a(session.f);
        com.a.a.c.b logBytes = nativeLogData.a();
        if (logBytes == null) {
            io.fabric.sdk.android.Fabric.getLogger().d("CrashlyticsCore", "No log data to include with this event.");
        }
        // Called whether or not log data was returned.
        nativeLogData.b();
        // Without log bytes, the log child is i: it writes nothing and adds 0 to the event size,
        // so the event has no log message at all.
        j log = logBytes != null ? new h(logBytes) : new i();
        // Written as timestamp and type first, then errorInfo, deviceInfo and log in this order.
        return new e(session.a, "ndk-crash", errorInfo, deviceInfo, log);
    }

    // Custom attributes sorted by key; entries from the report override them.
    private static com.a.a.c.a.a.b[] a(com.a.a.c.a.a.b[] reportEntries, Map<String, String> customAttributes) {
        // The TreeMap copy orders entries by key, so the output is sorted. customAttributes must
        // be non-null. A report entry whose key is already present replaces the custom value, and
        // a null report key throws.
        Map merged = new TreeMap<>(customAttributes);
        if (reportEntries != null) {
            for (com.a.a.c.a.a.b entry : reportEntries) {
                merged.put(entry.a, entry.b);
            }
        }
        // The array is in ascending key order.
        Map.Entry[] entries = (Map.Entry[]) merged.entrySet().toArray(new Map.Entry[merged.size()]);
        com.a.a.c.a.a.b[] result = new com.a.a.c.a.a.b[entries.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new com.a.a.c.a.a.b((String) entries[i].getKey(), (String) entries[i].getValue());
        }
        return result;
    }

    private static j a(com.a.a.c.a.a.c deviceData) {
        // With no device data, the device message is left out. The first value is divided in
        // float, so 85 gives 0.85F. The last two are differences: b=4000 and d=1500 give 2500.
        return deviceData == null ? new i() : new d(deviceData.f / 100.0F, deviceData.g, deviceData.h, deviceData.a, deviceData.b - deviceData.d, deviceData.c - deviceData.e);
    }

    /**
     * A null array becomes the shared empty array, so the loop runs zero times and never
     * dereferences sessionThreads. Each thread's frames are nested as children of its message.
     */
    private static k a(com.a.a.c.a.a.f[] sessionThreads) {
        m[] threadMessages;
        if (sessionThreads != null) {
            threadMessages = new m[sessionThreads.length];
        } else {
            threadMessages = c_3;
        }
        for (int i = 0; i < threadMessages.length; i++) {
            com.a.a.c.a.a.f thread = sessionThreads[i];
            threadMessages[i] = new m(thread, a(thread.c));
        }
        return new k(threadMessages);
    }

    private static k a(com.a.a.c.a.a.f.a[] sessionFrames) {
        g[] frameMessages;
        if (sessionFrames != null) {
            frameMessages = new g[sessionFrames.length];
        } else {
            frameMessages = d;
        }
        for (int i = 0; i < frameMessages.length; i++) {
            frameMessages[i] = new g(sessionFrames[i]);
        }
        return new k(frameMessages);
    }

    private static k a(com.a.a.c.a.a.a[] images) {
        b[] imageMessages;
        if (images != null) {
            imageMessages = new b[images.length];
        } else {
            imageMessages = e_3;
        }
        for (int i = 0; i < imageMessages.length; i++) {
            imageMessages[i] = new b(images[i]);
        }
        return new k(imageMessages);
    }

    private static k a(com.a.a.c.a.a.b[] keyValuePairs) {
        c[] keyValueMessages;
        if (keyValuePairs != null) {
            keyValueMessages = new c[keyValuePairs.length];
        } else {
            keyValueMessages = f;
        }
        for (int i = 0; i < keyValueMessages.length; i++) {
            keyValueMessages[i] = new c(keyValuePairs[i]);
        }
        return new k(keyValueMessages);
    }

    /**
     * Builds the whole message tree, then writes it. Sizes are computed while writing.
     */
    public static void a(com.a.a.c.a.a.d session, u nativeLogData, Map<String, String> customAttributes, com.a.a.c.e output) throws IOException {
        a(session, nativeLogData, customAttributes).b(output);
    }

    private static final class c extends j {
        private final String a;
        private final String b_4;

        /**
         * Tag 2. Field 1 is the key and field 2 is the value.
         */
        public c(com.a.a.c.a.a.b entry) {
            super(2);
            a = entry.a;
            b_4 = entry.b;
        }

        @Override
        public int a() {
            // Size and write must cover the same fields with the same values, because the length
            // prefix is written before the fields.
            int keySize = com.a.a.c.e.b(1, com.a.a.c.b.a(a));
            // A null value counts as an empty string here and in the write below. Keep both in
            // step. The key has no such guard.
            return com.a.a.c.e.b(2, com.a.a.c.b.a(b_4 == null ? "" : b_4)) + keySize;
        }

        @Override
        public void a(com.a.a.c.e output) throws IOException {
            output.a(1, com.a.a.c.b.a(a));
            output.a(2, com.a.a.c.b.a(b_4 == null ? "" : b_4));
        }
    }

    private static final class b extends j {
        private final long a;
        private final long b_4;
        private final String c;
        private final String d;

        public b(com.a.a.c.a.a.a image) {
            // Tag 4. Fields 1 and 2 are longs and fields 3 and 4 are strings. The sum order here
            // differs from the write order, which does not matter for a total.
            super(4);
            a = image.a;
            b_4 = image.b;
            c = image.c;
            d = image.d;
        }

        @Override
        public int a() {
            int firstSize = com.a.a.c.e.b(1, a);
            int secondSize = com.a.a.c.e.b(2, b_4);
            return firstSize + com.a.a.c.e.b(3, com.a.a.c.b.a(c)) + secondSize + com.a.a.c.e.b(4, com.a.a.c.b.a(d));
        }

        @Override
        public void a(com.a.a.c.e output) throws IOException {
            output.a(1, a);
            output.a(2, b_4);
            output.a(3, com.a.a.c.b.a(c));
            output.a(4, com.a.a.c.b.a(d));
        }
    }

    private static final class l extends j {
        private final String a;
        private final String b_4;
        private final long c;

        public l(com.a.a.c.a.a.e signalData) {
            // Tag 3. Two string fields and one long field.
            super(3);
            a = signalData.a;
            b_4 = signalData.b;
            c = signalData.c;
        }

        @Override
        public int a() {
            return com.a.a.c.e.b(1, com.a.a.c.b.a(a)) + com.a.a.c.e.b(2, com.a.a.c.b.a(b_4)) + com.a.a.c.e.b(3, c);
        }

        @Override
        public void a(com.a.a.c.e output) throws IOException {
            output.a(1, com.a.a.c.b.a(a));
            output.a(2, com.a.a.c.b.a(b_4));
            output.a(3, c);
        }
    }

    private static final class g extends j {
        private final long a;
        private final String b_4;
        private final String c;
        private final long d;
        private final int e_3;

        public g(com.a.a.c.a.a.f.a frame) {
            // Frame message, tag 3, inside a thread message.
            super(3);
            a = frame.a;
            b_4 = frame.b;
            c = frame.c;
            d = frame.d;
            e_3 = frame.e;
        }

        @Override
        public int a() {
            // Field 5 is an int. Its size call must stay the one paired with the int write on
            // field 5.
            return com.a.a.c.e.b(1, a) + com.a.a.c.e.b(2, com.a.a.c.b.a(b_4)) + com.a.a.c.e.b(3, com.a.a.c.b.a(c))
                    + com.a.a.c.e.b(4, d) + com.a.a.c.e.d(5, e_3);
        }

        @Override
        public void a(com.a.a.c.e output) throws IOException {
            output.a(1, a);
            output.a(2, com.a.a.c.b.a(b_4));
            output.a(3, com.a.a.c.b.a(c));
            output.a(4, d);
            output.a(5, e_3);
        }
    }

    private static final class m extends j {
        private final String a;
        private final int b_4;

        public m(com.a.a.c.a.a.f thread, k frames) {
            // Tag 1. The frames are written after the thread's own fields.
            super(1, frames);
            a = thread.a;
            b_4 = thread.b;
        }

        @Override
        public int a() {
            // The name is counted only when d() is true, mirroring the write below. Otherwise the
            // length prefix would disagree with the bytes written.
            return (d() ? com.a.a.c.e.b(1, com.a.a.c.b.a(a)) : 0) + com.a.a.c.e.d(2, b_4);
        }

        @Override
        public void a(com.a.a.c.e output) throws IOException {
            if (d()) {
                output.a(1, com.a.a.c.b.a(a));
            }
            output.a(2, b_4);
        }

        // The name field is written only when it is not empty.
        private boolean d() {
            return a != null && a.length() > 0;
        }
    }

    private static final class f extends j {
        public f(l signal, k threads, k binaryImages) {
            // Children are written as threads, signal, images. This is not the order of the
            // constructor arguments.
            super(1, threads, signal, binaryImages);
        }
    }

    private static final class a extends j {
        public a(f crashData, k keyValues) {
            // Tag 3: crash data, then key/value pairs.
            super(3, crashData, keyValues);
        }
    }

    private static final class h extends j {
        com.a.a.c.b a;

        public h(com.a.a.c.b logBytes) {
            // Tag 6, with the log bytes as field 1.
            super(6);
            a = logBytes;
        }

        @Override
        public int a() {
            return com.a.a.c.e.b(1, a);
        }

        @Override
        public void a(com.a.a.c.e output) throws IOException {
            output.a(1, a);
        }
    }

    private static final class d extends j {
        private final float a;
        private final int b;
        private final boolean c;
        private final int d;
        private final long e_3;
        private final long f;

        public d(float batteryLevel, int orientation, boolean charging, int diskUsed, long ramUsed, long totalRam) {
            // Tag 5. Field 2 uses its own size/write pair (f and c), unlike the other fields.
            // Changing one of the two requires changing the other.
            super(5);
            a = batteryLevel;
            b = orientation;
            c = charging;
            d = diskUsed;
            e_3 = ramUsed;
            f = totalRam;
        }

        @Override
        public int a() {
            return 0 + com.a.a.c.e.b(1, a) + com.a.a.c.e.f(2, b) + com.a.a.c.e.b(3, c) + com.a.a.c.e.d(4, d)
                    + com.a.a.c.e.b(5, e_3) + com.a.a.c.e.b(6, f);
        }

        @Override
        public void a(com.a.a.c.e output) throws IOException {
            output.a(1, a);
            output.c(2, b);
            output.a(3, c);
            output.a(4, d);
            output.a(5, e_3);
            output.a(6, f);
        }
    }

    private static final class e extends j {
        private final long a;
        private final String b_4;

        public e(long timestamp, String eventType, j... children) {
            // Tag 10, the outermost message. Children follow the timestamp and type fields.
            super(10, children);
            a = timestamp;
            b_4 = eventType;
        }

        @Override
        public int a() {
            return com.a.a.c.e.b(1, a) + com.a.a.c.e.b(2, com.a.a.c.b.a(b_4));
        }

        @Override
        public void a(com.a.a.c.e output) throws IOException {
            output.a(1, a);
            output.a(2, com.a.a.c.b.a(b_4));
        }
    }

    // Writes nothing and takes no space.
    private static final class i extends j {
        public i() {
            // The tag is never written because b(output) is overridden.
            super(0);
        }

        @Override
        public void b(com.a.a.c.e output) throws IOException {}

        @Override
        public int b() {
            return 0;
        }
    }

    // Writes its items one after another without a header of its own.
    private static final class k extends j {
        private final j[] a;

        public k(j... items) {
            // Tag 0 is never written. Each item writes its own tag, so a list of items becomes
            // repeated fields, and an empty list contributes nothing.
            super(0);
            a = items;
        }

        @Override
        public void b(com.a.a.c.e output) throws IOException {
            j[] items = a;
            for (j item : items) {
                item.b(output);
            }
        }

        @Override
        public int b() {
            j[] items = a;
            int size = 0;
            for (j item : items) {
                // Adds each item's full size, including its tag and length prefix.
                size += item.b();
            }
            return size;
        }
    }

    // A length-delimited message: tag, payload size, own fields, then the child messages.
    private abstract static class j {
        private final int a;
        private final j[] b_3;

        public j(int tag, j... children) {
            a = tag;
            // Null children become the shared empty array, so the loops below need no null check.
            b_3 = children == null ? z.b_3 : children;
        }

        public int b() {
            int payloadSize = c();
            // Full size is payload plus the size of the length prefix plus the size of the tag.
            return payloadSize + com.a.a.c.e.l(payloadSize) + com.a.a.c.e.j(a);
        }

        public int c() {
            // Payload is the own fields plus the full size of each child.
            int payloadSize = a();
            j[] children = this.b_3;
            for (j child : children) {
                payloadSize += child.b();
            }
            return payloadSize;
        }

        public void b(com.a.a.c.e output) throws IOException {
            // 2 is the protobuf length-delimited wire type.
            output.g(a, 2);
            // The payload length goes out before the payload. a() must equal exactly what
            // a(output) writes, or the reader loses its place.
            output.k(c());
            a(output);
            j[] children = this.b_3;
            for (j child : children) {
                child.b(output);
            }
        }

        public int a() {
            return 0;
        }

        public void a(com.a.a.c.e output) throws IOException {}
    }
}
