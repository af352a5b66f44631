/*
 * Stand-in for the business server the app talks to (MyApplication.getServerUrl() + "/cardPass.php"),
 * which can't be had here. Used by the tests and the README's start command: a small HTTP server on
 * 127.0.0.1 that answers the app's form-encoded POSTs with {"status":…,"info":…,"data":…}, checks the
 * request's token as api/http/Signer builds it, and keeps its data (stubs/server/business-data.json,
 * a fresh copy each start) in memory. It also serves uploaded portraits and the (placeholder) APK.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BusinessServer {

    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject db;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String baseUrl;

    private BusinessServer(Path dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/business";
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        db = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        http.createContext("/business/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1 with stubs/server/business-data.json (from the working directory). */
    public static BusinessServer start() throws IOException {
        return start(Paths.get("stubs", "server", "business-data.json"));
    }

    public static BusinessServer start(Path dataFile) throws IOException {
        return new BusinessServer(dataFile);
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BusinessServer server = args.length > 0 ? start(Paths.get(args[0])) : start();
        System.out.println("Business server stand-in at " + server.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/business/cardPass.php") && "POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject answer;
                synchronized (this) {
                    answer = answer(parseForm(body));
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod()) && path.equals("/business/download/" + apk().get("name").getAsString())) {
                send(ex, 200, "application/vnd.android.package-archive",
                        apk().get("content").getAsString().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/business/upload/")) {
                byte[] image;
                synchronized (this) {
                    image = uploads.get(path.substring("/business/upload/".length()));
                }
                if (image == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, imageType(image), image);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ API

    private JsonObject answer(Map<String, String> p) {
        if (!signatureOk(p)) {
            return fail("签名错误");
        }
        String type = p.getOrDefault("type", "");
        switch (type) {
            case "userLogin": return userLogin(p);
            case "QQkefu": return ok(db.get("qqkefu").deepCopy());
            case "indexall": return indexAll();
            case "indexRound": return ok(db.get("cardPassBanners").deepCopy());
            case "indexBlock": return ok(db.get("cardPassFunctions").deepCopy());
            case "checkVersion": return checkVersion();
            default:
                break;
        }
        if (!type.matches("getNewMessage|osOsMessage|deleteMessage|updateMessage|getHeader|uploadimg")) {
            return fail("未知的请求类型");
        }
        JsonObject user = findUser(p);
        if (user == null) {
            return fail("用户不存在");
        }
        switch (type) {
            case "getNewMessage": return newMessageCount(user);
            case "osOsMessage": return messagePage(user, p.get("page"));
            case "deleteMessage": return changeMessage(user, p.get("jobno"), true);
            case "updateMessage": return changeMessage(user, p.get("jobno"), false);
            case "getHeader": return header(user);
            default: return uploadImage(user, p.get("content"));
        }
    }

    /** The token is the upper-case SHA-1 of "k=v&…" over the fields that sortString names before token. */
    private static boolean signatureOk(Map<String, String> p) {
        String token = p.get("token");
        String sortString = p.get("sortString");
        if (token == null || sortString == null) {
            return false;
        }
        StringBuilder signed = new StringBuilder();
        for (String name : sortString.split(",")) {
            if (name.equals("token")) {
                break;
            }
            if (!p.containsKey(name)) {
                return false;
            }
            signed.append(signed.length() == 0 ? "" : "&").append(name).append('=').append(p.get(name));
        }
        return signed.length() > 0 && sha1Upper(signed.toString()).equals(token);
    }

    private static String sha1Upper(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject userLogin(Map<String, String> p) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "username").equals(p.get("username")) && str(u, "password").equals(p.get("password"))) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                StringBuilder vsid = new StringBuilder();
                for (byte b : bytes) {
                    vsid.append(String.format("%02x", b & 0xFF));
                }
                JsonObject data = new JsonObject();
                data.addProperty("userid", str(u, "userid"));
                data.addProperty("username", str(u, "username"));
                data.addProperty("companyname", str(u, "companyname"));
                data.addProperty("vsid", vsid.toString());
                return ok(data);
            }
        }
        return fail("用户名或密码错误");
    }

    private JsonObject findUser(Map<String, String> p) {
        String userid = p.get("userid");
        String username = p.get("username");
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "userid").equals(userid) && (username == null || str(u, "username").equals(username))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject indexAll() {
        JsonObject data = db.getAsJsonObject("home").deepCopy();
        data.add("oldModule", db.get("cardPassFunctions").deepCopy());
        return ok(data);
    }

    private JsonObject checkVersion() {
        JsonObject data = new JsonObject();
        data.addProperty("version", db.get("version").getAsString());
        data.addProperty("url", baseUrl + "/download/" + apk().get("name").getAsString());
        return ok(data);
    }

    private JsonObject apk() {
        return db.getAsJsonObject("apk");
    }

    private JsonObject newMessageCount(JsonObject user) {
        int unread = 0;
        for (JsonElement m : user.getAsJsonArray("messages")) {
            if ("0".equals(str(m.getAsJsonObject(), "isRead"))) {
                unread++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("newMessageNum", String.valueOf(unread));
        return ok(data);
    }

    /** One page (1-based, PAGE_SIZE long) of the user's messages, newest first. */
    private JsonObject messagePage(JsonObject user, String page) {
        int number;
        try {
            number = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return fail("页码有误");
        }
        if (number < 1) {
            return fail("页码有误");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement m : user.getAsJsonArray("messages")) {
            all.add(m.getAsJsonObject());
        }
        all.sort((a, b) -> str(b, "intime").compareTo(str(a, "intime")));
        JsonArray list = new JsonArray();
        for (int i = (number - 1) * PAGE_SIZE; i < Math.min(all.size(), number * PAGE_SIZE); i++) {
            list.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("infolist", list);
        return ok(data);
    }

    /** Deletes the message, or marks it read; isSuccess tells whether the jobno was found. */
    private JsonObject changeMessage(JsonObject user, String jobno, boolean delete) {
        JsonArray messages = user.getAsJsonArray("messages");
        boolean found = false;
        for (int i = 0; i < messages.size() && !found; i++) {
            JsonObject m = messages.get(i).getAsJsonObject();
            if (str(m, "jobno").equals(jobno)) {
                found = true;
                if (delete) {
                    messages.remove(i);
                } else {
                    m.addProperty("isRead", "1");
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", found ? "success" : "fail");
        return ok(data);
    }

    private JsonObject header(JsonObject user) {
        JsonObject data = db.getAsJsonObject("header").deepCopy();
        if (user.has("headimg")) {
            data.add("headimg", user.get("headimg"));
        }
        return ok(data);
    }

    /** Stores the Base64 image, makes it the user's portrait, and answers the URL that serves it. */
    private JsonObject uploadImage(JsonObject user, String content) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(content == null ? "" : content);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return fail("图片数据有误");
        }
        String name = str(user, "userid") + "_" + (uploads.size() + 1) + (imageType(image).equals("image/png") ? ".png" : ".jpg");
        uploads.put(name, image);
        String url = baseUrl + "/upload/" + name;
        user.addProperty("headimg", url);
        return ok(new JsonPrimitive(url));
    }

    // ------------------------------------------------------------------ helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("info", "成功");
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(String info) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("info", info);
        r.addProperty("data", "");
        return r;
    }
}
