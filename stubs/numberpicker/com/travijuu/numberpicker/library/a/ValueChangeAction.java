// Stand-in for the number picker library (not served): how a value change came about.
package com.travijuu.numberpicker.library.a;

public enum ValueChangeAction {
    INCREMENT, DECREMENT, MANUAL
}
