// Stand-in for the crash-report library's thread record of a crash session (not served).
package com.a.a.c.a.a;

public class f {
    public String a;
    public int b;
    public a[] c;

    /** One stack frame of the thread. */
    public static class a {
        public long a;
        public String b;
        public String c;
        public long d;
        public int e;
    }
}
