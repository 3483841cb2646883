// Stand-in for the crash-report library's device record of a crash session (not served).
package com.a.a.c.a.a;

public class c {
    public int a;
    public long b;
    public long c;
    public long d;
    public long e;
    public int f;
    public int g;
    public boolean h;
}
