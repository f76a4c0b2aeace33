// Stand-in for the app's backend server, which is not available here: a small HTTP server on this
// machine's loopback address. It serves the store document (stubs/backend/store.json) at /store,
// the signed-in user (stubs/backend/user.json) at /user, and a new random rewards QR code token
// with its expiry in seconds at /user/qrcode on every request. Tests and the start run it in
// process and point the app's backend_url setting at url().
package io.dalvimex.snappy.stub;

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
import java.util.UUID;

public class BackendStub {
    private static final Path DATA = Paths.get("stubs", "backend");

    /** The expiry that each new QR code token gets. */
    public volatile int qrExpirySeconds = 300;

    private final HttpServer server;

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/store", exchange -> send(exchange, 200, Files.readString(DATA.resolve("store.json"))));
        server.createContext("/user", exchange -> send(exchange, 200, Files.readString(DATA.resolve("user.json"))));
        server.createContext("/user/qrcode", exchange -> send(exchange, 200, "{\"qrCodeToken\":\""
                + UUID.randomUUID().toString().replace("-", "") + "\",\"expiredTimeInSeconds\":" + qrExpirySeconds + "}"));
        server.createContext("/", exchange -> send(exchange, 404, "{\"message\":\"No such resource\"}"));
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
