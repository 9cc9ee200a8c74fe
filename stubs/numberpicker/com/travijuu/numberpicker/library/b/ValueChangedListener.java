// Stand-in for the number picker library (not served): listener of value changes.
package com.travijuu.numberpicker.library.b;

import com.travijuu.numberpicker.library.a.a_2;

public interface b_2 {
    void valueChanged(int value, a_2 action);
}
