/*
 * Stand-in for the app update server that AppUpdateUtil asks (AppUpdateUtil.UPDATE_URL), which
 * can't be had here. It serves the files of one folder (setting update.server.dir, by default
 * target/update) on 127.0.0.1: /update.json is the update description found there (versionCode,
 * version, url, desc), its url turned to this server's address for the file it names, and
 * /files/NAME is that file of the folder.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {

    private static String sBase;

    /**
     * Starts the server once and points AppUpdateUtil at it (app.update.url); returns its base URL.
     */
    public static synchronized String start() throws IOException {
        if (sBase == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/update.json", UpdateServer::description);
            server.createContext("/files/", UpdateServer::file);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            sBase = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("app.update.url", sBase + "/update.json");
        return sBase;
    }

    private static File folder() {
        return new File(System.getProperty("update.server.dir", "target/update"));
    }

    private static void description(HttpExchange exchange) throws IOException {
        File file = new File(folder(), "update.json");
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String url = json.optString("url");
            json.put("url", sBase + "/files/" + url.substring(url.lastIndexOf('/') + 1));
            send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void file(HttpExchange exchange) throws IOException {
        File file = new File(folder(), new File(exchange.getRequestURI().getPath()).getName());
        send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
