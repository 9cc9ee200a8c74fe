// Stand-in for the number picker library (not served): listener of value changes.
package com.travijuu.numberpicker.library.b;

import com.travijuu.numberpicker.library.a.ValueChangeAction;

public interface ValueChangedListener {
    void valueChanged(int value, ValueChangeAction action);
}
