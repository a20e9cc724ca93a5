/*
 * Names two text encodings and holds a three-byte marker array.
 */
package com.rb.util.core;

public interface IEncoding {

    String STRING_ENCODING = "UTF-8";
    String ISO_8859_1_ENCODING = "8859_1";
    byte[] UTF8_BYTES = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

}
