// Stand-in for the crash-report library's crash session record (not served).
package com.a.a.c.a.a;

public class d {
    /** Timestamp. */
    public long a;
    public e b;
    public f[] c;
    public a[] d;
    public b[] e;
    public c f;
}
