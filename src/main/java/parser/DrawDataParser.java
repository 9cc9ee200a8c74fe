/*
 * Stateless conversion: format writes each byte as its high nibble then its low nibble, and parse
 * reads the text back two characters at a time.
 */
package parser;

/**
 * The text form in which pen packets cross the Bluetooth service's AIDL interface: two lowercase
 * hex digits per byte. {@link #format(byte[])} writes it and {@link #parse(String)} gives the bytes back.
 */
public class DrawDataParser {

    public String format(byte[] data) {
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0xF masks drop the sign extension, so byte -1 becomes "ff" and byte 10 becomes
            // "0a".
            text.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return text.toString();
    }

    public byte[] parse(String data) {
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps values above 127, so "ff" gives -1; an odd trailing character is
            // ignored, and a pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
