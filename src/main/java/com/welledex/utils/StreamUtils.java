/*
 * Turns bytes into UTF-8 text: readStream reads an InputStream fully into memory, and decodeUtf8
 * decodes a ByteBuffer without moving its position.
 */
package com.welledex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public final class StreamUtils {

    /**
     * Returns null for a null stream or any IOException, and an empty string for an empty stream;
     * the stream is not closed here.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream sb = null;
        String result = null;
        try {
            if (is != null) {
                sb = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int readSize;
                while ((readSize = is.read(buf)) != -1) {
                    // Bytes are decoded only at the end, so a character split across reads stays whole.
                    sb.write(buf, 0, readSize);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Setting the buffer to null makes the finally block skip conversion, so data read
            // before the error is discarded.
            sb = null;
        } finally {
            if (sb != null) {
                result = new String(sb.toByteArray(), Charset.forName("UTF-8"));
            }
        }
        return result;
    }

    public static String decodeUtf8(ByteBuffer bb) {
        CharBuffer cb = null;
        String result = null;
        try {
            CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
            // Malformed input makes the decoder throw, so the method then returns an empty string
            // instead of text.
            cb = decoder.decode(bb.asReadOnlyBuffer());
            result = cb.toString();
            ((Buffer) cb).clear();
        } catch(Exception e) {
        	e.printStackTrace();
            result = "";
            if (cb != null) {
                ((Buffer) cb).clear();
            }
        }finally {
            if (cb != null) {
                ((Buffer) cb).clear();
            }
        }
        return result;
    }

}
