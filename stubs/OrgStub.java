/*
 * Stand-in for the organisation (sign-in) system, for local runs and tests only: the real one
 * can't be had here. It answers POST /org/api/userInfo (liantong.org.* in application.yml) with
 * the form fields token and sessionID and the headers CallSystem, requestTime and key. A key that
 * is not the MD5 of CallSystem + requestTime, or an unknown session, gets
 * {"success": false, "msg": "..."}; a known session gets its user's JSON from
 * stubs/org-sessions.properties (sessionId=user JSON).
 * Run from the project root: java stubs/OrgStub.java [port], port 9301 by default.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class OrgStub {

    private static final Properties SESSIONS = new Properties();

    public static void main(String[] args) throws IOException {
        try (FileReader reader = new FileReader("stubs/org-sessions.properties", StandardCharsets.UTF_8)) {
            SESSIONS.load(reader);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9301;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/org/api/userInfo", OrgStub::handle);
        server.start();
        System.out.println("organisation system stand-in on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String callSystem = exchange.getRequestHeaders().getFirst("CallSystem");
        String requestTime = exchange.getRequestHeaders().getFirst("requestTime");
        String user = SESSIONS.getProperty(form.getOrDefault("sessionID", ""));
        String answer;
        if (!md5(callSystem + requestTime).equals(exchange.getRequestHeaders().getFirst("key"))) {
            answer = "{\"success\": false, \"msg\": \"key does not match\"}";
        } else if (user == null) {
            answer = "{\"success\": false, \"msg\": \"unknown session\"}";
        } else {
            answer = user;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
