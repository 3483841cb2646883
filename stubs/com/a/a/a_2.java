// Stand-in for the crash-reporting kit handed to the crash service at start-up (not served).
package com.a.a;

public class a_2 {
    @Override
    public String toString() {
        return "crash reporting kit";
    }
}
