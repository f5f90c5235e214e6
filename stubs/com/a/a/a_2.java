// Stand-in for the crash-reporting kit handed to a.a.a.a.c.a: a kit that does nothing.
package com.a.a;

public class a_2 {

    public a_2() {
    }

    @Override
    public String toString() {
        return "a_2";
    }
}
