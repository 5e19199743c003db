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
        char[] password = "backend".toCharArray();
        var keys = KeyManagerFactory.getInstance("PKIX");
        keys.init(KeyStore.getInstance(new File("stubs/backend.p12"), password), password);
        var ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v1/android/", Backend::handle);
        server.start();
    }

    public static void stop() {
        server.stop(0);
        server = null;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(16), rows = "";
        JsonObject user = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""));
        JsonObject answer = new JsonObject();
        Object out = answer;
        int code = 200;
        if (path.equals("settings")) {
            out = data.get("settings");
        } else if (path.equals("login")) {
            List<String> form = Arrays.stream(new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")).map(field -> URLDecoder.decode(field, UTF_8)).toList();
            for (JsonElement element : data.getAsJsonArray("users")) {
                JsonObject known = element.getAsJsonObject();
                if (form.contains("email=" + known.get("email").getAsString()) && form.contains("password=" + known.get("password").getAsString())) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, known);
                    answer.addProperty("token", token);
                    answer.add("email", known.get("email"));
                }
            }
            if (answer.size() == 0) {
                code = 401;
                answer.addProperty("message", "Wrong email or password");
            }
        } else if (path.equals("weather.png")) {
            out = Files.readAllBytes(Path.of("stubs/weather.png"));
        } else if (path.equals("search")) {
            out = "<html><form action=search><input name=q><button>Search</button></form></html>";
        } else if (!path.matches("cart|my_(issues|categories|content)|podcasts|podcast_history")) {
            // getMenu/<id>/html: the title next to the id in the data's menus and lists, or in "pages".
            Matcher title = Pattern.compile("\"(id\":)?" + path.replaceAll("\\D", "") + "(,\"title)?\":\"([^\"]*)").matcher(data.toString());
            if (path.matches("getMenu/\\d+/html") && title.find()) out = "<html><h1>" + title.group(3) + "</h1></html>";
            else code = 404;
        } else if (user == null) {
            code = 401;
        } else if (path.equals("cart")) {
            for (JsonElement item : user.getAsJsonArray("cart")) {
                rows += "<tr><td>" + item.getAsJsonObject().get("name").getAsString() + "<td>" + item.getAsJsonObject().get("price").getAsString();
            }
            answer.addProperty(rows.isEmpty() ? "message" : "html", rows.isEmpty() ? "Your cart is empty" : "<table>" + rows + "</table>");
        } else {
            out = user.get(path);
        }
        byte[] bytes = out instanceof byte[] image ? image : out.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : out instanceof String ? "text/html" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
