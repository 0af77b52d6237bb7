/*
 * A stand-in for the articles server, which can't be had here: a small HTTP server on the loopback
 * address that answers the SDK's requests from the data in articles.json, computing each page from
 * the data and the request. Profile id "-1" stands for the member the data marks as signed in;
 * sign-in itself is not rebuilt. It serves thumbnail.png as every article's thumbnail.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticlesServer {
    private static final int PAGE_SIZE = 10;
    private static final Pattern MEMBER_ARTICLES = Pattern.compile("(/g)?/members/([^/]+)/articles");
    private static final Pattern ARTICLE = Pattern.compile("/articles/(-?\\d+)");

    private final HttpServer server;
    /** The data from articles.json; what is changed here shows in the next answer. */
    public final JsonObject data;
    private final byte[] thumbnail;
    /** The path and query of every request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts on a free loopback port with the data in dir. */
    public ArticlesServer(Path dir) throws IOException {
        data = JsonParser.parseString(Files.readString(dir.resolve("articles.json"))).getAsJsonObject();
        thumbnail = Files.readAllBytes(dir.resolve("thumbnail.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Matcher memberArticles = MEMBER_ARTICLES.matcher(path);
        Matcher article = ARTICLE.matcher(path);
        try {
            if (path.equals("/thumbnail.png")) {
                send(exchange, 200, "image/png", thumbnail);
            } else if (memberArticles.matches()) {
                memberArticles(exchange, host, memberArticles.group(2), query);
            } else if (article.matches()) {
                JsonObject found = findArticle(Integer.parseInt(article.group(1)));
                if (found == null || found.has("deleted")) {
                    sendMessage(exchange, 404, "No article " + article.group(1) + ".");
                } else {
                    JsonObject answer = new JsonObject();
                    answer.add("article", toResponse(found, host));
                    sendJson(exchange, 200, answer);
                }
            } else {
                sendMessage(exchange, 404, "No such path: " + path);
            }
        } catch (NumberFormatException e) {
            sendMessage(exchange, 400, "Not a number: " + e.getMessage());
        }
    }

    private void memberArticles(HttpExchange exchange, String host, String profileId, Map<String, String> query) throws IOException {
        String memberId = "-1".equals(profileId) ? data.get("signedIn").getAsString() : profileId;
        if (nickname(memberId) == null) {
            sendMessage(exchange, 404, "No member " + profileId + ".");
            return;
        }
        // Every list is newest first: written and commented by article id, liked by like time.
        List<JsonObject> list = new ArrayList<>();
        String type = String.valueOf(query.get("type"));
        switch (type) {
            case "W":
                for (JsonElement element : data.getAsJsonArray("articles")) {
                    JsonObject found = element.getAsJsonObject();
                    if (found.get("writer").getAsString().equals(memberId) && !found.has("deleted")) {
                        list.add(0, toResponse(found, host));
                    }
                }
                break;
            case "C":
                TreeMap<Integer, JsonObject> commented = new TreeMap<>(Comparator.reverseOrder());
                for (JsonElement element : data.getAsJsonArray("comments")) {
                    JsonArray comment = element.getAsJsonArray();
                    if (comment.get(0).getAsString().equals(memberId)) {
                        commented.put(comment.get(1).getAsInt(), toResponse(findArticle(comment.get(1).getAsInt()), host));
                    }
                }
                list.addAll(commented.values());
                break;
            case "L":
                for (JsonElement element : data.getAsJsonArray("likes")) {
                    JsonArray like = element.getAsJsonArray();
                    if (like.get(0).getAsString().equals(memberId)) {
                        JsonObject liked = toResponse(findArticle(like.get(1).getAsInt()), host);
                        liked.add("likedItDateTime", like.get(2));
                        list.add(liked);
                    }
                }
                list.sort(Comparator.comparing((JsonObject liked) -> liked.get("likedItDateTime").getAsString()).reversed());
                break;
            default:
                sendMessage(exchange, 400, "Unknown type " + type + ".");
                return;
        }

        int from = 0;
        if (query.containsKey("offset")) {
            from = Integer.parseInt(query.get("offset"));
        } else if (query.containsKey("page")) {
            from = (Integer.parseInt(query.get("page")) - 1) * PAGE_SIZE;
        } else if (query.containsKey("lastLikedItDateTime")) {
            while (from < list.size() && list.get(from).get("likedItDateTime").getAsString().compareTo(query.get("lastLikedItDateTime")) >= 0) {
                from++;
            }
        } else if (query.containsKey("lastArticleId") && Integer.parseInt(query.get("lastArticleId")) != -1) {
            int lastArticleId = Integer.parseInt(query.get("lastArticleId"));
            while (from < list.size() && list.get(from).get("articleId").getAsInt() >= lastArticleId) {
                from++;
            }
        }
        from = Math.max(0, Math.min(from, list.size()));
        int next = from + PAGE_SIZE < list.size() ? from + PAGE_SIZE : -1;

        JsonArray articles = new JsonArray();
        list.subList(from, next == -1 ? list.size() : next).forEach(articles::add);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("totalCount", list.size());
        metadata.addProperty("isLastPage", next == -1);
        metadata.addProperty("lastPage", next == -1);
        metadata.addProperty("nextOffset", next);
        JsonObject answer = new JsonObject();
        answer.add("articles", articles);
        answer.add("metadata", metadata);
        sendJson(exchange, 200, answer);
    }

    private String nickname(String memberId) {
        for (JsonElement member : data.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("id").getAsString().equals(memberId)) {
                return member.getAsJsonObject().get("nickname").getAsString();
            }
        }
        return null;
    }

    private JsonObject findArticle(int articleId) {
        for (JsonElement article : data.getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("articleId").getAsInt() == articleId) {
                return article.getAsJsonObject();
            }
        }
        return null;
    }

    /** The article as the SDK reads it: the writer's nickname, a full thumbnail URL, id -1 when deleted. */
    private JsonObject toResponse(JsonObject article, String host) {
        JsonObject answer = article.deepCopy();
        answer.addProperty("writer", nickname(article.get("writer").getAsString()));
        if (answer.has("thumbnail")) {
            answer.remove("thumbnail");
            answer.addProperty("thumbnailImage", host + "/thumbnail.png");
        }
        if (answer.has("deleted")) {
            answer.remove("deleted");
            answer.addProperty("articleId", -1);
        }
        return answer;
    }

    private void sendMessage(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        sendJson(exchange, status, answer);
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
