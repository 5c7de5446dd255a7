/*
 * Tests that TaskManager runs HTTP request tasks and file download tasks against a local
 * HttpServer and reports each outcome to the task's listener. Before each test, start() opens the
 * server and initialises the TaskManager singleton. Each test then builds a Text task or a
 * FileDownloadTask, and run() attaches a listener, executes the task and polls through
 * ExampleHost.await until a callback has fired. The shared hits counter counts the requests the
 * root handler answered, which lets the cache test tell a network fetch from a cache hit.
 */
package com.zalralia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.welledex.stubs.ExampleHost;
import com.zalralia.http.cache.HttpResponseCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so this counter starts at 0 in every test;
     * the cache test's counts rely on that.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String base;

    /** Answers a path with itself; /echo with the (gunzipped) body, /missing 404, /teapot 418. */
    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            // The POST case sends a plain body with this header set, so it can only pass if the
            // task gzips the body itself; otherwise GZIPInputStream would throw on the plain
            // bytes.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            // Every path except /echo answers with its own path, so /hello gives "/hello" and
            // /file gives the 5 bytes "/file".
            byte[] body = path.equals("/echo") ? in.readAllBytes() : path.getBytes();
            int status = path.equals("/missing") ? 404 : path.equals("/teapot") ? 418 : 200;
            // A length of -1 tells HttpServer to send no body, so the 404 and 418 answers are
            // empty.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        TaskManager.getInstance().init(app);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** A request task that keeps the body; it accepts it while accept holds. */
    static class Text extends HttpRequestTask {
        volatile String body;
        /**
         * Setting this to false makes validateResponse reject a response that arrived normally;
         * the refused case expects resultCode 4 from that.
         */
        boolean accept = true;
        int maxAge;

        Text(Context context, String url) {
            super(context);
            setUrl(url);
        }

        @Override
        protected boolean validateResponse(String response) {
            // The body is stored before the verdict is returned, so even a refused response leaves
            // its text here.
            body = response;
            return accept;
        }

        @Override
        public boolean isCacheEnabled() {
            // maxAge defaults to 0, so only tests that set it use the cache; the others always
            // reach the server.
            return maxAge > 0;
        }

        @Override
        public int getCacheMaxAge() {
            return maxAge;
        }
    }

    /** Executes the task through TaskManager; "success" or "error", as its listener heard. */
    private static String run(BaseNetTask task) {
        // The listener may be called on another thread, so the result goes into an AtomicReference
        // that the await loop polls.
        AtomicReference<String> result = new AtomicReference<>();
        HttpResponseListener listener = new HttpResponseListener() {
            @Override
            public void onSuccess(int id, Object data) {
                result.set("success");
            }

            @Override
            public void onError(int id, Object data) {
                result.set("error");
            }
        };
        // Each task class has its own setListener, so run() accepts only these two task types.
        if (task instanceof HttpRequestTask) {
            ((HttpRequestTask) task).setListener(listener);
        } else {
            ((FileDownloadTask) task).setListener(listener);
        }
        TaskManager.getInstance().execute(task);
        // ExampleHost.await idles the main looper while it polls, which lets callbacks posted
        // there run; it fails after 15 s with no result.
        ExampleHost.await("the listener", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void getGzippedPostAndDownloadReachTheirListeners() throws Exception {
        Text get = new Text(app, base + "/hello");
        assertEquals("success", run(get));
        assertEquals("/hello", get.body);

        Text post = new Text(app, base + "/echo");
        post.setMethod(HttpMethod.METHOD_POST);
        post.setBody("name=value".getBytes());
        post.getHeaders().put("Content-Encoding", "gzip");
        assertEquals("success", run(post));
        assertEquals("name=value", post.body);

        File file = new File(app.getCacheDir(), "download.txt");
        // verifyDownload is overridden so that success requires a non-empty file on disk.
        FileDownloadTask download = new FileDownloadTask(app) {
            @Override
            protected boolean verifyDownload() {
                return file.length() > 0;
            }
        };
        download.setUrl(base + "/file");
        download.setFilePath(file.getPath());
        assertEquals("success", run(download));
        assertEquals("/file", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void failuresReachOnErrorWithTheirCodes() {
        // Each pair is a URL and the resultCode the test expects: 1 for an unparsable URL, 3 for a
        // 404 and 0 for the 418 status.
        String[][] cases = {{"not a url", "1"}, {base + "/missing", "3"}, {base + "/teapot", "0"}};
        for (String[] c : cases) {
            Text task = new Text(app, c[0]);
            assertEquals(c[0], "error", run(task));
            assertEquals(c[0], Integer.parseInt(c[1]), ((HttpRequestTask) task).resultCode);
        }
        Text refused = new Text(app, base + "/hello");
        refused.accept = false;
        assertEquals("error", run(refused));
        assertEquals(4, ((HttpRequestTask) refused).resultCode);

        // Here the server returns 200, yet verification refuses the file, so the error can only
        // come from verifyDownload.
        FileDownloadTask unverified = new FileDownloadTask(app) {
            @Override
            protected boolean verifyDownload() {
                return false;
            }
        };
        unverified.setUrl(base + "/file");
        assertEquals("error", run(unverified));
    }

    @Test
    public void aCachedResponseAnswersUntilItExpires() {
        String url = base + "/cached";
        Text first = new Text(app, url);
        first.maxAge = 60;
        // The first fetch goes to the server and should store the response for 60.
        run(first);
        Text second = new Text(app, url);
        second.maxAge = 60;
        assertEquals("success", run(second));
        assertEquals("/cached", second.body);
        // A count of 1 shows that the second task was answered from the cache, not from the
        // server.
        assertEquals(1, hits.get());
        assertEquals(1, HttpResponseCache.getInstance().hitCount);

        // The entry is backdated by 120 s, twice maxAge, so the test expects it to be stale and
        // the third task to go to the server, which makes hits 2.
        new File(new File(app.getCacheDir(), "http"), CacheFileUtil.getCacheFileName(url))
                .setLastModified(System.currentTimeMillis() - 120000);
        Text third = new Text(app, url);
        third.maxAge = 60;
        run(third);
        assertEquals(2, hits.get());
    }

    @Test
    public void aStoppedDownloadLeavesNoCopy() {
        String url = base + "/partial";
        Text stopped = new Text(app, url);
        stopped.maxAge = 60;
        // This is the temporary copy the cache writes beside its final file, named after the URL
        // plus ".tmp".
        File copy = new File(new File(app.getCacheDir(), "http"), CacheFileUtil.getCacheFileName(url) + ".tmp");
        // HttpServer sends a request to the longest matching context, so /partial bypasses the
        // root handler and does not raise hits.
        server.createContext("/partial", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("first ".getBytes());
            exchange.getResponseBody().flush();
            long end = System.currentTimeMillis() + 15000;
            // The handler spins until the task has written into the temporary copy, for at most 15
            // s, so that stop() lands in the middle of writing.
            while (copy.length() == 0 && System.currentTimeMillis() < end) {
                Thread.onSpinWait();
            }
            // The task is stopped after the first part has been cached, and the server still
            // finishes the body.
            stopped.stop();
            exchange.getResponseBody().write("second".getBytes());
            exchange.close();
        });
        TaskManager.getInstance().execute(stopped);
        ExampleHost.await("the stop", () -> stopped.getState() == TaskState.FINISHED);
        Text next = new Text(app, url);
        next.maxAge = 60;
        assertEquals("success", run(next));
        // A copy holding only "first " would fail this check, so the whole body proves that the
        // stopped write was not kept as an entry.
        assertEquals("first second", next.body);
    }

    @Test
    public void aTaskRunsOnlyOnce() {
        Text task = new Text(app, base + "/once");
        run(task);
        // A task that has already run must be refused with IllegalStateException instead of
        // running again.
        assertThrows(IllegalStateException.class, () -> TaskManager.getInstance().execute(task));
    }
}
