/*
 * Uses HttpHelper against the shared test server and a throwaway local server to check how
 * response bodies are read. A gzip-encoded body comes back as plain JSON text, and a JSON error
 * body gives its message while any other body becomes the message as it stands. A response with no
 * body yields empty text.
 */
package edu.mit.timtickets.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.mit.timtickets.AppTestBase;
import edu.mit.timtickets.core.domain.api.ApiResponseBase;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;
import edu.mit.timtickets.core.domain.api.HttpHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Reading bodies and error messages of the API.
 */
public class HttpHelperTest extends AppTestBase {
    /**
     * Connections come from this helper, given a URL and a method.
     */
    private final HttpHelper http = new HttpHelper(RuntimeEnvironment.getApplication());

    @Test
    public void gzipBodyIsUnzipped() throws Exception {
        HttpURLConnection conn = http.getHttpConnection(server.getBaseUrl() + "/visitor-v1/texts", "GET");
        conn.setRequestProperty("Authorization", "tok-ada");
        String body = http.getResponseText(conn);
        assertEquals("gzip", conn.getHeaderField("Content-Encoding"));
        // A body starting with a JSON array shows it was decompressed, and the body itself is the
        // failure message.
        assertTrue(body, body.startsWith("[{\"id\":\""));
    }

    @Test
    public void errorMessageComesFromTheJsonBodyOrIsTheRawBody() throws Exception {
        HttpURLConnection conn = http.getHttpConnection(server.getBaseUrl() + "/visitor-v1/otp/create", "POST");
        http.outputString(conn, "{\"contactNumber\":\"+10000000000\"}");
        ApiResponseBase response = new ApiResponseBase();
        // setErrorResponse works from the code and raw body set here, so both must be filled
        // first.
        response.setHttpCode(conn.getResponseCode());
        response.setBodyRaw(http.getResponseText(conn));
        http.setErrorResponse(response);
        assertEquals(404, response.getHttpCode());
        assertEquals(ApiResponseStatus.ERROR, response.getStatus());
        assertEquals("Mobile number not registered", response.getErrorMessage());

        ApiResponseBase gateway = new ApiResponseBase();
        // With no code set and a body that is not JSON, the raw body itself becomes the error
        // message.
        gateway.setBodyRaw("<html>Bad gateway</html>");
        http.setErrorResponse(gateway);
        assertEquals("<html>Bad gateway</html>", gateway.getErrorMessage());
    }

    @Test
    public void errorWithoutABodyGivesEmptyText() throws Exception {
        // Port 0 on loopback lets the system choose a free port, which is read back below.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            // A length of -1 sends the 503 with no body at all, which getResponseText must turn
            // into an empty string.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        gateway.start();
        try {
            HttpURLConnection conn = http.getHttpConnection("http://127.0.0.1:" + gateway.getAddress().getPort() + "/texts", "GET");
            assertEquals(503, conn.getResponseCode());
            assertEquals("", http.getResponseText(conn));
        } finally {
            gateway.stop(0);
        }
    }
}
