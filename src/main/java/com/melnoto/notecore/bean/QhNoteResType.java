/*
 * Enumerates resource kinds with integer codes 0 to 2; valueOf(int) maps any unknown code to
 * Image.
 */
package com.melnoto.notecore.bean;

public enum QhNoteResType {
	Image(0), Audio(1), Other(2);

	public static QhNoteResType valueOf(int value) {
		switch (value) {
		case 0:
			return Image;
		case 1:
			return Audio;
		case 2:
			return Other;
		}
		return Image;
	}

	QhNoteResType(int i) {
		this.value = i;
	}

	private int value = 0;

	public int value() {
		return this.value;
	}
}
