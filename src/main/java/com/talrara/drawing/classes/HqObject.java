/*
 * An empty abstract base whose only role is to make its subclasses Serializable.
 */
package com.talrara.drawing.classes;

import java.io.Serializable;

public abstract class HqObject implements Serializable {
}
