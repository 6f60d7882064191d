package club.zallalix.android.io.manager.http;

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
    private volatile String seen;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seen = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Every request: path segments and query values go out encoded, and a repeated key keeps its first value. */
    @Test
    public void encodesSegmentsAndQueryValues() throws IOException {
        HttpManager.json("http://127.0.0.1:" + server.getAddress().getPort()
                + "/images/a b/лис.png?genres=3,4&query=лис b&genres=9");
        assertEquals("/images/a%20b/%D0%BB%D0%B8%D1%81.png?genres=3%2C4&query=%D0%BB%D0%B8%D1%81%20b", seen);
    }

    /** Every request: a null or empty URL, or one with no host, fails as IOException, the error callers handle. */
    @Test
    public void badUrlIsIOException() {
        for (String url : new String[]{null, "", "/api/v1/genres"}) {
            try {
                HttpManager.json(url);
                fail("no IOException for " + url);
            } catch (IOException expected) {
            }
        }
    }
}
