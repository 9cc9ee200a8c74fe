/*
 * Enumerates drawing input kinds with fixed integer codes; valueOf(int) maps 0, 1 and 2 back and
 * returns TouchPen for any other code.
 */
package com.melnoto.notecore.bean;

public enum QhDrawType {
	TouchPen(0), BlueToothPen(1), Eraser(2);

	public static QhDrawType valueOf(int value) {
		switch (value) {
		case 0:
			return TouchPen;
		case 1:
			return BlueToothPen;
		case 2:
			return Eraser;
		}
		return TouchPen;
	}

	QhDrawType(int i) {
		this.value = i;
	}

	private int value = 0;

	public int value() {
		return this.value;
	}
}
