// Stand-in for the news API, which cannot be reached here: a small HTTP server on 127.0.0.1 that
// serves under /apps-3.0/ the menu and the articles of a JSON data file, and the image files that
// the data names, from the data file's folder. The data file holds "css", "menu" (the sections, as
// menu.php gives them) and "articles", each with the "category_id" of its category.
package newsapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class NewsApiServer {

    public static final String PATH = "/apps-3.0/";

    private final HttpServer server;
    private final File folder;
    private final JsonObject data;
    private final String baseUrl;

    private NewsApiServer(File dataFile, int port) throws IOException {
        folder = dataFile.getAbsoluteFile().getParentFile();
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * Starts a server of the data file on the port, or on a free one for 0.
     */
    public static NewsApiServer start(File dataFile, int port) throws IOException {
        return new NewsApiServer(dataFile, port);
    }

    /**
     * The base URL of the API, as "http://127.0.0.1:8080/apps-3.0/".
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = null;
        try {
            if (name.equals("menu.php")) {
                body = new JsonObject();
                body.add("menu", data.get("menu"));
            } else if (name.equals("articles.php") && query.containsKey("id_article")) {
                body = article(Long.parseLong(query.get("id_article")));
            } else if (name.equals("articles.php")) {
                body = articles(Long.parseLong(query.get("id_category")), intParam(query, "page", 1), intParam(query, "limit", 12));
            } else if (name.startsWith("images/")) {
                File image = new File(folder, new File(name).getName());
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                    return;
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            send(exchange, 400, "text/plain", "Bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            body.add("css", data.get("css"));
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * One page of a category's articles, with the count of all of them.
     */
    private JsonObject articles(long categoryId, int page, int limit) {
        JsonArray all = new JsonArray();
        for (JsonElement article : data.getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("category_id").getAsLong() == categoryId) {
                all.add(article);
            }
        }
        JsonArray pageArticles = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(page * limit, all.size()); i++) {
            pageArticles.add(output(all.get(i).getAsJsonObject()));
        }
        JsonObject body = new JsonObject();
        body.add("articles", pageArticles);
        body.addProperty("count", all.size());
        return body;
    }

    private JsonObject article(long id) {
        for (JsonElement article : data.getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("id").getAsLong() == id) {
                JsonObject body = new JsonObject();
                body.add("articles", output(article.getAsJsonObject()));
                return body;
            }
        }
        return null;
    }

    /**
     * An article as the API gives it: its category's title, and its images as URLs to this server.
     */
    private JsonObject output(JsonObject article) {
        JsonObject result = article.deepCopy();
        long categoryId = result.remove("category_id").getAsLong();
        for (JsonElement section : data.getAsJsonArray("menu")) {
            for (JsonElement category : section.getAsJsonObject().getAsJsonArray("items")) {
                if (category.getAsJsonObject().get("id").getAsLong() == categoryId) {
                    result.add("category", category.getAsJsonObject().get("title"));
                }
            }
        }
        for (String image : new String[] {"thumbnail", "image"}) {
            if (result.has(image)) {
                result.addProperty(image, baseUrl + "images/" + result.get(image).getAsString());
            }
        }
        return result;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static int intParam(Map<String, String> query, String name, int defaultValue) {
        return query.containsKey(name) ? Integer.parseInt(query.get(name)) : defaultValue;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
