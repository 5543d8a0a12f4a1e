/*
 * Stand-in for the app's picture server, which can't be had here. It serves a folder of pictures:
 * GET /pictures answers {"datam": [...]} with a link on this same server for each picture file in
 * the folder, and GET /pictures/<name> answers that file. The port (system property
 * pictures.port, 8765 by default, as the app's pictures_link says) and the folder (pictures.dir,
 * stubs/pictures by default) are settings.
 */
package pictureserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class PictureServer {

    public static HttpServer start() throws IOException {
        int port = Integer.getInteger("pictures.port", 8765);
        File folder = new File(System.getProperty("pictures.dir", "stubs/pictures"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pictures", exchange -> answer(exchange, folder, port));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder, int port) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/pictures") || path.equals("/pictures/")) {
            JsonArray links = new JsonArray();
            String[] names = folder.list();
            Arrays.sort(names);
            for (String name : names) {
                links.add("http://127.0.0.1:" + port + "/pictures/" + name);
            }
            JsonObject list = new JsonObject();
            list.add("datam", links);
            body = list.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
        } else {
            File file = new File(folder, path.substring("/pictures/".length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
