// Stand-in for the number picker library (not served): how a value change came about.
package com.travijuu.numberpicker.library.a;

public enum a_2 {
    INCREMENT, DECREMENT, MANUAL
}
