/*
 * Streams one response body into "<target>.tmp", and only close renames that file onto the target,
 * so the target never holds a partly written body. The constructor opens the temporary file, write
 * appends to it, and close must run to keep the copy.
 */
package com.zalralia.http.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one response body to a temporary file that takes the url's place on close.
 */
public final class CacheWriter implements Closeable {
    private final File target;
    private final File temp;
    private final FileOutputStream out;

    CacheWriter( File target ) throws IOException {
        this.target = target;
        this.temp = new File(target.getPath() + ".tmp");
        // Opening truncates any .tmp left by an earlier writer for the same url.
        this.out = new FileOutputStream(temp);
    }

    public void write( byte[] buffer, int length ) throws IOException {
        out.write(buffer, 0, length);
    }

    @Override
    public void close() throws IOException {
        out.close();
        // If the rename fails, the temporary file is deleted and the error surfaces. Any previous
        // copy at the target stays as it was.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot keep " + target);
        }
    }
}
