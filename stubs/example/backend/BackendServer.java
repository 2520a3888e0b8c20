package example.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Okio;

/**
 * Stand-in for the app's servers, which cannot be reached here: the backend
 * (http://backend.example/android/: stickers.php, V4/search.php), the sticker host
 * (http://assets.example/android/stickers/) and the fonts host (.../android/fonts/). A plain JDK
 * HTTP server on loopback that answers from data/ beside this file: the sticker groups and the
 * posts of data/backend.json, the placeholder images under stickers/ and posts/, and fonts/en.zip
 * and fonts/fa.zip, zipped at start from the app's own fonts. Paths are resolved from the project
 * root. Run alone: see README.
 */
public class BackendServer {
    /** Posts a search page holds. */
    static final int PAGE_SIZE = 3;

    private final File data = new File("stubs/example/backend/data");
    private final JsonObject content;
    private final byte[] fonts;
    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at port (0: any free port). */
    public BackendServer(int port) throws IOException {
        content = new JsonParser().parse(Okio.buffer(Okio.source(new File(data, "backend.json"))).readUtf8())
                .getAsJsonObject();
        fonts = zipFonts(new File("src/main/assets/fonts"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The root URL, ending in a slash: the backend, stickers/ and fonts/ lie under it. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(data, path);
        byte[] body;
        if (path.equals("/stickers.php")) {
            body = new Gson().toJson(content.get("stickers")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/V4/search.php")) {
            body = search(Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8());
        } else if (path.equals("/fonts/en.zip") || path.equals("/fonts/fa.zip")) {
            body = fonts;
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The posts whose text holds the form's search words, page (from 1) by page. */
    private byte[] search(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        String query = fields.get("search").toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(fields.get("page"));
        JsonArray posts = new JsonArray();
        int matched = 0;
        for (JsonElement element : content.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject();
            String text = post.get("text").getAsString();
            if (text.toLowerCase(Locale.ROOT).contains(query) && matched++ / PAGE_SIZE + 1 == page) {
                JsonObject hit = new JsonObject();
                hit.addProperty("id", post.get("id").getAsString());
                hit.addProperty("fileUrl", getUrl() + post.get("file").getAsString());
                hit.addProperty("text", text);
                posts.add(hit);
            }
        }
        JsonObject result = new JsonObject();
        result.add("posts", posts);
        return result.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Every .ttf of the folder, at the root of one zip. */
    private static byte[] zipFonts(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File font : folder.listFiles((dir, name) -> name.endsWith(".ttf"))) {
                zip.putNextEntry(new ZipEntry(font.getName()));
                zip.write(Files.readAllBytes(font.toPath()));
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Serving " + server.getUrl());
    }
}
