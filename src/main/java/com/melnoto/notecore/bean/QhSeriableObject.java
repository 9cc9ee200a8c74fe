/*
 * Base type for objects that serialize themselves into a byte array.
 */
package com.melnoto.notecore.bean;

import java.io.Serializable;

public abstract class QhSeriableObject implements Serializable
{
	public abstract byte[] ToBytes();
}
