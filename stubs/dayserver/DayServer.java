/*
 * Stand-in for the day server (days.pravoslavie.ru), which cannot be reached here. It serves a
 * folder on 127.0.0.1: /ifon/loaddays.3.php5?y=&m=&d= answers that old-style day's file, named as
 * DataFetcher.dayFileName names it (d7m1y2027.txt); any other path answers the file at that path
 * (icons, MP3s); 404 for what the folder lacks.
 *
 * Start: java stubs/dayserver/DayServer.java PORT FOLDER   (PORT 0 picks a free one)
 */
package dayserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class DayServer {
    private final HttpServer server;
    private final File folder;

    public DayServer(int port, File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's ocalendar.server setting takes, with its trailing "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file;
        if (path.equals("/ifon/loaddays.3.php5")) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            file = new File(folder, "d" + query.get("d") + "m" + query.get("m") + "y" + query.get("y") + ".txt");
        } else {
            file = new File(folder, path).getCanonicalFile();
        }
        if (file.isFile() && file.getPath().startsWith(folder.getPath())) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        DayServer server = new DayServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Day server stand-in at " + server.baseUrl() + " serving " + args[1]);
    }
}
