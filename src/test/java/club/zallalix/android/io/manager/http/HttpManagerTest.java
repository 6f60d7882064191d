/*
 * Runs HttpManager and MangaHttpLoader against a local HttpServer. The server records the raw path
 * and query of the latest request and answers 200 with whatever body the test has set. The tests
 * check how URLs are encoded, that bad URLs become IOException, and that JSON envelopes are either
 * parsed or rejected as IOException.
 */
package club.zallalix.android.io.manager.http;

import club.zallalix.android.io.model.gson.GsonGenresList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread. volatile makes the
     * handler's writes visible once the request call returns.
     */
    private volatile String seen;
    private volatile String body = "";

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which each test reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Raw path and raw query, not decoded, so the assertion sees the percent-encoding
                // exactly as it was sent.
                seen = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
                byte[] bytes = body.getBytes("UTF-8");
                // For an empty body, length -1 tells HttpServer there is no body; 0 would mean a
                // chunked body of unknown length.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Every request: path segments and query values go out encoded, and a repeated key keeps its first value. */
    @Test
    public void encodesSegmentsAndQueryValues() throws IOException {
        HttpManager.json("http://127.0.0.1:" + server.getAddress().getPort()
                + "/images/a b/лис.png?genres=3,4&query=лис b&genres=9");
        // Spaces become %20, each Cyrillic letter becomes its UTF-8 bytes percent-encoded, and the
        // comma becomes %2C. The second genres=9 is dropped, so only genres=3%2C4 is sent.
        assertEquals("/images/a%20b/%D0%BB%D0%B8%D1%81.png?genres=3%2C4&query=%D0%BB%D0%B8%D1%81%20b", seen);
    }

    /** Every request: a null or empty URL, or one with no host, fails as IOException, the error callers handle. */
    @Test
    public void badUrlIsIOException() {
        // The three cases are null, an empty string, and a bare path with no scheme or host.
        for (String url : new String[]{null, "", "/api/v1/genres"}) {
            try {
                HttpManager.json(url);
                fail("no IOException for " + url);
            } catch (IOException expected) {
            }
        }
    }

    /** API answers: a good envelope is read; malformed JSON, an empty body or a missing meta become IOException. */
    @Test
    public void badBodiesAreIOException() throws IOException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/genres";
        // A valid envelope has a meta status of 200 and a content list; the first genre's name
        // must come back intact.
        body = "{\"meta\": {\"status\": {\"code\": 200}}, \"content\": [{\"id\": 3, \"name\": \"фэнтези\"}]}";
        assertEquals("фэнтези", MangaHttpLoader.request(url, GsonGenresList.class).getContent().get(0).getName());

        // The bad bodies are truncated JSON, an HTML page, an empty body, and an envelope with
        // content but no meta.
        for (String bad : new String[]{"{\"meta\": {\"status\"", "<html>Bad Gateway</html>", "", "{\"content\": []}"}) {
            body = bad;
            try {
                MangaHttpLoader.request(url, GsonGenresList.class);
                fail("no IOException for " + bad);
            } catch (IOException expected) {
            }
        }
    }
}
