/*
 * Stand-in for an Aliyun OSS server, for local runs and tests only: no real OSS can be had here.
 * It serves what the OSS client calls for putObject and getObject on a localhost endpoint (path
 * style): PUT /<bucket>/<key> stores the body in memory, GET /<bucket>/<key> returns it, and a
 * missing key gets OSS's NoSuchKey error. Signatures are not checked.
 * Run: java stubs/OssStub.java [port], port 9300 by default (oss.endPoint in application.yml).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OssStub {

    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9300;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", OssStub::handle);
        server.start();
        System.out.println("OSS stand-in on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("PUT".equals(exchange.getRequestMethod())) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                OBJECTS.put(path, body);
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(exchange.getRequestMethod()) && OBJECTS.containsKey(path)) {
                byte[] body = OBJECTS.get(path);
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                send(exchange, 200, body);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
                send(exchange, 404, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                        + "<Message>The specified key does not exist.</Message><Key>" + path + "</Key></Error>")
                        .getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
