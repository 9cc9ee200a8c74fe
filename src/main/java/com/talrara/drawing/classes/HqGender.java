/*
 * The constructor drops its int, so ordinal() alone gives 0, 1 or 2.
 */
package com.talrara.drawing.classes;

public enum  HqGender {
    女(0),
    男(1),
    保密(2);

    HqGender(int value) {
    }
}
