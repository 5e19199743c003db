package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/** A stand-in for the app's backend: HTTPS on 127.0.0.1:443 serving /api/v1/android/ from stubs/backend.json. */
public class Backend {
    static HttpsServer server;
    static JsonObject data;
    static final Map<String, JsonObject> tokens = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) return;
        data = JsonParser.parseString(Files.readString(Path.of("stubs/backend.json"))).getAsJsonObject();
        char[] pw = "backend".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(KeyStore.getInstance(new File("stubs/backend.p12"), pw), pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v1/android/", Backend::handle);
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    static void handle(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath().substring(16), s = "";
        JsonObject u = tokens.get(String.valueOf(x.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "")), o = new JsonObject();
        // A page's title: the one next to its id in the menus or lists of the data, or in "pages".
        Matcher m = Pattern.compile("(\"id\":|\")" + p.replaceAll("\\D", "") + "(,\"title\"|\"):\"([^\"]*)").matcher(data.toString());
        if (p.equals("settings")) {
            send(x, 200, data.get("settings"));
        } else if (p.equals("login")) {
            List<String> f = Arrays.stream(new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")).map(v -> URLDecoder.decode(v, UTF_8)).toList();
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject v = e.getAsJsonObject();
                if (f.contains("email=" + v.get("email").getAsString()) && f.contains("password=" + v.get("password").getAsString())) {
                    String t = UUID.randomUUID().toString();
                    tokens.put(t, v);
                    o.addProperty("token", t);
                    o.add("email", v.get("email"));
                }
            }
            if (o.size() == 0) o.addProperty("message", "Wrong email or password");
            send(x, o.has("token") ? 200 : 401, o);
        } else if (p.equals("weather.png")) {
            send(x, 200, Files.readAllBytes(Path.of("stubs/weather.png")));
        } else if (p.equals("search")) {
            send(x, 200, "<form action=search><input name=q><button>Search</button></form>");
        } else if (p.matches("getMenu/\\d+/html") && m.find()) {
            send(x, 200, "<h1>" + m.group(3) + "</h1>");
        } else if (p.matches("cart|my_.*|podcast.*") && u == null) {
            send(x, 401, o);
        } else if (p.equals("cart")) {
            for (JsonElement e : u.getAsJsonArray("cart")) {
                s += "<tr><td>" + e.getAsJsonObject().get("name").getAsString() + "<td>" + e.getAsJsonObject().get("price").getAsString();
            }
            o.addProperty(s.isEmpty() ? "message" : "html", s.isEmpty() ? "Your cart is empty" : "<table>" + s + "</table>");
            send(x, 200, o);
        } else {
            send(x, u != null && u.has(p) ? 200 : 404, u != null && u.has(p) ? u.get(p) : o);
        }
    }

    // byte[] is the PNG, a String an HTML page, anything else JSON.
    static void send(HttpExchange x, int code, Object body) throws IOException {
        byte[] b = body instanceof byte[] a ? a : (body instanceof String ? "<!DOCTYPE html><html><body>" + body + "</body></html>" : body.toString()).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png" : body instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
