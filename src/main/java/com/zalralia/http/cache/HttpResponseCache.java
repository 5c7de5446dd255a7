package com.zalralia.http.cache;

import android.content.Context;

import com.zalralia.http.CacheFileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Response bodies kept as files under the cache dir, one per url, valid while younger than the
 * max age a reader asks for.
 */
public final class HttpResponseCache {
    private static volatile HttpResponseCache instance;
    private final File dir;
    public int hitCount;

    private HttpResponseCache( File dir ) {
        this.dir = dir;
    }

    public static synchronized void init( Context context ) {
        File dir = new File(context.getCacheDir(), "http");
        if (dir.isDirectory() || dir.mkdirs()) {
            instance = new HttpResponseCache(dir);
        }
    }

    /**
     * Null before init.
     */
    public static HttpResponseCache getInstance() {
        return instance;
    }

    /**
     * Null when the url has no copy or its copy is older than maxAgeSeconds.
     */
    public CacheReader openReader( String url, int maxAgeSeconds ) {
        File file = fileFor(url);
        if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > maxAgeSeconds * 1000L) {
            return null;
        }
        try {
            return new CacheReader(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Null when maxAgeSeconds keeps nothing. The copy replaces the old one when the writer closes.
     */
    public CacheWriter openWriter( String url, int maxAgeSeconds ) {
        if (maxAgeSeconds <= 0) {
            return null;
        }
        try {
            return new CacheWriter(fileFor(url));
        } catch (IOException e) {
            return null;
        }
    }

    public void remove( String url ) {
        fileFor(url).delete();
    }

    public static void closeQuietly( Closeable closeable ) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File fileFor( String url ) {
        return new File(dir, CacheFileUtil.getCacheFileName(url));
    }
}
