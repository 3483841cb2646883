/*
 * Serializes a native crash session into nested protobuf messages and writes them to an output.
 * The entry method a(...) first builds a whole EventMessage tree in memory. Signal, threads with
 * their frames, and binary images form the crash data. Merged attributes join the crash data as
 * error info, and device values and optional log bytes follow. Each ProtobufMessage writes its
 * tag, its payload length, its own fields and then its children, so each fieldsSize() must match
 * its writeFields() exactly. EmptyMessage writes nothing, and RepeatedMessage writes only its
 * items, with no header of its own.
 */
package com.a.a.c;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a native crash event as nested length-delimited protobuf messages.
 */
class z {
    /**
     * Used when the session has no signal (session.b is null), so the crash data always carries a
     * signal message.
     */
    private static final com.a.a.c.a.a.e DEFAULT_SIGNAL = new com.a.a.c.a.a.e("", "", 0L);
    /**
     * Shared zero-length array that a ProtobufMessage takes when its children argument is null.
     */
    private static final ProtobufMessage[] EMPTY_CHILDREN = new ProtobufMessage[0];
    /**
     * Used when the session array is null, so the loops below run zero times and the
     * RepeatedMessage writes nothing.
     */
    private static final ThreadMessage[] EMPTY_THREADS = new ThreadMessage[0];
    private static final FrameMessage[] EMPTY_FRAMES = new FrameMessage[0];
    private static final BinaryImageMessage[] EMPTY_IMAGES = new BinaryImageMessage[0];
    private static final KeyValueMessage[] EMPTY_KEY_VALUES = new KeyValueMessage[0];

    /**
     * Builds the full tree. The event's children are written in the order error info, device info,
     * log, after the event's own timestamp and type fields.
     */
    private static EventMessage eventMessage(com.a.a.c.a.a.d session, u nativeLogData, Map<String, String> customAttributes) throws IOException {
        com.a.a.c.a.a.e signalData = session.b != null ? session.b : DEFAULT_SIGNAL;
        SignalMessage signal = new SignalMessage(signalData);
        RepeatedMessage threads = threadMessages(session.c);
        RepeatedMessage binaryImages = imageMessages(session.d);
        CrashDataMessage crashData = new CrashDataMessage(signal, threads, binaryImages);
        RepeatedMessage keyValues = keyValueMessages(mergeAttributes(session.e, customAttributes));
        ErrorInfoMessage errorInfo = new ErrorInfoMessage(crashData, keyValues);
        ProtobufMessage deviceInfo = deviceInfoMessage(session.f);
        // The log bytes are taken before nativeLogData.b() is called, and b() runs whether or not
        // there were any bytes.
        com.a.a.c.b logBytes = nativeLogData.a();
        if (logBytes == null) {
            io.fabric.sdk.android.Fabric.getLogger().d("CrashlyticsCore", "No log data to include with this event.");
        }
        nativeLogData.b();
        // Without log bytes, the log child is an EmptyMessage: it writes nothing and adds 0 to the
        // event size, so the event has no log message at all.
        ProtobufMessage log = logBytes != null ? new LogMessage(logBytes) : new EmptyMessage();
        // session.a becomes field 1 of the event, and the event type field is always the constant
        // "ndk-crash".
        return new EventMessage(session.a, "ndk-crash", errorInfo, deviceInfo, log);
    }

    // Custom attributes sorted by key; entries from the report override them.
    private static com.a.a.c.a.a.b[] mergeAttributes(com.a.a.c.a.a.b[] reportEntries, Map<String, String> customAttributes) {
        // The TreeMap copy sorts the entries by key. customAttributes must not be null, because
        // the TreeMap copy constructor throws NullPointerException on null.
        Map<String, String> merged = new TreeMap<>(customAttributes);
        if (reportEntries != null) {
            for (com.a.a.c.a.a.b entry : reportEntries) {
                // Report entries go in after the copy, so a report key replaces a custom value
                // with the same key. Among duplicate report keys, the last one wins. Example:
                // custom {b=1, a=2} and report [(a,9)] give [(a,9), (b,1)].
                merged.put(entry.a, entry.b);
            }
        }
        // The entry order of a TreeMap is ascending by key, so the returned array is sorted as
        // well.
        Map.Entry[] entries = merged.entrySet().toArray(new Map.Entry[merged.size()]);
        com.a.a.c.a.a.b[] result = new com.a.a.c.a.a.b[entries.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new com.a.a.c.a.a.b((String) entries[i].getKey(), (String) entries[i].getValue());
        }
        return result;
    }

    /**
     * With no device data the child is an EmptyMessage, so the event has no device message. The
     * first value is f divided by 100; for example, f = 85 gives 0.85F. The fifth and sixth values
     * are b minus d and c minus e.
     */
    private static ProtobufMessage deviceInfoMessage(com.a.a.c.a.a.c deviceData) {
        return deviceData == null ? new EmptyMessage() : new DeviceInfoMessage(deviceData.f / 100.0F, deviceData.g, deviceData.h, deviceData.a, deviceData.b - deviceData.d, deviceData.c - deviceData.e);
    }

    private static RepeatedMessage threadMessages(com.a.a.c.a.a.f[] sessionThreads) {
        ThreadMessage[] threadMessages;
        if (sessionThreads != null) {
            threadMessages = new ThreadMessage[sessionThreads.length];
        } else {
            threadMessages = EMPTY_THREADS;
        }
        // The loop bound comes from the array, which has length 0 when the input is null, so
        // sessionThreads is indexed only when it is non-null. The same pattern appears in the
        // three methods below.
        for (int i = 0; i < threadMessages.length; i++) {
            com.a.a.c.a.a.f thread = sessionThreads[i];
            // Each thread's frames become the children of its ThreadMessage and are written after
            // the thread's own fields.
            threadMessages[i] = new ThreadMessage(thread, frameMessages(thread.c));
        }
        return new RepeatedMessage(threadMessages);
    }

    private static RepeatedMessage frameMessages(com.a.a.c.a.a.f.a[] sessionFrames) {
        FrameMessage[] frameMessages;
        if (sessionFrames != null) {
            frameMessages = new FrameMessage[sessionFrames.length];
        } else {
            frameMessages = EMPTY_FRAMES;
        }
        for (int i = 0; i < frameMessages.length; i++) {
            frameMessages[i] = new FrameMessage(sessionFrames[i]);
        }
        return new RepeatedMessage(frameMessages);
    }

    private static RepeatedMessage imageMessages(com.a.a.c.a.a.a[] images) {
        BinaryImageMessage[] imageMessages;
        if (images != null) {
            imageMessages = new BinaryImageMessage[images.length];
        } else {
            imageMessages = EMPTY_IMAGES;
        }
        for (int i = 0; i < imageMessages.length; i++) {
            imageMessages[i] = new BinaryImageMessage(images[i]);
        }
        return new RepeatedMessage(imageMessages);
    }

    private static RepeatedMessage keyValueMessages(com.a.a.c.a.a.b[] keyValuePairs) {
        KeyValueMessage[] keyValueMessages;
        if (keyValuePairs != null) {
            keyValueMessages = new KeyValueMessage[keyValuePairs.length];
        } else {
            keyValueMessages = EMPTY_KEY_VALUES;
        }
        for (int i = 0; i < keyValueMessages.length; i++) {
            keyValueMessages[i] = new KeyValueMessage(keyValuePairs[i]);
        }
        return new RepeatedMessage(keyValueMessages);
    }

    /**
     * Public entry point. The tree is built before the first byte is written, and any IOException
     * from the output propagates to the caller uncaught.
     */
    public static void a(com.a.a.c.a.a.d session, u nativeLogData, Map<String, String> customAttributes, com.a.a.c.e output) throws IOException {
        eventMessage(session, nativeLogData, customAttributes).write(output);
    }

    private static final class KeyValueMessage extends ProtobufMessage {
        private final String key;
        private final String value;

        public KeyValueMessage(com.a.a.c.a.a.b entry) {
            super(2);
            key = entry.a;
            value = entry.b;
        }

        @Override
        public int fieldsSize() {
            int keySize = com.a.a.c.e.b(1, com.a.a.c.b.a(key));
            // A null value is replaced by "" in both fieldsSize() and writeFields(), so the size
            // and the bytes agree. The key is used as it is.
            return com.a.a.c.e.b(2, com.a.a.c.b.a(value == null ? "" : value)) + keySize;
        }

        @Override
        public void writeFields(com.a.a.c.e output) throws IOException {
            output.a(1, com.a.a.c.b.a(key));
            output.a(2, com.a.a.c.b.a(value == null ? "" : value));
        }
    }

    private static final class BinaryImageMessage extends ProtobufMessage {
        private final long a;
        private final long b;
        private final String c;
        private final String d;

        public BinaryImageMessage(com.a.a.c.a.a.a image) {
            super(4);
            a = image.a;
            b = image.b;
            c = image.c;
            d = image.d;
        }

        @Override
        public int fieldsSize() {
            int firstSize = com.a.a.c.e.b(1, a);
            int secondSize = com.a.a.c.e.b(2, b);
            // The four size terms are added in a different order from the writes, but the sum is
            // the same. Each term pairs with the write of the same field number.
            return firstSize + com.a.a.c.e.b(3, com.a.a.c.b.a(c)) + secondSize + com.a.a.c.e.b(4, com.a.a.c.b.a(d));
        }

        @Override
        public void writeFields(com.a.a.c.e output) throws IOException {
            output.a(1, a);
            output.a(2, b);
            output.a(3, com.a.a.c.b.a(c));
            output.a(4, com.a.a.c.b.a(d));
        }
    }

    private static final class SignalMessage extends ProtobufMessage {
        private final String name;
        private final String code;
        private final long address;

        public SignalMessage(com.a.a.c.a.a.e signalData) {
            super(3);
            name = signalData.a;
            code = signalData.b;
            address = signalData.c;
        }

        @Override
        public int fieldsSize() {
            // Sum of the sizes of the three fields written below, in the same field order.
            return com.a.a.c.e.b(1, com.a.a.c.b.a(name)) + com.a.a.c.e.b(2, com.a.a.c.b.a(code)) + com.a.a.c.e.b(3, address);
        }

        @Override
        public void writeFields(com.a.a.c.e output) throws IOException {
            output.a(1, com.a.a.c.b.a(name));
            output.a(2, com.a.a.c.b.a(code));
            output.a(3, address);
        }
    }

    private static final class FrameMessage extends ProtobufMessage {
        private final long a;
        private final String b;
        private final String c;
        private final long d;
        private final int e;

        public FrameMessage(com.a.a.c.a.a.f.a frame) {
            super(3);
            a = frame.a;
            b = frame.b;
            c = frame.c;
            d = frame.d;
            e = frame.e;
        }

        @Override
        public int fieldsSize() {
            // Field 5 is an int, so its size term uses a different method from the long fields.
            // That term must stay paired with the int write of field 5.
            return com.a.a.c.e.b(1, a) + com.a.a.c.e.b(2, com.a.a.c.b.a(b)) + com.a.a.c.e.b(3, com.a.a.c.b.a(c))
                    + com.a.a.c.e.b(4, d) + com.a.a.c.e.d(5, e);
        }

        @Override
        public void writeFields(com.a.a.c.e output) throws IOException {
            output.a(1, a);
            output.a(2, com.a.a.c.b.a(b));
            output.a(3, com.a.a.c.b.a(c));
            output.a(4, d);
            output.a(5, e);
        }
    }

    private static final class ThreadMessage extends ProtobufMessage {
        private final String name;
        private final int b;

        public ThreadMessage(com.a.a.c.a.a.f thread, RepeatedMessage frames) {
            // The frames are passed as children, so they are written after the name and field 2.
            super(1, frames);
            name = thread.a;
            b = thread.b;
        }

        @Override
        public int fieldsSize() {
            // The name is counted only when hasName() is true, mirroring the write below.
            // Otherwise the length prefix would disagree with the bytes written.
            return (hasName() ? com.a.a.c.e.b(1, com.a.a.c.b.a(name)) : 0) + com.a.a.c.e.d(2, b);
        }

        @Override
        public void writeFields(com.a.a.c.e output) throws IOException {
            if (hasName()) {
                output.a(1, com.a.a.c.b.a(name));
            }
            output.a(2, b);
        }

        // The name field is written only when it is not empty.
        private boolean hasName() {
            return name != null && name.length() > 0;
        }
    }

    private static final class CrashDataMessage extends ProtobufMessage {
        public CrashDataMessage(SignalMessage signal, RepeatedMessage threads, RepeatedMessage binaryImages) {
            // The child order sets the write order: threads, then signal, then images. With no own
            // fields, the payload is just the sum of the three child sizes.
            super(1, threads, signal, binaryImages);
        }
    }

    private static final class ErrorInfoMessage extends ProtobufMessage {
        public ErrorInfoMessage(CrashDataMessage crashData, RepeatedMessage keyValues) {
            // Crash data is written before the key-value items, and the error info has no fields
            // of its own.
            super(3, crashData, keyValues);
        }
    }

    private static final class LogMessage extends ProtobufMessage {
        com.a.a.c.b logBytes;

        public LogMessage(com.a.a.c.b logBytes) {
            super(6);
            this.logBytes = logBytes;
        }

        @Override
        public int fieldsSize() {
            // The whole log is a single field 1 inside a message with tag 6.
            return com.a.a.c.e.b(1, logBytes);
        }

        @Override
        public void writeFields(com.a.a.c.e output) throws IOException {
            output.a(1, logBytes);
        }
    }

    private static final class DeviceInfoMessage extends ProtobufMessage {
        private final float batteryLevel;
        private final int orientation;
        private final boolean charging;
        private final int diskUsed;
        private final long ramUsed;
        private final long totalRam;

        public DeviceInfoMessage(float batteryLevel, int orientation, boolean charging, int diskUsed, long ramUsed, long totalRam) {
            super(5);
            this.batteryLevel = batteryLevel;
            this.orientation = orientation;
            this.charging = charging;
            this.diskUsed = diskUsed;
            this.ramUsed = ramUsed;
            this.totalRam = totalRam;
        }

        @Override
        public int fieldsSize() {
            // Each size term must change together with its write overload below. For example,
            // field 2 is sized with f and written with c.
            return com.a.a.c.e.b(1, batteryLevel) + com.a.a.c.e.f(2, orientation) + com.a.a.c.e.b(3, charging) + com.a.a.c.e.d(4, diskUsed)
                    + com.a.a.c.e.b(5, ramUsed) + com.a.a.c.e.b(6, totalRam);
        }

        @Override
        public void writeFields(com.a.a.c.e output) throws IOException {
            output.a(1, batteryLevel);
            output.c(2, orientation);
            output.a(3, charging);
            output.a(4, diskUsed);
            output.a(5, ramUsed);
            output.a(6, totalRam);
        }
    }

    private static final class EventMessage extends ProtobufMessage {
        private final long timestamp;
        private final String eventType;

        public EventMessage(long timestamp, String eventType, ProtobufMessage... children) {
            // Tag 10. The varargs children are kept as given and written after the timestamp and
            // type.
            super(10, children);
            this.timestamp = timestamp;
            this.eventType = eventType;
        }

        @Override
        public int fieldsSize() {
            return com.a.a.c.e.b(1, timestamp) + com.a.a.c.e.b(2, com.a.a.c.b.a(eventType));
        }

        @Override
        public void writeFields(com.a.a.c.e output) throws IOException {
            output.a(1, timestamp);
            output.a(2, com.a.a.c.b.a(eventType));
        }
    }

    // Writes nothing and takes no space.
    private static final class EmptyMessage extends ProtobufMessage {
        public EmptyMessage() {
            // The tag is never written because write(output) is overridden.
            super(0);
        }

        @Override
        public void write(com.a.a.c.e output) throws IOException {}

        @Override
        public int size() {
            return 0;
        }
    }

    // Writes its items one after another without a header of its own.
    private static final class RepeatedMessage extends ProtobufMessage {
        private final ProtobufMessage[] items;

        public RepeatedMessage(ProtobufMessage... items) {
            super(0);
            this.items = items;
        }

        @Override
        public void write(com.a.a.c.e output) throws IOException {
            // Items are written back to back. The RepeatedMessage's own tag 0 is never written.
            for (ProtobufMessage item : items) {
                item.write(output);
            }
        }

        @Override
        public int size() {
            // The sum of the item sizes, with no tag or length added. Example: items of size 7 and
            // 9 give 16.
            int size = 0;
            for (ProtobufMessage item : items) {
                size += item.size();
            }
            return size;
        }
    }

    // A length-delimited message: tag, payload size, own fields, then the child messages.
    private abstract static class ProtobufMessage {
        private final int tag;
        private final ProtobufMessage[] children;

        public ProtobufMessage(int tag, ProtobufMessage... children) {
            this.tag = tag;
            // A null children array becomes the empty one, so the loops in payloadSize() and
            // write() run zero times.
            this.children = children == null ? EMPTY_CHILDREN : children;
        }

        public int size() {
            int payloadSize = payloadSize();
            // Total bytes this message takes inside its parent: the payload, plus the encoded
            // length prefix, plus the tag.
            return payloadSize + com.a.a.c.e.l(payloadSize) + com.a.a.c.e.j(tag);
        }

        public int payloadSize() {
            int payloadSize = fieldsSize();
            // Recursive: each child's size() walks that child's whole subtree. Each nested write()
            // then calls payloadSize() again for its own subtree.
            for (ProtobufMessage child : children) {
                payloadSize += child.size();
            }
            return payloadSize;
        }

        public void write(com.a.a.c.e output) throws IOException {
            output.g(tag, 2);
            // The payload length goes out before the payload. fieldsSize() must equal exactly
            // what writeFields(output) writes, or the reader loses its place.
            output.k(payloadSize());
            writeFields(output);
            for (ProtobufMessage child : children) {
                child.write(output);
            }
        }

        public int fieldsSize() {
            return 0;
        }

        public void writeFields(com.a.a.c.e output) throws IOException {}
    }
}
