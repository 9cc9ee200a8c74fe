package com.melnoto.svg.datatypes;

// a generic converter interface that converts between different types that are used within a svg document model
public interface TypeConverter {

    /**
     * Both converters in this package accept only String here.
     */
    public boolean canConvertFrom(Class type);

    public boolean canConvertTo(Class type);

    public Object convertFrom(Object value);

    public Object convertTo(Object value, Class type);
}
