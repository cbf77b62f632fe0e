package com.ixdatix.culturebd.components;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest used to sign the web service requests (WSManager.getRequest). The server computes the
 * same value: SHA-1 over the UTF-8 bytes of the text, written as lower-case hexadecimal.
 */
public class Crypto {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes of text, always 40 characters. For example "abc"
     * gives "a9993e364706816aba3e25717850c26c9cd0d89d".
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        return toHex(digest);
    }

    private static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            out[i * 2] = HEX_DIGITS[v >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(out);
    }
}
