// Stand-in for the crash-report library's key/value record of a crash session (not served).
package com.a.a.c.a.a;

public class b {
    public String a;
    public String b;

    public b(String key, String value) {
        a = key;
        b = value;
    }
}
