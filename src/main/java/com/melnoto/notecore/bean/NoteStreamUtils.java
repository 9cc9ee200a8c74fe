/*
 * Pairs readers that pull fields from an InputStream with writers that append them to a
 * ByteArrayOutputStream; a stream must be read with the same sequence of calls that wrote it,
 * since nothing marks where one field ends. Every reader goes through readBytes, so a truncated
 * stream surfaces as EOFException, while the writers throw nothing because
 * ByteArrayOutputStream.write does not.
 */
package com.melnoto.notecore.bean;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Binary fields of the note file entries (meta, resources, pages) and of stored column blobs.
 * Ints are 4 bytes big-endian, a boolean is one byte, and a string is its UTF-8 byte length as an
 * int followed by the bytes, with -1 for null, so a page's SVG may pass 64 KB.
 */
public final class NoteStreamUtils {

    private NoteStreamUtils() {
    }

    public static boolean matches(byte[] x, byte[] y) {
        // Arrays.equals treats two nulls as equal and a null against an array as different.
        return Arrays.equals(x, y);
    }

    /**
     * Reads exactly n bytes; an early end of stream throws EOFException.
     */
    public static byte[] readBytes(InputStream stream, int n) throws IOException {
        byte[] data = new byte[n];
        int read = 0;
        while (read < n) {
            // read may return fewer bytes than asked, so the loop keeps filling from the offset
            // reached.
            int count = stream.read(data, read, n - read);
            if (count < 0) {
                throw new EOFException("end of stream after " + read + " of " + n + " bytes");
            }
            read += count;
        }
        return data;
    }

    public static int readInt(InputStream stream) throws IOException {
        byte[] b = readBytes(stream, 4);
        // Masking with 0xFF undoes the sign of Java's bytes, so FF FF FF FE reads as -2.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    /**
     * Colours are stored as plain ints.
     */
    public static int readColor(InputStream stream) throws IOException {
        return readInt(stream);
    }

    public static boolean readBoolean(InputStream stream) throws IOException {
        return readBytes(stream, 1)[0] != 0;
    }

    public static String readString(InputStream stream) throws IOException {
        int length = readInt(stream);
        // Any negative length reads as null, not only -1; a length of 0 reads an empty string.
        return length < 0 ? null : new String(readBytes(stream, length), StandardCharsets.UTF_8);
    }

    /**
     * Writes the bytes with no length prefix; null writes nothing.
     */
    public static void writeBytes(ByteArrayOutputStream stream, byte[] data) {
        if (data != null) {
            stream.write(data, 0, data.length);
        }
    }

    public static void writeInt(ByteArrayOutputStream stream, int value) {
        // Unsigned shifts and the byte casts keep one octet each, so -1 is written as FF FF FF FF
        // and 258 as 00 00 01 02.
        writeBytes(stream, new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public static void writeBoolean(ByteArrayOutputStream stream, boolean value) {
        stream.write(value ? 1 : 0);
    }

    public static void writeString(ByteArrayOutputStream stream, String value) {
        if (value == null) {
            writeInt(stream, -1);
        } else {
            // The prefix counts UTF-8 bytes, not characters: "中" writes a length of 3.
            byte[] data = value.getBytes(StandardCharsets.UTF_8);
            writeInt(stream, data.length);
            writeBytes(stream, data);
        }
    }
}
