/*
 * Tests HttpConnector against a JDK HttpServer on a free local port. /page records the User-Agent
 * and Referer headers and serves HTML, /missing answers 404 and /data serves JSON. The server
 * starts before each test and stops after it. One test checks that setUrl replaces the URL given
 * to connect, and that the headers are sent and the page is parsed. The other checks that an error
 * status and a non-HTML type raise their own exceptions.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpConnectorTest {

    private HttpServer server;
    private String base;
    private String userAgent;
    private String referrer;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", ex -> {
            // Set on the server's handler thread and read by the test after get() returns.
            userAgent = ex.getRequestHeaders().getFirst("User-Agent");
            referrer = ex.getRequestHeaders().getFirst("Referer");
            reply(ex, 200, "text/html", "<html><body><span class=\"v\">2.4.1</span></body></html>");
        });
        server.createContext("/missing", ex -> reply(ex, 404, "text/html", "gone"));
        server.createContext("/data", ex -> reply(ex, 200, "application/json", "{}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is the UTF-8 byte count, not the character count.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void getReturnsParsedPageAndSendsHeaders() throws IOException {
        // The request starts at /missing, so a 404 here would mean setUrl did not replace the URL.
        String version = HttpConnector.connect(base + "/missing").setUrl(base + "/page")
                .setTimeout(5000).setUserAgent("TestAgent/1").setReferrer("http://localhost/")
                .get().select("span.v").first().ownText();

        assertEquals("2.4.1", version);
        assertEquals("TestAgent/1", userAgent);
        assertEquals("http://localhost/", referrer);
    }

    @Test
    public void errorStatusAndNonHtmlBecomeOwnExceptions() throws IOException {
        try {
            HttpConnector.connect(base + "/missing").get();
            fail();
        } catch (HttpStatusException e) {
            assertEquals(404, e.statusCode);
            // The exception keeps the requested URL as well as the status code.
            assertEquals(base + "/missing", e.url);
        }
        try {
            HttpConnector.connect(base + "/data").get();
            fail();
        } catch (UnsupportedMimeTypeException e) {
            // The JSON body is rejected by its Content-Type alone.
            assertEquals("application/json", e.mimeType);
        }
    }
}
