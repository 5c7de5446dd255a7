package com.zalralia.http.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads one cached response body.
 */
public final class CacheReader implements Closeable {
    private final FileInputStream in;

    CacheReader( File file ) throws IOException {
        in = new FileInputStream(file);
    }

    /**
     * The count of bytes read; 0 or less at the end.
     */
    public int read( byte[] buffer ) throws IOException {
        return in.read(buffer);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
