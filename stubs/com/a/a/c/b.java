// Stand-in for the crash-report library's byte string (not served); it wraps protobuf's
// ByteString.
package com.a.a.c;

import com.google.protobuf.ByteString;

public class b {
    final ByteString bytes;

    private b(ByteString bytes) {
        this.bytes = bytes;
    }

    /** The UTF-8 bytes of the string; a null string throws NullPointerException. */
    public static b a(String text) {
        return new b(ByteString.copyFromUtf8(text));
    }
}
