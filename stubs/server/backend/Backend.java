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

/** A stand-in for the app's backend: HTTPS on 127.0.0.1:443 answering /api/v1/android/ from stubs/backend.json. */
public class Backend {
    static HttpsServer server;
    static JsonObject data;
    static final Map<String, JsonObject> tokens = new HashMap<>();

    public static void start() throws Exception {
        if (server != null) return;
        // In the data, "@x" stands for the URL x under /api/v1/android/, and "@<id>" for the page getMenu/<id>/html.
        data = JsonParser.parseString(Files.readString(Path.of("stubs/backend.json")).replaceAll("\"@(\\d+)\"", "\"@getMenu/$1/html\"")
                .replace("\"@", "\"https://daily.backend.example/api/v1/android/")).getAsJsonObject();
        char[] pw = "backend".toCharArray();
        var kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(KeyStore.getInstance(new File("stubs/backend.p12"), pw), pw);
        var ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v1/android/", Backend::handle);
        server.start();
    }

    public static void stop() {
        server.stop(0);
        server = null;
    }

    static void handle(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath().substring(16), s = "";
        JsonObject u = tokens.get(String.valueOf(x.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "")), o = new JsonObject();
        Object out = o;
        int code = 200;
        if (p.equals("settings")) {
            out = data.get("settings");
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
            if (o.size() == 0) {
                code = 401;
                o.addProperty("message", "Wrong email or password");
            }
        } else if (p.equals("weather.png")) {
            out = Files.readAllBytes(Path.of("stubs/weather.png"));
        } else if (p.equals("search")) {
            out = "<html><form action=search><input name=q><button>Search</button></form></html>";
        } else if (!p.matches("cart|my_(issues|categories|content)|podcasts|podcast_history")) {
            // getMenu/<id>/html: the title next to the id in the data's menus and lists, or in "pages".
            Matcher m = Pattern.compile("\"(id\":)?" + p.replaceAll("\\D", "") + "(,\"title)?\":\"([^\"]*)").matcher(data.toString());
            if (p.matches("getMenu/\\d+/html") && m.find()) out = "<html><h1>" + m.group(3) + "</h1></html>";
            else code = 404;
        } else if (u == null) {
            code = 401;
        } else if (p.equals("cart")) {
            for (JsonElement e : u.getAsJsonArray("cart")) s += "<tr><td>" + e.getAsJsonObject().get("name").getAsString() + "<td>" + e.getAsJsonObject().get("price").getAsString();
            o.addProperty(s.isEmpty() ? "message" : "html", s.isEmpty() ? "Your cart is empty" : "<table>" + s + "</table>");
        } else {
            out = u.get(p);
        }
        byte[] b = out instanceof byte[] a ? a : out.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : out instanceof String ? "text/html" : "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
