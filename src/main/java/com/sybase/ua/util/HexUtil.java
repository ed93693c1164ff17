package com.sybase.ua.util;

/**
 * Various utility methods for converting bytes to hex strings and
 * vice versa.
 *
 */

public class HexUtil {
    
    /**
     * Create a byte array from the Hex string.  Null string yields 
     * a null byte array.  An optional leading "0x" is skipped.
     * @param hexstr containing hex value.
     * 
     * @return byte array holding the values.
     */
    public final static byte[] toBytes(String hexstr) {
        if (hexstr == null)
            return null;
        
        // Only the lower-case "0x" prefix is stripped, so "0X" is not.
        if (hexstr.startsWith("0x"))
            hexstr = hexstr.substring(2);
    
        char[] hexchars = hexstr.toCharArray();
        
        // Two hex characters make one byte, so the string must hold an even number of digits after
        // the prefix.
        byte[] bytes = new byte[hexchars.length / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = 0;
        
        StringBuffer buffer = new StringBuffer("00");
        for (int idx = 0, j = 0; idx < hexchars.length; idx += 2) {
            buffer.setCharAt(0, hexchars[idx]);
            buffer.setCharAt(1, hexchars[idx + 1]);
            // For example, "ff" parses to 255 and the cast gives -1. A non-hex character throws
            // NumberFormatException.
            bytes[j++] = (byte)Integer.parseInt(buffer.toString(), 16);
        }
    
        return bytes;
    }
    
    /**
     * Return the specified byte as a string representation of its
     * corresponding hex value.
     * 
     * @param b byte value to be returned as a string.
     */
    public static final String toHex(byte b) {
        StringBuffer sb = new StringBuffer(2);
        toHex(b, sb);
        return sb.toString();
    }
        
    /**
     * Add the specified byte as a string representation of its
     * corresponding hex value onto the end of the specified StringBuffer.
     * 
     * @param b byte value to be converted to a hex string and concatenated onto
     *             the specified buffer.
     * @param sb string buffer on which the hex characters are appended.
     */
    public static final void toHex(byte b, StringBuffer sb)
    { 
        // Shifting sign-extends a negative byte, and the 0xf mask keeps only the nibble. For
        // example, (byte)0xA5 gives "a5".
        sb.append(toNibble((char)((b >> 4) & 0xf)))
          .append(toNibble((char)  (b & 0xf))); 
    }
    
    /**
     * Return an upper-case hex string representation of the specified bytes.
     * 
     * @param bytes to be converted to its hex string.
     * 
     * @return string with hex values.
     */
    public static final String toHex(byte[] bytes) {
        if (null == bytes)
            return null;
        
        StringBuffer hex = new StringBuffer(bytes.length * 2);    
        for (byte b : bytes)
        {
            toHex(b, hex);
        }
        
        // Only this array form upper-cases its output. The single-byte forms return lower case.
        return hex.toString().toUpperCase();
    }
        
    /**
     * Return a character nibble suitable for use in a hex string.
     * 
     * @param c value in range 0 to 15.
     * @return character representing <code>c</code> in hex.
     */
    private static final char toNibble(char c)
    {
        // 0 to 9 map to '0' to '9', and 10 to 15 map to 'a' to 'f'.
        return (char)(c > 9? c - 10 + 'a': c + '0');
    }
}
