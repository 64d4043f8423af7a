/*
 * Starts the example server on a free port and posts a UTF-8 body with a Cookie. It then checks
 * that the answer shows the body and the added X-Example header, and that Cookie is gone both by
 * name and from the header list.
 */
package icu.zhhll.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import icu.zhhll.util.io.StreamUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

class ExampleServerTest {

    @Test
    void servletSeesTheWrappedRequestAndItsAnswerPassesTheFilter() throws Exception {
        Server server = ExampleServer.start(0);
        try {
            // The server was started with port 0, so the bound port is read from the first
            // connector.
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection connection =
                    (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Cookie", "session=secret");
            connection.getOutputStream().write("你好, body".getBytes(UTF_8));

            String answer = StreamUtils.readStream(connection.getInputStream(), "UTF-8");
            // Cut from "headers: " on, so the earlier "Cookie: null" line cannot make the
            // assertFalse fail.
            String names = answer.substring(answer.indexOf("headers: "));
            assertTrue(answer.contains("body: 你好, body\nX-Example: added\nCookie: null\n"), answer);
            assertTrue(names.contains("X-Example"), answer);
            assertFalse(names.contains("Cookie"), answer);
        } finally {
            server.stop();
        }
    }
}
