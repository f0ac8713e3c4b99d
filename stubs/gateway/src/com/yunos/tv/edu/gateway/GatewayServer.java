package com.yunos.tv.edu.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the API gateway that the app's requests call. It answers from the data file
 * gateway-data.json and serves the placeholder images of images/, both in its directory (by
 * default stubs/gateway, or the system property edu.gateway.dir). It binds 127.0.0.1.
 *
 * POST /{api} with a JSON object of params answers {"api":api,"ret":["SUCCESS::..."],"data":{...}}
 * or a "FAIL_..." ret; an unknown api answers 404. GET /images/{name} serves a PNG (a quality
 * suffix after ".png" is ignored). Image paths in the data ("/images/...") are answered as
 * absolute URLs to this server.
 *
 * Package rights and VIP answer unpaid and not VIP unless grantRights / grantVip was called.
 *
 * Standalone: java -cp gson.jar stubs/gateway/src/com/yunos/tv/edu/gateway/GatewayServer.java [port]
 */
public class GatewayServer {
    public static final String API_CONTENT = "mtop.yunos.alitv.child.channelContent";
    public static final String API_CONTENT_ALL = "mtop.yunos.alitv.child.channelContentAll";
    public static final String API_RECOMMEND = "mtop.yunos.alitv.child.channelRecommend";
    public static final String API_VIP = "mtop.yunos.alitv.child.vipInfo";
    public static final String API_BLACKLIST_ADD = "mtop.yunos.alitv.child.blacklist.add";
    public static final int DEFAULT_PORT = 18680;

    private final HttpServer server;
    private final Path dir;
    private final JsonObject channels;
    private final Set<String> vipTokens = ConcurrentHashMap.newKeySet();
    private final Map<Long, Integer> rights = new ConcurrentHashMap<>();
    private final Set<String> blackList = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> lastParams = new ConcurrentHashMap<>();

    public GatewayServer(Path dir, int port) throws IOException {
        this.dir = dir;
        String json = new String(Files.readAllBytes(dir.resolve("gateway-data.json")), StandardCharsets.UTF_8);
        channels = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("channels");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the given port (0: any free one) with the default data directory. */
    public static GatewayServer start(int port) throws IOException {
        GatewayServer gateway = new GatewayServer(Paths.get(System.getProperty("edu.gateway.dir", "stubs/gateway")), port);
        gateway.server.start();
        return gateway;
    }

    public static void main(String[] args) throws IOException {
        GatewayServer gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("gateway stand-in at " + gateway.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on the VIP api answers vip for this token. */
    public void grantVip(String token) {
        vipTokens.add(token);
    }

    /** From now on the package has rights with leftDays days left. */
    public void grantRights(long pkgId, int leftDays) {
        rights.put(pkgId, leftDays);
    }

    public boolean isBlackListed(String programId) {
        return blackList.contains(programId);
    }

    /** The params of the api's last request, null before one. */
    public JsonObject lastParams(String api) {
        return lastParams.get(api);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                int png = name.indexOf(".png");
                Path file = dir.resolve("images").resolve(png < 0 ? name : name.substring(0, png + 4)).normalize();
                if (!file.startsWith(dir.resolve("images")) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                }
                return;
            }
            String api = path.substring(1);
            JsonObject params;
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            }
            lastParams.put(api, params);
            JsonObject data;
            switch (api) {
                case API_CONTENT:
                case API_CONTENT_ALL:
                    data = content(params);
                    break;
                case API_RECOMMEND:
                    data = recommend(params);
                    break;
                case API_VIP:
                    data = new JsonObject();
                    data.addProperty("vip", params.has("token") && vipTokens.contains(params.get("token").getAsString()));
                    break;
                case API_BLACKLIST_ADD:
                    data = blackListAdd(params);
                    break;
                default:
                    send(exchange, 404, "text/plain", ("no api " + api).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            reply(exchange, api, data == null ? "FAIL_BIZ_NOT_FOUND::no such channel or node" : "SUCCESS::ok", data);
        } catch (RuntimeException e) {
            reply(exchange, path.substring(1), "FAIL_BIZ_PARAM_ERROR::" + e.getMessage(), null);
        }
    }

    private JsonObject content(JsonObject params) {
        // Both apis name the node or channel in "nodeId", or in "channelId" when nodeId is -1 (the
        // whole channel).
        String nodeId = str(params, "nodeId");
        String id = nodeId != null && !"-1".equals(nodeId) ? nodeId : str(params, "channelId");
        JsonObject node = id == null ? null : channels.getAsJsonObject(id);
        if (node == null) {
            return null;
        }
        int pageNo = params.get("pageNo").getAsInt();
        int pageSize = params.get("pageSize").getAsInt();
        if (pageNo < 1 || pageSize < 1) {
            throw new IllegalArgumentException("pageNo and pageSize must be positive");
        }
        boolean overAge = params.has("isOverAge") && params.get("isOverAge").getAsBoolean();
        JsonArray normal = items(node, "items");
        JsonArray over = items(node, "overAgeItems");
        JsonArray list = overAge ? over : normal;
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < list.size() && i < pageNo * pageSize; i++) {
            page.add(list.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", Integer.parseInt(id));
        result.addProperty("name", node.get("name").getAsString());
        result.add("backgroundPic", node.get("backgroundPic"));
        result.addProperty("hasNext", pageNo * pageSize < list.size());
        result.add("itemList", page);
        result.addProperty("overAgeCount", over.size());
        result.addProperty("outerCount", normal.size());
        return wrap(result);
    }

    /** A node's own list, or, when it has none, its sub-nodes' lists one after another. */
    private JsonArray items(JsonObject node, String key) {
        if (node.has(key)) {
            return node.getAsJsonArray(key);
        }
        JsonArray all = new JsonArray();
        if (node.has("subNodeList")) {
            for (JsonElement sub : node.getAsJsonArray("subNodeList")) {
                JsonObject child = channels.getAsJsonObject(sub.getAsJsonObject().get("id").getAsString());
                if (child != null) {
                    all.addAll(items(child, key));
                }
            }
        }
        return all;
    }

    private JsonObject recommend(JsonObject params) {
        String id = str(params, "id");
        JsonObject node = id == null ? null : channels.getAsJsonObject(id);
        if (node == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", Long.parseLong(id));
        for (String key : new String[]{"name", "backgroundPic", "recBg", "type", "layout", "subNodeList", "recommendList"}) {
            if (node.has(key)) {
                result.add(key, node.get(key));
            }
        }
        if (node.has("pkgCharge")) {
            JsonObject charge = node.getAsJsonObject("pkgCharge").deepCopy();
            long pkgId = charge.get("pkgId").getAsLong();
            Integer leftDays = rights.get(pkgId);
            charge.addProperty("rights", leftDays != null);
            charge.addProperty("leftDays", leftDays == null ? 0 : leftDays);
            if (charge.has("promoEndsInHours")) {
                long end = System.currentTimeMillis() + charge.remove("promoEndsInHours").getAsLong() * 3600_000L;
                charge.addProperty("promoEndtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(end)));
            }
            result.addProperty("pkgId", pkgId);
            result.add("pkgCharge", charge);
        }
        return wrap(result);
    }

    private JsonObject blackListAdd(JsonObject params) {
        String programId = str(params, "programId");
        if (programId == null || programId.isEmpty()) {
            throw new IllegalArgumentException("programId missing");
        }
        blackList.add(programId);
        JsonObject data = new JsonObject();
        data.addProperty("result", programId);
        return data;
    }

    private static String str(JsonObject params, String key) {
        JsonElement value = params.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject wrap(JsonObject result) {
        JsonObject data = new JsonObject();
        data.add("result", result);
        return data;
    }

    private void reply(HttpExchange exchange, String api, String ret, JsonObject data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("api", api);
        JsonArray retArray = new JsonArray();
        retArray.add(ret);
        reply.add("ret", retArray);
        reply.add("data", data == null ? new JsonObject() : absoluteImages(data));
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of the element with each "/images/..." string turned into a URL to this server. */
    private JsonElement absoluteImages(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                copy.add(e.getKey(), absoluteImages(e.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                copy.add(absoluteImages(e));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(getBaseUrl() + element.getAsString());
        }
        return element;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
