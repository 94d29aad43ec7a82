package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the theme server that ThemeFactory names, which can't be had here. It serves on a
 * loopback port the theme list (/ss.json), the thumbnails that the list names (/thumbs/, the
 * placeholder images beside this file) and the privacy policy page (/privacypolicy.html).
 */
public class ThemeServer {

    public static final String LAUNCHER_PACKAGE = "com.example.launcher";
    public static final String LAUNCHER_ACTION = "com.example.launcher.APPLY_THEME";

    /** Package, title and thumbnail of each theme; the last is this app's own package. */
    private static final String[][] THEMES = {
            {"com.example.theme1", "Neon Night", "thumb1.png"},
            {"com.example.theme2", "Ocean Blue", "thumb2.png"},
            {"com.example.theme3", "Forest", "thumb3.png"},
            {"com.example.theme4", "Theme 4", "thumb4.png"},
    };

    private static String address;

    /** Starts the server once and returns its address, such as http://127.0.0.1:40000. */
    public static synchronized String start() throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            address = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/ss.json", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    send(exchange, 200, "application/json", themes().getBytes(StandardCharsets.UTF_8));
                }
            });
            server.createContext("/thumbs/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String name = exchange.getRequestURI().getPath().substring("/thumbs/".length());
                    InputStream in = ThemeServer.class.getResourceAsStream(name);
                    if (in == null) {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, "image/png", in.readAllBytes());
                        in.close();
                    }
                }
            });
            server.createContext("/privacypolicy.html", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    send(exchange, 200, "text/html", ("<html><body><h1>Privacy policy</h1>"
                            + "<p>This theme keeps no personal data.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            });
            server.start();
        }
        return address;
    }

    /** The JSON that ThemeFactory.parseTheme reads: "main" is Base64 of the launcher's package and action. */
    private static String themes() {
        String main = "{\"package\":\"" + LAUNCHER_PACKAGE + "\",\"action\":\"" + LAUNCHER_ACTION + "\"}";
        StringBuilder json = new StringBuilder("{\"main\":\"")
                .append(Base64.getEncoder().encodeToString(main.getBytes(StandardCharsets.UTF_8)))
                .append("\",\"themes\":[");
        for (int i = 0; i < THEMES.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"pack\":\"").append(THEMES[i][0])
                    .append("\",\"title\":\"").append(THEMES[i][1])
                    .append("\",\"thumb\":\"").append(address).append("/thumbs/").append(THEMES[i][2])
                    .append("\",\"time\":").append(1780000000000L + i).append('}');
        }
        return json.append("]}").toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
