// Stand-in for the app's HTTP backend and its upload storage (Qiniu-style form uploads), in memory,
// loaded afresh from stubs/server/seed.json on every start.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Serves a JSON HTTP API on localhost from seed data held only in memory, read from the working
 * directory, from the path in the stubs.seed property or from the classpath. The constructor turns
 * relative user icon and version URLs into absolute ones and sets page URLs for all items and
 * cover URLs for articles. Requests run on daemon threads but pass through route one at a time
 * under the instance lock. route tries fixed paths and regexes in order and answers 404 when none
 * fits, while thrown exceptions become a 500. A POST to "/" is a multipart upload that needs a
 * token first issued by the uploadtoken endpoint, and the stored bytes are then served under
 * /files/<bucket>/<key>. A Basic Authorization header picks the current user for is_favorite and
 * is_liked. Lists go through paged, which by default returns one page holding everything.
 * Submitting a composition needs 3 credits and takes them, deleting it refunds them while its
 * status is below 3, and each new comment adds 1 credit.
 */
public class StubServer {
    static class Row { long id; }
    static class User extends Row { String username, password, email, nickname, phone, qq, icon; int sex; long credits; }
    static class Item extends Row {
        String title, author, cover_url, summary, url, body, reviewer_nickname, docs, images;
        int type;
        Integer grade, status;
        Long create_user;
        Date create_time, review_time;
    }
    static class Comment extends Row { long item, user; String content; Date time; }
    static class Mark extends Row { long item, user; }
    static class Note extends Row { String title, content; long sender, receiver; boolean status; Date send_time; }
    static class Version { int version_code, force_up_code; String version_name, url, desp; }
    static class Board {
        String name, one, likePath;
        List<Item> items = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Mark> favorites = new ArrayList<>(), likes = new ArrayList<>();
    }
    static class Seed {
        List<User> users;
        String contacter;
        long register_credits;
        Board articles, compositions;
        List<Note> notifications;
        Version version;
    }
    record Reply(int code, String type, byte[] body) { }
    record Upload(String bucket, String key) { }

    static final String DEFAULT_ICON = "res://enjoywriting/2130837783";
    static final String[] BUCKETS = {"darenapp", "writingreview", "composition"};
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final Seed db;
    private final Map<String, Upload> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        db = GSON.fromJson(readSeed(), Seed.class);
        db.articles.name = "articles";
        db.articles.one = "article";
        db.articles.likePath = "articlelikes";
        db.compositions.name = "compositions";
        db.compositions.one = "composition";
        db.compositions.likePath = "compositionlikes";
        for (User u : db.users) {
            u.icon = abs(u.icon);
        }
        for (Board b : List.of(db.articles, db.compositions)) {
            for (Item it : b.items) {
                it.url = pageUrl(b, it);
                if (b == db.articles) {
                    it.cover_url = base + "/pages/cover/" + it.id + ".png";
                }
            }
        }
        db.version.url = abs(db.version.url);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e.getMessage(), e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Stub server running at " + s.base);
    }

    private static String readSeed() throws IOException {
        Path p = Path.of("stubs/server/seed.json");
        if (!Files.exists(p) && System.getProperty("stubs.seed") != null) {
            p = Path.of(System.getProperty("stubs.seed"));
        }
        if (Files.exists(p)) {
            return Files.readString(p);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs/server/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not found");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String abs(String url) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    private String pageUrl(Board b, Item it) {
        return base + "/pages/" + b.name + "/" + it.id + ".html";
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                r = route(ex, body);
            }
        } catch (Exception e) {
            r = json(500, Map.of("detail", String.valueOf(e)));
        }
        if (r.type != null) {
            ex.getResponseHeaders().set("Content-Type", r.type);
        }
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private static String[] at(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) {
            return null;
        }
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) {
            g[i] = m.group(i);
        }
        return g;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.putIfAbsent(dec(p[0]), p.length > 1 ? dec(p[1]) : "");
            }
        }
        return q;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Reply route(HttpExchange ex, byte[] raw) throws Exception {
        String m = ex.getRequestMethod();
        String p = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (p.equals("/") && m.equals("POST")) {
            return upload(ex.getRequestHeaders().getFirst("Content-Type"), raw);
        }
        User me = authUser(ex.getRequestHeaders().getFirst("Authorization"));
        JsonObject in = m.equals("POST") || m.equals("PATCH") ? parse(raw) : null;
        String[] g;
        if (p.equals("/files/api/bucketdomains/")) {
            JsonArray a = new JsonArray();
            for (String b : BUCKETS) {
                JsonObject o = new JsonObject();
                o.addProperty("bucket", b);
                o.addProperty("domain", base + "/files/" + b);
                a.add(o);
            }
            return json(200, a);
        }
        if ((g = at(p, "/files/api/uploadtoken/([^/]+)/")) != null) {
            String key = q.getOrDefault("key", "");
            String policy = "{\"scope\":\"" + g[1] + ":" + key + "\",\"deadline\":"
                    + (System.currentTimeMillis() / 1000 + 3600) + "}";
            String token = "stub:" + UUID.randomUUID() + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            tokens.put(token, new Upload(g[1], key));
            return json(200, Map.of("token", token));
        }
        if ((g = at(p, "/files/([^/]+)/(.+)")) != null) {
            byte[] f = files.get(g[1] + "/" + dec(g[2]));
            return f == null ? notFound() : new Reply(200, URLConnection.guessContentTypeFromName(dec(g[2])), f);
        }
        if ((g = at(p, "/pages/(articles|compositions)/(\\d+)\\.html")) != null) {
            Item it = find(board(g[1]).items, Long.parseLong(g[2]));
            return it == null ? notFound() : new Reply(200, "text/html; charset=utf-8",
                    page(it).getBytes(StandardCharsets.UTF_8));
        }
        if ((g = at(p, "/pages/cover/(\\d+)\\.png")) != null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(Long.parseLong(g[1]) * 0.13f, 0.5f, 0.9f);
            for (int i = 0; i < 160 * 90; i++) {
                img.setRGB(i % 160, i / 160, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
        if (at(p, "/login/api/login/?") != null && m.equals("POST")) {
            User u = userByName(str(in, "username"));
            return u != null && u.password.equals(str(in, "password")) ? json(200, u)
                    : json(401, Map.of("detail", "Invalid username/password."));
        }
        if (at(p, "/profiles/api/register/?") != null && m.equals("POST")) {
            if (str(in, "username") == null || userByName(str(in, "username")) != null) {
                return json(400, Map.of("username", List.of("A user with that username already exists.")));
            }
            User u = GSON.fromJson(in, User.class);
            u.id = nextId(db.users);
            u.credits = db.register_credits;
            db.users.add(u);
            return json(201, u);
        }
        if ((g = at(p, "/profiles/api/users/(\\d+)/")) != null && m.equals("PATCH")) {
            User u = find(db.users, Long.parseLong(g[1]));
            if (u == null) {
                return notFound();
            }
            u.nickname = in.has("nickname") ? str(in, "nickname") : u.nickname;
            u.email = in.has("email") ? str(in, "email") : u.email;
            u.password = in.has("password") ? str(in, "password") : u.password;
            u.icon = in.has("icon") ? str(in, "icon") : u.icon;
            u.sex = in.has("sex") ? in.get("sex").getAsInt() : u.sex;
            return json(200, u);
        }
        if (p.equals("/profiles/api/contacter/")) {
            return json(200, Map.of("user_id", userByName(db.contacter).id));
        }
        if ((g = at(p, "/(articles|compositions)/api/\\1/")) != null) {
            Board b = board(g[1]);
            if (m.equals("POST") && b == db.compositions) {
                return submit(in);
            }
            List<Item> list = b.items.stream().filter(it -> keep(b, it, q))
                    .sorted(Comparator.comparing((Item it) -> it.create_time).thenComparingLong(it -> it.id).reversed())
                    .collect(Collectors.toList());
            return paged(list.stream().map(it -> itemJson(b, it, me)).collect(Collectors.toList()), q);
        }
        if ((g = at(p, "/(articles|compositions)/api/\\1/(\\d+)/")) != null) {
            Board b = board(g[1]);
            Item it = find(b.items, Long.parseLong(g[2]));
            if (it == null) {
                return notFound();
            }
            if (m.equals("DELETE")) {
                return deleteComposition(b, it);
            }
            return json(200, itemJson(b, it, me));
        }
        if ((g = at(p, "/(articles|compositions)/api/comments/")) != null) {
            Board b = board(g[1]);
            if (m.equals("POST")) {
                User u = find(db.users, num(in, "create_user"));
                if (u == null || find(b.items, num(in, b.one)) == null) {
                    return json(400, Map.of("detail", "Unknown user or item."));
                }
                Comment c = new Comment();
                c.id = nextId(b.comments);
                c.item = num(in, b.one);
                c.user = u.id;
                c.content = str(in, "comment");
                c.time = new Date();
                b.comments.add(c);
                u.credits += 1;
                return json(201, commentJson(c));
            }
            long item = Long.parseLong(q.getOrDefault(b.one + "_id", "0"));
            return paged(b.comments.stream().filter(c -> c.item == item)
                    .sorted(Comparator.comparing((Comment c) -> c.time).thenComparingLong(c -> c.id).reversed())
                    .map(this::commentJson).collect(Collectors.toList()), q);
        }
        if ((g = at(p, "/(articles|compositions)/api/comments/(\\d+)/")) != null && m.equals("DELETE")) {
            Board b = board(g[1]);
            return remove(b.comments, find(b.comments, Long.parseLong(g[2])));
        }
        if ((g = at(p, "/(articles|compositions)/api/(favorites|articlelikes|compositionlikes)/(\\d+/)?")) != null) {
            Board b = board(g[1]);
            if (g[2].contains("likes") && !g[2].equals(b.likePath)) {
                return notFound();
            }
            List<Mark> marks = g[2].equals("favorites") ? b.favorites : b.likes;
            if (g[3] == null && m.equals("POST")) {
                long item = num(in, b.one), user = num(in, "user");
                if (find(b.items, item) == null || find(db.users, user) == null || mark(marks, item, user) != null) {
                    return json(400, Map.of("detail", "Unknown or duplicate."));
                }
                Mark k = new Mark();
                k.id = nextId(marks);
                k.item = item;
                k.user = user;
                marks.add(k);
                return json(201, Map.of("id", k.id, b.one, item, "user", user));
            }
            if (g[3] != null && m.equals("DELETE")) {
                long id = Long.parseLong(g[3].replace("/", ""));
                Mark k = id != 0 ? find(marks, id) : mark(marks, Long.parseLong(q.getOrDefault(b.one, "0")),
                        Long.parseLong(q.getOrDefault("user", "0")));
                return remove(marks, k);
            }
        }
        if (p.equals("/notifications/api/notifications/")) {
            if (m.equals("POST")) {
                Note n = new Note();
                n.id = nextId(db.notifications);
                n.title = str(in, "title");
                n.content = str(in, "content");
                n.sender = num(in, "sender");
                n.receiver = num(in, "receiver");
                n.send_time = new Date();
                db.notifications.add(n);
                return json(201, noteJson(n));
            }
            return paged(db.notifications.stream()
                    .filter(n -> !q.containsKey("receiver") || n.receiver == Long.parseLong(q.get("receiver")))
                    .filter(n -> !q.containsKey("status") || n.status == q.get("status").equals("1"))
                    .sorted(Comparator.comparing((Note n) -> n.send_time).thenComparingLong(n -> n.id).reversed())
                    .map(this::noteJson).collect(Collectors.toList()), q);
        }
        if ((g = at(p, "/notifications/api/notifications/(\\d+)/")) != null && m.equals("DELETE")) {
            return remove(db.notifications, find(db.notifications, Long.parseLong(g[1])));
        }
        if (p.equals("/notifications/api/changestatus/") && m.equals("PATCH")) {
            for (JsonElement id : in.getAsJsonArray("ids")) {
                Note n = find(db.notifications, id.getAsLong());
                if (n != null) {
                    n.status = true;
                }
            }
            return json(200, in);
        }
        if ((g = at(p, "/credits/api/user/(\\d+)/")) != null) {
            User u = find(db.users, Long.parseLong(g[1]));
            return u == null ? notFound() : json(200, Map.of("credits", u.credits));
        }
        if (p.equals("/credits/api/credits/") && m.equals("POST")) {
            User u = find(db.users, num(in, "user"));
            if (u == null) {
                return json(400, Map.of("detail", "Unknown user."));
            }
            u.credits += num(in, "credit");
            return json(201, in);
        }
        if (at(p, "/versions/api/versions/1/?") != null) {
            return json(200, db.version);
        }
        return notFound();
    }

    private Reply submit(JsonObject in) {
        User u = find(db.users, num(in, "create_user"));
        if (u == null) {
            return json(400, Map.of("detail", "Unknown user."));
        }
        if (u.credits < 3) {
            return json(400, Map.of("detail", "Not enough credits."));
        }
        Item it = new Item();
        it.id = nextId(db.compositions.items);
        it.status = 1;
        it.type = (int) num(in, "type");
        it.grade = (int) num(in, "grade");
        it.author = str(in, "author");
        it.title = str(in, "title");
        it.summary = str(in, "summary");
        it.create_user = u.id;
        it.docs = str(in, "docs");
        it.images = str(in, "images");
        it.create_time = new Date();
        it.url = pageUrl(db.compositions, it);
        db.compositions.items.add(it);
        u.credits -= 3;
        return json(201, itemJson(db.compositions, it, null));
    }

    private Reply deleteComposition(Board b, Item it) {
        if (b != db.compositions) {
            return json(405, Map.of("detail", "Method not allowed."));
        }
        User u = find(db.users, it.create_user);
        if (u != null && it.status < 3) {
            u.credits += 3;
        }
        b.items.remove(it);
        b.comments.removeIf(c -> c.item == it.id);
        b.favorites.removeIf(k -> k.item == it.id);
        b.likes.removeIf(k -> k.item == it.id);
        return new Reply(204, null, new byte[0]);
    }

    private boolean keep(Board b, Item it, Map<String, String> q) {
        String s = q.get("status"), cu = q.get("create_user"), t = q.get("title"), fav = q.get("favorite_user");
        return (s == null || it.status != null && it.status == Integer.parseInt(s))
                && (cu == null || it.create_user != null && it.create_user == Long.parseLong(cu))
                && (t == null || t.equals(it.title))
                && (fav == null || mark(b.favorites, it.id, Long.parseLong(fav)) != null);
    }

    private Reply upload(String contentType, byte[] body) throws Exception {
        Map<String, byte[]> parts = multipart(contentType, body);
        Upload up = parts.containsKey("token") ? tokens.get(new String(parts.get("token"), StandardCharsets.UTF_8)) : null;
        if (up == null || !parts.containsKey("file")) {
            return new Reply(401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
        }
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : up.key;
        files.put(up.bucket + "/" + key, parts.get("file"));
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(parts.get("file")));
        return new Reply(200, "application/json", GSON.toJson(Map.of("key", key, "hash", hash)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(data, delim, start);
            int head = indexOf(data, sep, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(data, start, head - start, StandardCharsets.UTF_8);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (nm.find()) {
                parts.put(nm.group(1), Arrays.copyOfRange(data, head + 4, next));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String page(Item it) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(it.title)).append("</title></head><body><h1>").append(esc(it.title))
                .append("</h1><p>").append(esc(it.author)).append("</p><p>").append(esc(it.body)).append("</p>");
        for (String key : (it.images == null ? "" : it.images).split(",")) {
            if (!key.isEmpty()) {
                sb.append("<img src=\"").append(base).append("/files/composition/").append(enc(key)).append("\">");
            }
        }
        for (String key : (it.docs == null ? "" : it.docs).split(",")) {
            if (!key.isEmpty()) {
                sb.append("<p><a href=\"").append(base).append("/files/composition/").append(enc(key)).append("\">")
                        .append(esc(key)).append("</a></p>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonObject itemJson(Board b, Item it, User me) {
        JsonObject o = GSON.toJsonTree(it).getAsJsonObject();
        o.remove("body");
        o.addProperty(b.one + "_like_count", b.likes.stream().filter(k -> k.item == it.id).count());
        o.addProperty(b.one + "_comment_count", b.comments.stream().filter(c -> c.item == it.id).count());
        o.addProperty("is_favorite", me != null && mark(b.favorites, it.id, me.id) != null);
        o.addProperty("is_liked", me != null && mark(b.likes, it.id, me.id) != null);
        if (it.create_user != null) {
            User u = find(db.users, it.create_user);
            o.addProperty("create_user_name", u == null ? null : u.username);
        }
        return o;
    }

    private JsonObject commentJson(Comment c) {
        User u = find(db.users, c.user);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        o.add("time", GSON.toJsonTree(c.time));
        o.addProperty("username", u == null ? "" : u.username);
        o.addProperty("usericon", u == null || u.icon == null || u.icon.isEmpty() ? DEFAULT_ICON : u.icon);
        return o;
    }

    private JsonObject noteJson(Note n) {
        JsonObject o = GSON.toJsonTree(n).getAsJsonObject();
        User s = find(db.users, n.sender);
        o.addProperty("sender_nickname", s == null ? "" : s.nickname != null ? s.nickname : s.username);
        return o;
    }

    private Reply paged(List<JsonObject> all, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("page_size", String.valueOf(Math.max(1, all.size()))));
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        if (page < 1 || page > pages) {
            return json(404, Map.of("detail", "Invalid page."));
        }
        JsonArray results = new JsonArray();
        all.subList((page - 1) * size, Math.min(all.size(), page * size)).forEach(results::add);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("count", all.size());
        o.put("results", results);
        return json(200, o);
    }

    private User authUser(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] up = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        User u = userByName(up[0]);
        return u != null && up.length == 2 && up[1].equals(u.password) ? u : null;
    }

    private User userByName(String name) {
        return db.users.stream().filter(u -> u.username.equals(name)).findFirst().orElse(null);
    }

    private Board board(String name) {
        return name.equals("articles") ? db.articles : db.compositions;
    }

    private static Mark mark(List<Mark> marks, long item, long user) {
        return marks.stream().filter(k -> k.item == item && k.user == user).findFirst().orElse(null);
    }

    private static <T extends Row> T find(List<T> rows, long id) {
        return rows.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    private static <T extends Row> Reply remove(List<T> rows, T row) {
        return row == null || !rows.remove(row) ? notFound() : new Reply(204, null, new byte[0]);
    }

    private static long nextId(List<? extends Row> rows) {
        return rows.stream().mapToLong(r -> r.id).max().orElse(0) + 1;
    }

    private static JsonObject parse(byte[] raw) {
        JsonElement e = raw.length == 0 ? null : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return json(404, Map.of("detail", "Not found."));
    }
}
