/*
 * Stand-in for the drawing web API server, which can't be had. It answers every "api/?" function that
 * HqDrawingCenter calls (XOR+Base64 query m/f/a/t, POST args and multipart files, usertoken/imei headers,
 * replies {Result, RetCode, ErrorMsg, RetObject}) over an in-memory store, serves back the files it stores
 * (drawings/?<encrypted id>, thumbs, head icons, advert images), answers the update check
 * (fyapi.ashx?f=CheckNew) for the version it is started with and serves that APK, the ad-centre list, and
 * the auto-draw search (QhAutoDraw.ashx, f=Search) with simple SVG shapes computed from the sketch.
 * SMS codes are generated and printed here, not sent. Start: DrawingApiServer PORT [VERSION] (see README).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DrawingApiServer implements HttpHandler {
    static final int PAGE_SIZE = 20;
    /** A drawing counts as fine (featured, recommended) once this many users voted it up. */
    static final int FINE_VOTES = 1;
    static final String DEFAULT_ICON = "icons/default.png";
    static final Set<String> NEEDS_LOGIN = new HashSet<>(Arrays.asList("ChangeUserHeadIcon", "ModifyUserInfo",
            "IsUserInMyFocused", "AddFocus", "RemoveFocus", "LoadFocusedUsers", "LoadMyFollowers", "LoadUsersCategory",
            "SetUserCategory", "PublishDrawing", "UnPublishDrawing", "Find", "LoadUserFavoriteDrawings", "AddFavorite",
            "RemoveFavorite", "VoteUp", "VoteDown", "PostComment", "GetMyComments", "GetMyVotes"));

    static class User {
        int id, gender = 2, country, score, level;
        boolean disabled;
        String phone = "", email = "", nick = "", icon = DEFAULT_ICON, area = "", pass = "", social = "";
        final LinkedHashMap<Integer, Long> focused = new LinkedHashMap<>(), favorites = new LinkedHashMap<>();
        List<Integer> cats = new ArrayList<>();
    }
    static class Drawing {
        int id, cat, author, views;
        String guid = UUID.randomUUID().toString(), content = "", tags = "";
        long time = System.currentTimeMillis();
        final LinkedHashMap<Integer, Long> votes = new LinkedHashMap<>();
        final List<FileInfo> files = new ArrayList<>();
    }
    static class FileInfo { int id; String type, thumb; byte[] data; }
    static class Comment { int user, drawing; long time = System.currentTimeMillis(); String content; }
    static class Session { int user; String imei; }
    static class SmsCode { String phone, code, purpose; long expires; }
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    final String key, version;
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, SmsCode> codes = new HashMap<>();
    final TreeMap<Integer, Drawing> drawings = new TreeMap<>(Comparator.reverseOrder()); // newest first
    final Map<Integer, FileInfo> files = new HashMap<>();
    final Map<String, byte[]> blobs = new HashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<String> actions = new ArrayList<>();
    final JsonObject seed;
    int nextUser = 1000, nextDrawing = 1, nextFile = 1, nextBlob = 1;
    HttpServer http;

    public DrawingApiServer(String key, String version, JsonObject seed) {
        this.key = key;
        this.version = version;
        this.seed = seed;
        blobs.put(DEFAULT_ICON, png(0x9e9e9e, 64, 64));
        for (JsonElement e : seed.getAsJsonArray("Advers")) {
            JsonObject ad = e.getAsJsonObject();
            blobs.put(ad.get("Name").getAsString(), png(Integer.parseInt(ad.remove("Color").getAsString().substring(1), 16), 640, 240));
        }
    }

    /** Starts on the port (0 picks a free one); version is the newest app version offered, or null. */
    public static DrawingApiServer start(int port, String version) throws IOException {
        String seedFile = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        DrawingApiServer s = new DrawingApiServer(System.getProperty("stubserver.key", "{YOUR-API-KEY}"), version, seed);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.http.start();
        System.out.println("Drawing API stand-in listening on http://127.0.0.1:" + s.port() + "/");
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
    }

    /** The last SMS code generated for the phone (the server only prints it; there is no SMS gateway). */
    public synchronized String sentCode(String phone) {
        String ret = null;
        for (SmsCode c : codes.values()) if (c.phone.equals(phone)) ret = c.code;
        return ret;
    }

    /** Disables the account of the phone (as the site's staff would): its status becomes 2 and it can't log in. */
    public synchronized void disable(String phone) {
        byPhone(phone).disabled = true;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").substring(1);
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("api/")) {
                reply(ex, 200, "application/json", api(ex, query == null ? "" : query, body));
            } else if (path.equals("drawings/")) {
                FileInfo f;
                synchronized (this) { f = files.get(Integer.parseInt(decrypt(URLDecoder.decode(query, "UTF-8")))); }
                if (f == null) reply(ex, 404, "text/plain", "no such file".getBytes());
                else reply(ex, 200, "application/octet-stream", f.data);
            } else if (path.equalsIgnoreCase("fyapi.ashx")) {
                reply(ex, 200, "application/json", fyapi(ex, params(query)));
            } else if (path.equalsIgnoreCase("QhAutoDraw.ashx")) {
                reply(ex, 200, "application/json", autoDraw(new String(body, StandardCharsets.UTF_8), params(query)));
            } else if (path.equalsIgnoreCase("adcenter/index.aspx")) {
                JsonElement ads = seed.getAsJsonObject("AdCenter").get(params(query).getOrDefault("app", ""));
                reply(ex, 200, "application/json", json(true, 0, null, ads == null ? Collections.emptyList() : ads));
            } else {
                byte[] data;
                synchronized (this) { data = blobs.get(path); }
                if (data == null) reply(ex, 404, "text/plain", "not found".getBytes());
                else reply(ex, 200, contentType(path), data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "application/json", json(false, 500, String.valueOf(e), null));
        }
    }

    static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".svg")) return "image/svg+xml";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Plain key=value pairs of a query or form body; a part without "=" is kept under "". */
    static Map<String, String> params(String s) throws IOException {
        Map<String, String> ret = new HashMap<>();
        if (s != null) for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i < 0) ret.put("", p);
            else ret.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return ret;
    }

    String decrypt(String base64) {
        byte[] b = Base64.getMimeDecoder().decode(base64);
        for (int i = 0; i < b.length; i++) b[i] = (byte) (b[i] ^ key.charAt(i % key.length()));
        return new String(b, StandardCharsets.UTF_8);
    }

    byte[] json(boolean ok, int code, String msg, Object ret) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Result", ok);
        r.put("RetCode", code);
        r.put("ErrorMsg", msg);
        r.put("RetObject", ret);
        return gson.toJson(r).getBytes(StandardCharsets.UTF_8);
    }

    /** The query holds the encrypted "m=&f=&a=&t=" (a only for GET); POST args come as a query or form field. */
    byte[] api(HttpExchange ex, String query, byte[] body) throws IOException {
        Map<String, String> plain = params(query);
        Map<String, String> q = params(decrypt(URLDecoder.decode(plain.get(""), "UTF-8")));
        List<Map.Entry<String, byte[]>> upload = new ArrayList<>();
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ctype.startsWith("multipart/")) multipart(body, ctype, plain, upload);
        else if (ctype.startsWith("application/x-www-form-urlencoded")) plain.putAll(params(new String(body, StandardCharsets.UTF_8)));
        String args = q.containsKey("a") ? q.get("a") : plain.get("args");
        JsonElement a = args == null || args.isEmpty() ? null : JsonParser.parseString(args);
        String token = ex.getRequestHeaders().getFirst("usertoken");
        if (token == null || token.isEmpty()) token = q.getOrDefault("t", "");
        String imei = Objects.toString(ex.getRequestHeaders().getFirst("imei"), "");
        String func = q.getOrDefault("f", "");
        try {
            Object ret;
            synchronized (this) {
                ret = call(func, a != null && a.isJsonObject() ? a.getAsJsonObject() : new JsonObject(), token, imei, upload);
            }
            return json(true, 0, null, ret);
        } catch (ApiError e) {
            return json(false, e.code, e.getMessage(), null);
        }
    }

    /** xUtils' MultipartBody: one part per file, named after the file; parts without a filename are fields. */
    static void multipart(byte[] body, String ctype, Map<String, String> fields, List<Map.Entry<String, byte[]>> files) {
        String boundary = ctype.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1); // byte-per-char, so offsets match the body
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) files.add(new AbstractMap.SimpleEntry<>(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), data));
            else fields.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    // ---- API functions ----

    static int intArg(JsonObject a, String k) {
        if (!a.has(k) || a.get(k).isJsonNull()) throw new ApiError(400, "missing argument " + k);
        return a.get(k).getAsInt();
    }

    static String stringArg(JsonObject a, String k) {
        return a.has(k) && !a.get(k).isJsonNull() ? a.get(k).getAsString().trim() : "";
    }

    static void check(boolean ok, String msg) {
        if (!ok) throw new ApiError(400, msg);
    }

    Object call(String f, JsonObject a, String token, String imei, List<Map.Entry<String, byte[]>> upload) {
        Session session = sessions.get(token);
        User me = session == null ? null : users.get(session.user);
        if (NEEDS_LOGIN.contains(f)) need(me);
        switch (f) {
            // accounts
            case "RegistOrLoginByPhone": return sendCode(stringArg(a, "phone"), "login");
            case "FindPassword":
                check(byPhone(stringArg(a, "phone")) != null, "this phone number is not registered");
                return sendCode(stringArg(a, "phone"), "password");
            case "LoginUserByPhoneCode": {
                User u = byPhone(checkCode(a, "login"));
                check(u != null, "this phone number is not registered");
                return login(u, imei);
            }
            case "RegistAndLoginUser": {
                String phone = checkCode(a, "login");
                User u = byPhone(phone);
                if (u == null) {
                    u = newUser();
                    u.phone = phone;
                    u.nick = "user" + phone.substring(Math.max(0, phone.length() - 4));
                }
                return login(u, imei);
            }
            case "ResetPasswordAndLogin": {
                User u = byPhone(checkCode(a, "password"));
                check(!stringArg(a, "pass").isEmpty(), "empty password");
                u.pass = hash(u, stringArg(a, "pass"));
                return login(u, imei);
            }
            case "Login": {
                String name = stringArg(a, "phone");
                User u = users.values().stream().filter(x -> name.equals(x.phone) || name.equalsIgnoreCase(x.email)).findFirst().orElse(null);
                check(u != null && !u.pass.isEmpty() && u.pass.equals(hash(u, stringArg(a, "pass"))), "wrong account or password");
                return login(u, imei);
            }
            case "RegistUser": {
                String email = stringArg(a, "email");
                check(email.contains("@") && !stringArg(a, "pass").isEmpty() && !stringArg(a, "nickname").isEmpty(), "e-mail, password and nickname are required");
                check(users.values().stream().noneMatch(x -> email.equalsIgnoreCase(x.email)), "this e-mail is already registered");
                User u = newUser();
                u.email = email;
                u.nick = stringArg(a, "nickname");
                u.pass = hash(u, stringArg(a, "pass"));
                return true;
            }
            case "LoginByToken":
                if (session == null || !(session.imei.isEmpty() || imei.isEmpty() || session.imei.equals(imei)))
                    throw new ApiError(401, "please log in again");
                return loginResult(token, me);
            // The sign-in services can't be asked here, so the identity they name is taken as given.
            case "LoginByQQ": return socialLogin("qq:" + stringArg(a, "openid"), stringArg(a, "token"), imei);
            case "LoginByWeibo": return socialLogin("weibo:" + stringArg(a, "openid"), stringArg(a, "token"), imei);
            case "LoginByWeChat": return socialLogin("wechat:" + stringArg(a, "code"), stringArg(a, "code"), imei);
            // profiles
            case "ChangeUserHeadIcon": {
                check(upload.size() == 1, "one image file expected");
                Map.Entry<String, byte[]> e = upload.get(0);
                me.icon = "icons/" + me.id + "_" + nextBlob++ + ext(e.getKey());
                blobs.put(me.icon, e.getValue());
                return me.icon;
            }
            case "ModifyUserInfo": {
                String k = stringArg(a, "key"), v = stringArg(a, "value");
                switch (k) {
                    case "NickName": check(!v.isEmpty(), "empty nickname"); me.nick = v; break;
                    case "Gender": check(intArg(a, "value") >= 0 && intArg(a, "value") <= 2, "bad gender"); me.gender = intArg(a, "value"); break;
                    case "Area": me.area = v; break;
                    case "Country": me.country = intArg(a, "value"); break;
                    case "Email": check(v.contains("@"), "bad e-mail"); me.email = v; break;
                    default: throw new ApiError(400, "unknown field " + k);
                }
                return true;
            }
            case "GetUserById": return userJson(user(intArg(a, "userid")), me);
            case "GetUserInfoById": {
                User u = user(intArg(a, "userid"));
                return obj("Id", u.id, "NickName", u.nick, "HeadIcon", u.icon, "Gender", u.gender,
                        "Works", drawings.values().stream().filter(d -> d.author == u.id).count(),
                        "Follows", u.focused.size(), "Followers", followers(u).size(),
                        "isFollow", me != null && me.focused.containsKey(u.id));
            }
            // follows
            case "IsUserInMyFocused": return me.focused.containsKey(intArg(a, "focusedid"));
            case "AddFocus": {
                User u = user(intArg(a, "focusedid"));
                check(u != me, "you can't follow yourself");
                check(!me.focused.containsKey(u.id), "already followed");
                me.focused.put(u.id, System.currentTimeMillis());
                return true;
            }
            case "RemoveFocus":
                check(me.focused.remove(intArg(a, "focusedid")) != null, "not followed");
                return true;
            case "LoadFocusedUsers":
                return page(me.focused.entrySet().stream().sorted(newest()).map(e -> followerJson(users.get(e.getKey()), e.getValue(), users.get(e.getKey()).focused.containsKey(me.id))), a);
            case "LoadMyFollowers": {
                User m = me;
                return page(followers(m).entrySet().stream().sorted(newest())
                        .map(e -> followerJson(users.get(e.getKey()), e.getValue(), m.focused.containsKey(e.getKey()))), a);
            }
            // categories
            case "LoadUserCategories": return seed.get("Categories");
            case "LoadUsersCategory": return me.cats;
            case "SetUserCategory": {
                List<Integer> ids = new ArrayList<>();
                for (String c : stringArg(a, "categories").split(",")) if (!c.trim().isEmpty()) ids.add(Integer.parseInt(c.trim()));
                for (int id : ids) category(id);
                me.cats = ids;
                return true;
            }
            // drawings
            case "PublishDrawing": {
                category(intArg(a, "catid"));
                check(!upload.isEmpty(), "no drawing files");
                Drawing d = new Drawing();
                d.id = nextDrawing++;
                d.cat = intArg(a, "catid");
                d.author = me.id;
                d.content = stringArg(a, "content");
                d.tags = stringArg(a, "tags");
                for (Map.Entry<String, byte[]> e : upload) {
                    FileInfo fi = new FileInfo();
                    fi.id = nextFile++;
                    fi.type = ext(e.getKey());
                    fi.data = e.getValue();
                    // a picture is its own thumb; a .drawing file gets a plain placeholder
                    boolean image = fi.type.matches("\\.(png|jpe?g|gif|bmp|webp)");
                    fi.thumb = "thumbs/" + fi.id + (image ? fi.type : ".png");
                    blobs.put(fi.thumb, image ? fi.data : png(0x4a90d9, 320, 240));
                    files.put(fi.id, fi);
                    d.files.add(fi);
                }
                drawings.put(d.id, d);
                return drawingJson(d, me);
            }
            case "UnPublishDrawing": {
                Drawing d = drawing(intArg(a, "drawingid"));
                check(d.author == me.id, "only the author can remove a drawing");
                drawings.remove(d.id);
                for (FileInfo fi : d.files) { files.remove(fi.id); blobs.remove(fi.thumb); }
                for (User u : users.values()) u.favorites.remove(d.id);
                comments.removeIf(c -> c.drawing == d.id);
                return true;
            }
            case "LoadDrawingInfo": {
                Drawing d = drawing(intArg(a, "drawingid"));
                d.views++;
                return drawingJson(d, me);
            }
            case "LoadDrawingsByCat": {
                JsonObject cat = category(intArg(a, "cat"));
                int id = cat.get("ID").getAsInt();
                return byId(cat.get("Type").getAsInt() == 1 ? this::fine : d -> d.cat == id, a, me);
            }
            case "Find": {
                User m = me;
                return byId(d -> m.focused.containsKey(d.author), a, me);
            }
            case "GetRecommendDrawings":
                return drawings.values().stream().filter(this::fine).sorted(Comparator.comparingInt((Drawing d) -> -d.votes.size()))
                        .limit(PAGE_SIZE).map(d -> drawingJson(d, me)).collect(Collectors.toList());
            case "LoadUserDrawings": {
                int uid = user(intArg(a, "userid")).id;
                return page(drawings.values().stream().filter(d -> d.author == uid).map(d -> drawingJson(d, me)), a);
            }
            case "LoadUserFavoriteDrawings":
                return page(me.favorites.entrySet().stream().sorted(newest()).map(e -> drawingJson(drawings.get(e.getKey()), me)), a);
            case "AddFavorite": {
                Drawing d = drawing(intArg(a, "drawingid"));
                check(!me.favorites.containsKey(d.id), "already in your favourites");
                me.favorites.put(d.id, System.currentTimeMillis());
                return true;
            }
            case "RemoveFavorite":
                check(me.favorites.remove(drawing(intArg(a, "drawingid")).id) != null, "not in your favourites");
                return true;
            case "VoteUp": {
                Drawing d = drawing(intArg(a, "drawingid"));
                check(!d.votes.containsKey(me.id), "already voted");
                d.votes.put(me.id, System.currentTimeMillis());
                return true;
            }
            case "VoteDown":
                check(drawing(intArg(a, "drawingid")).votes.remove(me.id) != null, "not voted");
                return true;
            // comments and messages
            case "PostComment": {
                Drawing d = drawing(intArg(a, "drawingid"));
                Comment c = new Comment();
                c.user = me.id;
                c.drawing = d.id;
                c.content = stringArg(a, "content");
                check(!c.content.isEmpty(), "empty comment");
                comments.add(c);
                return commentJson(c);
            }
            case "LoadDrawingComments": {
                int id = drawing(intArg(a, "drawingid")).id;
                return page(reversed(comments).stream().filter(c -> c.drawing == id).map(this::commentJson), a);
            }
            case "GetMyComments": {
                User m = me;
                return page(reversed(comments).stream().filter(c -> drawings.get(c.drawing).author == m.id).map(c -> {
                    Map<String, Object> o = commentJson(c);
                    o.put("Thumb", thumb(drawings.get(c.drawing)));
                    o.put("CommentTime", o.remove("Time"));
                    return o;
                }), a);
            }
            case "GetMyVotes": {
                User m = me;
                List<Map<String, Object>> votes = new ArrayList<>();
                for (Drawing d : drawings.values()) if (d.author == m.id) for (Map.Entry<Integer, Long> v : d.votes.entrySet()) {
                    User u = users.get(v.getKey());
                    votes.add(obj("UserId", u.id, "DrawingId", d.id, "HeadIcon", u.icon, "NickName", u.nick, "Thumb", thumb(d), "VoteTime", time(v.getValue())));
                }
                votes.sort(Comparator.comparing((Map<String, Object> o) -> (String) o.get("VoteTime")).reversed());
                return page(votes.stream(), a);
            }
            case "GetSquareAdvers": return seed.get("Advers");
            default: throw new ApiError(404, "unknown function " + f);
        }
    }

    static User need(User me) {
        if (me == null) throw new ApiError(401, "please log in first");
        return me;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new ApiError(400, "no such user");
        return u;
    }

    Drawing drawing(int id) {
        Drawing d = drawings.get(id);
        if (d == null) throw new ApiError(400, "no such drawing");
        return d;
    }

    JsonObject category(int id) {
        for (JsonElement e : seed.getAsJsonArray("Categories"))
            if (e.getAsJsonObject().get("ID").getAsInt() == id) return e.getAsJsonObject();
        throw new ApiError(400, "no such category " + id);
    }

    User byPhone(String phone) {
        return users.values().stream().filter(u -> !phone.isEmpty() && phone.equals(u.phone)).findFirst().orElse(null);
    }

    User newUser() {
        User u = new User();
        u.id = nextUser++;
        users.put(u.id, u);
        return u;
    }

    /** AccountStatus: User 0 = new number, 1 = registered, 2 = disabled; Guid names this code. */
    Object sendCode(String phone, String purpose) {
        check(phone.matches("\\+?\\d{5,15}"), "bad phone number");
        SmsCode c = new SmsCode();
        c.phone = phone;
        c.purpose = purpose;
        c.code = String.format("%04d", random.nextInt(10000));
        c.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        String guid = UUID.randomUUID().toString();
        codes.put(guid, c);
        System.out.println("SMS to " + phone + ": your code is " + c.code);
        User u = byPhone(phone);
        return obj("User", u == null ? 0 : u.disabled ? 2 : 1, "Guid", guid);
    }

    /** Checks and uses up the code sent under the guid; returns its phone. */
    String checkCode(JsonObject a, String purpose) {
        SmsCode c = codes.get(stringArg(a, "guid"));
        check(c != null && c.purpose.equals(purpose) && c.phone.equals(stringArg(a, "phone")) && c.expires > System.currentTimeMillis(),
                "please get a new code");
        check(c.code.equals(stringArg(a, "code")), "wrong code");
        codes.remove(stringArg(a, "guid"));
        return c.phone;
    }

    Object login(User u, String imei) {
        check(!u.disabled, "this account is disabled");
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        Session s = new Session();
        s.user = u.id;
        s.imei = imei;
        sessions.put(token, s);
        return loginResult(token, u);
    }

    Object loginResult(String token, User u) {
        return obj("token", token, "user", userJson(u, u));
    }

    Object socialLogin(String identity, String token, String imei) {
        check(!token.isEmpty() && !identity.endsWith(":"), "sign-in was not completed");
        User u = users.values().stream().filter(x -> identity.equals(x.social)).findFirst().orElse(null);
        if (u == null) {
            u = newUser();
            u.social = identity;
            u.nick = "user" + u.id;
        }
        return login(u, imei);
    }

    String hash(User u, String pass) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((u.id + ":" + pass).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Map<Integer, Long> followers(User u) {
        Map<Integer, Long> ret = new HashMap<>();
        for (User x : users.values()) if (x.focused.containsKey(u.id)) ret.put(x.id, x.focused.get(u.id));
        return ret;
    }

    boolean fine(Drawing d) { return d.votes.size() >= FINE_VOTES; }

    /** Drawings newest first: searchnew gives those above lastid, else those below it (lastid 0: from the newest). */
    Object byId(Predicate<Drawing> filter, JsonObject a, User me) {
        int last = intArg(a, "lastid");
        boolean newer = a.has("searchnew") && a.get("searchnew").getAsBoolean();
        return drawings.values().stream().filter(filter).filter(d -> newer ? d.id > last : last == 0 || d.id < last)
                .limit(PAGE_SIZE).map(d -> drawingJson(d, me)).collect(Collectors.toList());
    }

    static <T> List<T> page(java.util.stream.Stream<T> items, JsonObject a) {
        return items.skip((long) intArg(a, "page") * PAGE_SIZE).limit(PAGE_SIZE).collect(Collectors.toList());
    }

    static Comparator<Map.Entry<Integer, Long>> newest() {
        return Comparator.comparing((Map.Entry<Integer, Long> e) -> e.getValue()).reversed();
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i).toLowerCase(Locale.ROOT);
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(t));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    String thumb(Drawing d) { return d.files.isEmpty() ? "" : d.files.get(0).thumb; }

    Map<String, Object> userJson(User u, User me) {
        boolean self = u == me;
        return obj("Id", u.id, "Phone", self ? u.phone : "", "NickName", u.nick, "Email", self ? u.email : "", "HeadIcon", u.icon,
                "Country", u.country, "Gender", u.gender, "Area", u.area, "Score", u.score, "Level", u.level,
                "Follows", u.focused.size(), "Followers", followers(u).size());
    }

    Map<String, Object> followerJson(User u, long since, boolean followed) {
        return obj("UserId", u.id, "HeadIcon", u.icon, "NickName", u.nick, "FollowTime", time(since), "IsFollow", followed);
    }

    Map<String, Object> commentJson(Comment c) {
        User u = users.get(c.user);
        return obj("UserId", u.id, "DrawingId", c.drawing, "Time", time(c.time), "Content", c.content, "NickName", u.nick, "HeadIcon", u.icon);
    }

    Map<String, Object> drawingJson(Drawing d, User me) {
        User u = users.get(d.author);
        List<Object> infos = new ArrayList<>();
        for (FileInfo fi : d.files) infos.add(obj("id", fi.id, "type", fi.type, "thumb", fi.thumb, "fileUrl", ""));
        return obj("ID", d.id, "Category", d.cat, "Guid", d.guid, "AuthorId", u.id, "AuthorName", u.nick, "AuthorIcon", u.icon,
                "Content", d.content, "Tags", d.tags, "Time", time(d.time), "PraiseCount", d.votes.size(),
                "CommentCount", comments.stream().filter(c -> c.drawing == d.id).count(), "ViewCount", d.views, "IsFine", fine(d),
                "IsFavorited", me != null && me.favorites.containsKey(d.id), "IsVoteUp", me != null && d.votes.containsKey(me.id),
                "fileInfos", infos);
    }

    // ---- update check, ad centre, auto-draw ----

    /** f=CheckNew, a={ver, imei}: offers the started version with its APK when it is newer than ver. */
    synchronized byte[] fyapi(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject a = q.containsKey("a") ? JsonParser.parseString(q.get("a")).getAsJsonObject() : new JsonObject();
        if ("AddAction".equals(q.get("f"))) {
            actions.add(a.toString());
            return json(true, 0, null, true);
        }
        if (!"CheckNew".equals(q.get("f"))) return json(false, 404, "unknown function", null);
        String ver = stringArg(a, a.has("ver") ? "ver" : "version");
        if (version == null || compareVersions(version, ver) <= 0) return json(false, 0, "already the newest version", null);
        String apk = "apk/drawing-" + version + ".apk";
        if (!blobs.containsKey(apk)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(version.getBytes(StandardCharsets.UTF_8));
            }
            blobs.put(apk, out.toByteArray());
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        return json(true, 0, null, obj("Version", version, "Desc", seed.get("UpdateDesc").getAsString(), "Url", base + apk));
    }

    static int compareVersions(String x, String y) {
        String[] a = x.split("\\."), b = y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int p = i < a.length ? num(a[i]) : 0, r = i < b.length ? num(b[i]) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /**
     * f=Search, a={width, height, points:[["x,y",...] per stroke]} (sent unencoded). Answers shapes fitted to the
     * sketch's bounds, the likeliest first: a line for an open stroke, else the one whose area share of the bounds
     * is nearest the sketch's (rectangle 1, ellipse pi/4, triangle 1/2); the sketch itself comes last.
     */
    synchronized byte[] autoDraw(String body, Map<String, String> q) throws IOException {
        int at = body.indexOf("a=");
        String f = body.startsWith("f=") ? body.substring(2, Math.max(2, body.indexOf('&'))) : q.get("f");
        if (!"Search".equals(f) || at < 0) return json(false, 404, "unknown function", null);
        String arg = body.substring(at + 2).trim();
        if (!arg.startsWith("{")) arg = URLDecoder.decode(arg, "UTF-8");
        List<List<float[]>> strokes = new ArrayList<>();
        float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE, maxx = -Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
        for (JsonElement s : JsonParser.parseString(arg).getAsJsonObject().getAsJsonArray("points")) {
            List<float[]> pts = new ArrayList<>();
            for (JsonElement p : s.getAsJsonArray()) {
                String[] xy = p.getAsString().split(",");
                float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
                pts.add(new float[]{x, y});
                minx = Math.min(minx, x); maxx = Math.max(maxx, x); miny = Math.min(miny, y); maxy = Math.max(maxy, y);
            }
            if (!pts.isEmpty()) strokes.add(pts);
        }
        if (strokes.isEmpty()) return json(false, 400, "empty sketch", null);
        float w = Math.max(1, maxx - minx), h = Math.max(1, maxy - miny);
        List<float[]> main = Collections.max(strokes, Comparator.comparingInt(List::size));
        float[] first = main.get(0), last = main.get(main.size() - 1);
        boolean closed = Math.hypot(first[0] - last[0], first[1] - last[1]) < 0.25 * Math.hypot(w, h);
        double area = 0;
        for (int k = 0; k < main.size(); k++) {
            float[] p = main.get(k), n = main.get((k + 1) % main.size());
            area += p[0] * n[1] - n[0] * p[1];
        }
        double share = Math.abs(area) / 2 / (w * h);
        String sw = "stroke=\"#000000\" stroke-width=\"2\" fill=\"none\"";
        Map<String, String> shapes = new LinkedHashMap<>();
        shapes.put("line", String.format(Locale.ROOT, "<line x1=\"%.1f\" y1=\"%.1f\" x2=\"%.1f\" y2=\"%.1f\" %s/>",
                first[0] - minx, first[1] - miny, last[0] - minx, last[1] - miny, sw));
        shapes.put("rectangle", String.format(Locale.ROOT, "<rect x=\"0\" y=\"0\" width=\"%.1f\" height=\"%.1f\" %s/>", w, h, sw));
        shapes.put("ellipse", String.format(Locale.ROOT, "<ellipse cx=\"%.1f\" cy=\"%.1f\" rx=\"%.1f\" ry=\"%.1f\" %s/>", w / 2, h / 2, w / 2, h / 2, sw));
        shapes.put("triangle", String.format(Locale.ROOT, "<polygon points=\"%.1f,0 %.1f,%.1f 0,%.1f\" %s/>", w / 2, w, h, h, sw));
        StringBuilder sketch = new StringBuilder();
        for (List<float[]> pts : strokes) {
            sketch.append("<polyline points=\"");
            for (float[] p : pts) sketch.append(String.format(Locale.ROOT, "%.1f,%.1f ", p[0] - minx, p[1] - miny));
            sketch.append("\" ").append(sw).append("/>");
        }
        shapes.put("sketch", sketch.toString());
        String best = !closed ? "line" : share > 0.9 ? "rectangle" : share > 0.64 ? "ellipse" : "triangle";
        List<String> order = new ArrayList<>(shapes.keySet());
        order.remove(best);
        order.add(0, best);
        List<Object> ret = new ArrayList<>();
        for (String name : order) {
            String path = "autodraw/" + nextBlob++ + ".svg";
            blobs.put(path, String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%.1f\" height=\"%.1f\" viewBox=\"0 0 %.1f %.1f\">%s</svg>",
                    w, h, w, h, shapes.get(name)).getBytes(StandardCharsets.UTF_8));
            ret.add(obj("Name", name, "Urls", Collections.singletonList("/" + path)));
        }
        return json(true, 0, null, ret);
    }

    /** A plain one-colour PNG (placeholder art for thumbs, icons and adverts). */
    static byte[] png(int rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w); i.writeInt(h); i.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
