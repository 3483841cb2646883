// Stand-in for the crash-report library's native log data (not served).
package com.a.a.c;

public class u {
    private b bytes;

    public u(b bytes) {
        this.bytes = bytes;
    }

    /** The log bytes, or null if there are none. */
    public b a() {
        return bytes;
    }

    /** Releases the log bytes. */
    public void b() {
        bytes = null;
    }
}
