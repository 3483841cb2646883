// Stand-in for the crash-report library's binary image record of a crash session (not served).
package com.a.a.c.a.a;

public class a {
    public long a;
    public long b;
    public String c;
    public String d;
}
