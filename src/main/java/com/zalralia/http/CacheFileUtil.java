package com.zalralia.http;

import android.content.Context;

import com.welledex.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Names and reads the saved copies of responses.
 */
public final class CacheFileUtil {

    /**
     * The MD5 of the url in hex, safe as a file name.
     */
    public static String getCacheFileName( String url ) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(url).hashCode());
        }
    }

    static boolean isFileExist( String path ) {
        return path != null && new File(path).isFile();
    }

    /**
     * The text of a file in getFilesDir(), or null.
     */
    static String readFile( Context context, String name ) {
        try {
            return readAndClose(new FileInputStream(new File(context.getFilesDir(), name)));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of an asset, or null.
     */
    static String readAsset( Context context, String name ) {
        try {
            return readAndClose(context.getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    private static String readAndClose( InputStream in ) throws IOException {
        try {
            return StreamUtils.readStream(in);
        } finally {
            in.close();
        }
    }
}
