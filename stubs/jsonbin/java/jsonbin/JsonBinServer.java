/*
 * Stand-in for the hosted JSON store that the launch screen reads its config from, which can't be
 * reached here: a small HTTP server on the JDK.
 *
 *   java stubs/jsonbin/java/jsonbin/JsonBinServer.java <port> <folder of bins> <key>
 *
 * GET /v3/b/{id}/latest answers {"record": <the content of {id}.json>, "metadata": {...}} when the
 * X-Master-Key or X-Access-Key header is the key, 401 when neither is, 404 for an unknown bin.
 */
package jsonbin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JsonBinServer {
    private static final Pattern LATEST = Pattern.compile("/v3/b/([A-Za-z0-9_-]+)/latest");

    private JsonBinServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
        System.out.println("bins of " + args[1] + " on port " + server.getAddress().getPort());
    }

    /** Serves the bins of the folder on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path bins, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v3/b/", exchange -> answer(exchange, bins, key));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path bins, String key) throws IOException {
        Matcher matcher = LATEST.matcher(exchange.getRequestURI().getPath());
        Path bin = matcher.matches() ? bins.resolve(matcher.group(1) + ".json") : null;
        Headers headers = exchange.getRequestHeaders();
        if (!"GET".equals(exchange.getRequestMethod()) || bin == null || !Files.isRegularFile(bin)) {
            send(exchange, 404, "{\"message\":\"Bin not found\"}");
        } else if (!key.equals(headers.getFirst("X-Master-Key")) && !key.equals(headers.getFirst("X-Access-Key"))) {
            send(exchange, 401, "{\"message\":\"X-Master-Key or X-Access-Key is invalid\"}");
        } else {
            String record = new String(Files.readAllBytes(bin), StandardCharsets.UTF_8);
            send(exchange, 200, "{\"record\":" + record + ",\"metadata\":{\"id\":\"" + matcher.group(1)
                    + "\",\"private\":true,\"createdAt\":\"" + Files.getLastModifiedTime(bin).toInstant() + "\"}}");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
