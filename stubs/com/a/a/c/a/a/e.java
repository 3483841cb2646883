// Stand-in for the crash-report library's signal record of a crash session (not served).
package com.a.a.c.a.a;

public class e {
    public String a;
    public String b;
    public long c;

    public e(String name, String code, long address) {
        a = name;
        b = code;
        c = address;
    }
}
