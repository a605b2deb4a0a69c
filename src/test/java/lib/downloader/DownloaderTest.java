/*
 * Downloads files from an HttpServer on the loopback address and checks the file written, the
 * progress reported, and the error code for a missing path and for a stopped server. Downloader
 * posts its callbacks to the controller bound to the starting thread. QueueController only queues
 * them. runUntil drains that queue on the test thread, and in this way each callback is made to
 * run, and is recorded, on that thread.
 */
package lib.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.thread.AbstractThreadController;

import com.sun.net.httpserver.HttpServer;

import lib.downloader.error.DownloadError;
import lib.downloader.listener.OnDownloadListener;
import lib.downloader.listener.OnProgressListener;
import lib.downloader.request.DownloadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * File downloads from a loopback server: progress and outcome come back on the starting thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * post never runs the runnable. Callbacks wait in posted until the test thread takes them.
     */
    static class QueueController extends AbstractThreadController {
        final LinkedBlockingQueue<Runnable> posted = new LinkedBlockingQueue<Runnable>();

        @Override
        public void post(Runnable r) {
            posted.add(r);
        }
    }

    /**
     * Records which end callback fired, and on which thread, plus the last progress value.
     */
    static class Outcome implements OnDownloadListener, OnProgressListener {
        boolean complete;
        DownloadError error;
        long lastProgress;
        Thread thread;

        @Override
        public void onDownloadComplete() {
            complete = true;
            thread = Thread.currentThread();
        }

        @Override
        public void onDownloadError(DownloadError e) {
            error = e;
            thread = Thread.currentThread();
        }

        @Override
        public void onProgress(long current, long total) {
            lastProgress = current;
        }
    }

    private final byte[] body = new byte[20000];
    private HttpServer server;
    private QueueController controller;
    private File dir;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // Byte i is (byte) i, so the pattern repeats every 256 bytes and a shifted or
            // reordered copy fails assertArrayEquals.
            body[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port. url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/landscape.zip");
            // Only /landscape.zip exists. For other paths a response length of -1 sends the 404
            // with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        controller = new QueueController();
        // Binds the controller to the test thread, the thread the outcome callbacks are expected
        // on.
        controller.setThread(Thread.currentThread());
        dir = Files.createTempDirectory("downloads").toFile();
    }

    @After
    public void tearDown() {
        server.stop(0);
        controller.destroy();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void runUntil(Outcome outcome) throws InterruptedException {
        // Runs queued callbacks on the test thread until completion or an error is recorded. Each
        // wait is capped at 10 s, and an empty queue fails the test.
        while (!outcome.complete && outcome.error == null) {
            Runnable r = controller.posted.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer from the download", r);
            r.run();
        }
    }

    @Test
    public void fileIsWrittenAndCompletionToldOnStartingThread() throws Exception {
        Outcome outcome = new Outcome();
        DownloadRequest request = Downloader.download(url("/landscape.zip"), dir.getPath(), "a.zip").setHeader("manual", "true").build();
        request.setOnProgressListener(outcome);
        request.start(outcome);
        runUntil(outcome);

        assertTrue(outcome.complete);
        assertEquals(Thread.currentThread(), outcome.thread);
        // The last progress must equal the full 20000-byte length, not a partial count.
        assertEquals(body.length, outcome.lastProgress);
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "a.zip").toPath()));
    }

    @Test
    public void missingFileIsAServerErrorWithItsResponse() throws Exception {
        Outcome outcome = new Outcome();
        DownloadRequest request = Downloader.download(url("/nothing.zip"), dir.getPath(), "b.zip").build();
        request.start(outcome);
        runUntil(outcome);

        assertFalse(outcome.complete);
        assertEquals(DownloadError.SERVER_ERROR, outcome.error.getCode());
        assertEquals(404, outcome.error.getResponse().code());
        // The error carries the server's response; the test closes it when done.
        outcome.error.getResponse().close();
    }

    @Test
    public void unreachableServerIsAConnectionError() throws Exception {
        Outcome outcome = new Outcome();
        // The url, with its port, is taken while the server runs. The server is then stopped, so
        // nothing listens on that port.
        String deadUrl = url("/landscape.zip");
        server.stop(0);
        Downloader.download(deadUrl, dir.getPath(), "c.zip").build().start(outcome);
        runUntil(outcome);

        assertEquals(DownloadError.CONNECTION_ERROR, outcome.error.getCode());
    }
}
