/*
 * Stand-in for the app's own server (api.learnapp.example, api.learning-app.example and the CDN
 * cdn.learnapp.example), which is not part of this tree: a local HTTP server on 127.0.0.1 with
 * in-memory state. It serves every path that RetrofitServices, AppService (with the dynamic URLs
 * of AppRepository.loadDynamicUrl) and the downloads ask for, with the request and answer shapes
 * their callers build and read. The catalogue, main data, store products, rewards, banners and
 * the content files are data it loads from stubs/host/server-data. "{server}" in that data
 * becomes this server's URL.
 *
 * Accounts, profiles, attendance, devices, push settings, favourites, contents used, learning
 * data, rewards and passes live in memory. Bodies the app encrypts (account create/delete/logout,
 * payment status, purchase validation and restore) and the data files it decrypts are handled
 * with CryptoUtil's scheme and the NativeMethod stand-in's keys.
 *
 * A Play purchase is never validated on its own: the store behind this server knows only the
 * purchases a test registered through registerPlayPurchase, and coupons only those registered
 * through registerCoupon. It grants no pass by itself.
 *
 * Start: String url = new LocalAppServer().start(); System.setProperty("kidsworld.server", url);
 */
package app.remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class LocalAppServer {
    // status codes the app's callers tell apart
    static final int OK = 0;
    static final int INVALID_TOKEN = 10101;      // LoginFlowManager.handleLoginError: relogin
    static final int UNKNOWN_USER = 10102;       // relogin
    static final int PROFILE_NOT_FOUND = 10115;  // SettingFirstUserData / SelectUserprofile
    static final int MAX_PROFILES = 10119;       // SettingFirstUserData: maxprofilesize
    static final int PURCHASE_NOT_FOUND = 10140; // the store found no such purchase
    static final int ALREADY_OWNED = 10141;      // PassManager: owned by another account
    static final int NO_GAME_LEFT = 10160;       // GameView: reported to the page as a failure
    static final int NOT_REGISTERED = 10301;     // PlayPermissionCallback: ask for registration
    static final int MAX_PROFILE_COUNT = 4;

    private final File dataDir;
    private HttpServer http;
    private String baseUrl;

    private JSONArray towns;
    private JSONObject mainData, store, rewards, banners;

    // in-memory state
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, Account> accountsByUser = new HashMap<>();
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Boolean> pushByClient = new HashMap<>();
    private final Map<String, String> fcmByClient = new HashMap<>();
    private final Map<String, Integer> contentUses = new HashMap<>();
    private final Map<String, JSONObject> storePurchases = new HashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, Payment> coupons = new HashMap<>();

    static class Account {
        String token, number, nickname, userId;
        final List<String> profileIds = new ArrayList<>();
        final Set<String> devices = new HashSet<>();
        final Set<String> attendanceDays = new HashSet<>();
        int mileage, gamesLeft;
        String gameDay = "";
        String pin = "";
    }

    static class Profile {
        String uuid, accountToken;
        JSONObject info = new JSONObject();
        String attendanceTime = "";
        int attendanceScore;
        final Map<String, Integer> favorites = new LinkedHashMap<>();
        int favoriteUpdate;
        final JSONObject learning = new JSONObject();
        String lastPlayTime = "0";
    }

    /** A pass held by an account (or, without one, by a device): a Play purchase or a coupon. */
    static class Payment {
        String owner, passType, billingType, billingId, productId, clientId;
        long start, end;
    }

    public LocalAppServer() {
        this(new File(System.getProperty("user.dir"), "stubs/host/server-data"));
    }

    public LocalAppServer(File dataDir) {
        this.dataDir = dataDir;
    }

    private static LocalAppServer shared;

    /**
     * One server per class loader, started on first use. ApiClientProvider builds its client once,
     * so tests that run after one another keep talking to the same server; reset() clears state.
     */
    public static synchronized LocalAppServer shared() throws IOException {
        if (shared == null) {
            shared = new LocalAppServer();
            shared.start();
        }
        return shared;
    }

    /**
     * Starts on 127.0.0.1, on the port of the app's setting kidsworld.server where the run gives one
     * (surefire does), else on an ephemeral port, and returns the URL ("http://127.0.0.1:port/").
     */
    public synchronized String start() throws IOException {
        String setting = System.getProperty("kidsworld.server");
        int port = setting == null ? 0 : java.net.URI.create(setting).getPort();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Math.max(port, 0)), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        reset();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-app-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return baseUrl;
    }

    public String url() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** Reloads the data files and drops every account, profile, purchase and record. */
    public synchronized void reset() {
        try {
            towns = readJson("catalogue.json").getJSONArray("towns");
            mainData = readJson("maindata.json");
            store = readJson("store.json");
            rewards = readJson("rewards.json");
            banners = readJson("banners.json");
        } catch (Exception e) {
            throw new IllegalStateException("server data in " + dataDir + ": " + e, e);
        }
        accountsByToken.clear();
        accountsByUser.clear();
        profiles.clear();
        pushByClient.clear();
        fcmByClient.clear();
        contentUses.clear();
        storePurchases.clear();
        payments.clear();
        coupons.clear();
    }

    // ---- calls only tests make: what the store and the coupon office know ----

    /** The Play store behind this server now knows this purchase (product id + purchase token). */
    public synchronized void registerPlayPurchase(String productId, String purchaseToken) throws JSONException {
        storePurchases.put(purchaseToken, new JSONObject().put("product_id", productId));
    }

    /** A coupon pass issued to a device, which coupon restore can move to an account. */
    public synchronized void registerCoupon(String billingId, String passType, String clientId, int days) throws JSONException {
        Payment p = new Payment();
        p.owner = "client:" + clientId;
        p.clientId = clientId;
        p.passType = passType;
        p.billingType = "coupon";
        p.billingId = billingId;
        p.productId = "";
        p.start = System.currentTimeMillis();
        p.end = p.start + days * 86400000L;
        coupons.put(billingId, p);
        payments.put(billingId, p);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Answer answer;
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, body);
            }
            if (answer == null) answer = json(404, new JSONObject().put("status", 404).put("msg", "no such path: " + path));
            send(ex, answer);
        } catch (Exception e) {
            send(ex, new Answer(500, "application/json; charset=utf-8", ("{\"status\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private Answer route(String method, String path, String body) throws Exception {
        if (method.equals("GET")) {
            if (path.startsWith("/v1/resource/version/kr/google/")) return text(fill(mainData.toString()));
            if (path.startsWith("/v1/banner/getMktBannerInfo/google/"))
                return json(200, banner(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1))));
            if (path.equals("/kidsworld/v1/reward/game")) return gamePage();
            return cdn(path);
        }
        if (path.startsWith("/kidsworld/")) {
            String api = path.substring("/kidsworld/".length());
            switch (api) {
                // encrypted bodies and answers
                case "v3.4/accounts/create": return sealed(accountCreate(open(body)));
                case "v3.4/accounts/delete": return sealed(accountDelete(open(body)));
                case "v3.4/accounts/logout": return sealed(accountTokenUpload(open(body)));
                case "v3/payments/status": return sealed(paymentStatus(open(body)));
                case "v3/payments/subscriptions/google": return sealed(validate(open(body)));
                case "v3/payments/subscriptions/google/restore": return sealed(restore(open(body)));
                // plain JSON
                case "v3.2/profile/list": return ok(profileList(new JSONObject(body)));
                case "v3.2/profile/create": return ok(profileCreate(new JSONObject(body)));
                case "v3.2/profile/update": return ok(profileUpdate(new JSONObject(body)));
                case "v3.2/profile/delete": return ok(profileDelete(new JSONObject(body)));
                case "v3.2/profile/attendance": return ok(attendance(new JSONObject(body)));
                case "v3/device/register": return ok(deviceRegisterV3(new JSONObject(body)));
                case "v3/device/set_push_info": return ok(setPush(new JSONObject(body)));
                case "v3/device/get_push_info": return ok(getPush(new JSONObject(body)));
                case "v1/account/device/check": return ok(deviceCheck(new JSONObject(body)));
                case "v1/account/device/register": return ok(deviceRegister(new JSONObject(body)));
                case "v3/payments/coupon/restore/ids": return ok(couponOwners(new JSONObject(body)));
                case "v3/payments/coupon/restore": return ok(couponRestore(new JSONObject(body)));
                case "v1/favorite/get": return ok(favoriteGet(new JSONObject(body)));
                case "v1/favorite/update": return ok(favoriteUpdate(new JSONObject(body)));
                case "v1/favorite/get_favorite_timestamp": return ok(favoriteTimestamp(new JSONObject(body)));
                case "v1/recommend/get/best/town": return ok(recommend("best", new JSONObject(body)));
                case "v1/recommend/get/class/town": return ok(recommend("class", new JSONObject(body)));
                case "v1/recommend/get/genre/town": return ok(recommend("genre", new JSONObject(body)));
                case "v1/recommend/get/new/town": return ok(recommend("new", new JSONObject(body)));
                case "v3/contents/used/com.tellavex.kidsworldforgoogleplay": return ok(contentsUsed(new JSONObject(body)));
                case "v1/external/create": return ok(externalCreate(formField(body, "data")));
                case "v3.1/learning/get": return ok(learningGet(new JSONObject(body)));
                case "v3.1/learning/lasttime": return ok(learningLastTime(new JSONObject(body)));
                case "v3.1/learning/insert": return ok(learningInsert(new JSONObject(body)));
                case "v1/reward/get/reward": return ok(reward(new JSONObject(body)));
                case "v1/reward/set/gamestart": return ok(gameStart(new JSONObject(body)));
                case "v3/payment/getStoreProductList": return ok(storeProducts(new JSONObject(body)));
                default:
                    break;
            }
            if (api.startsWith("v1/search/")) return ok(search(api.substring("v1/search/".length()).split("/"), new JSONObject(body)));
        }
        return null;
    }

    // ---- accounts ----

    private JSONObject accountCreate(JSONObject req) throws JSONException {
        String userId = req.optString("userid");
        if (userId.isEmpty()) return status(UNKNOWN_USER);
        Account a = accountsByUser.get(userId);
        boolean isNew = a == null;
        if (isNew) {
            a = new Account();
            a.userId = userId;
            a.token = UUID.randomUUID().toString().replace("-", "");
            a.number = String.valueOf(100000 + accountsByUser.size() + 1);
            a.nickname = "kakao" + userId;
            accountsByUser.put(userId, a);
            accountsByToken.put(a.token, a);
        }
        a.devices.add(req.optString("client_id"));
        return status(OK).put("data", new JSONObject().put("account_token", a.token).put("account_number", a.number)
                .put("account_nickname", a.nickname).put("is_new", isNew));
    }

    /** Kakao unlink: the account and all it holds are gone. */
    private JSONObject accountDelete(JSONObject req) throws JSONException {
        Account a = accountsByUser.remove(req.optString("userid"));
        if (a == null) return status(UNKNOWN_USER);
        accountsByToken.remove(a.token);
        for (String id : a.profileIds) profiles.remove(id);
        payments.values().removeIf(p -> p.owner.equals(a.token));
        return status(OK);
    }

    /** LoginFlowManager.uploadAccountToken: the device says which account it now uses. */
    private JSONObject accountTokenUpload(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        if (a == null) return status(INVALID_TOKEN);
        a.devices.add(req.optString("client_id"));
        return status(OK);
    }

    // ---- profiles ----

    private JSONObject profileList(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        if (a == null) return status(INVALID_TOKEN);
        if (a.profileIds.isEmpty()) return status(OK).put("data", JSONObject.NULL);
        JSONArray list = new JSONArray();
        for (String id : a.profileIds) list.put(profileJson(profiles.get(id)));
        return status(OK).put("data", new JSONObject().put("account_number", a.number).put("profiles", list));
    }

    private JSONObject profileJson(Profile p) throws JSONException {
        JSONObject o = new JSONObject(p.info.toString());
        o.put("profile_uuid", p.uuid);
        o.put("lastplaytime", p.lastPlayTime);
        o.put("attendance_time", p.attendanceTime);
        o.put("attendance_score", p.attendanceScore);
        return o;
    }

    private static final String[] PROFILE_FIELDS = {"given_name", "sur_name", "gender", "birthday", "character"};

    private JSONObject profileCreate(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        if (a == null) return status(INVALID_TOKEN);
        if (a.profileIds.size() >= MAX_PROFILE_COUNT) return status(MAX_PROFILES);
        Profile p = new Profile();
        p.uuid = UUID.randomUUID().toString();
        p.accountToken = a.token;
        p.info.put("create_time", now());
        copyProfileFields(req, p);
        profiles.put(p.uuid, p);
        a.profileIds.add(p.uuid);
        return status(OK).put("data", new JSONObject().put("profile_uuid", p.uuid));
    }

    private void copyProfileFields(JSONObject req, Profile p) throws JSONException {
        for (String f : PROFILE_FIELDS)
            if (req.has(f)) p.info.put(f, req.optString(f));
        p.info.put("name", (p.info.optString("sur_name") + p.info.optString("given_name")).trim());
    }

    private JSONObject profileUpdate(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        if (a == null) return status(INVALID_TOKEN);
        Profile p = profiles.get(req.optString("profile_uuid"));
        if (p == null || !p.accountToken.equals(a.token)) return status(PROFILE_NOT_FOUND);
        copyProfileFields(req, p);
        return status(OK);
    }

    /** SelectUserprofile sends no account token: the profile id alone names it. */
    private JSONObject profileDelete(JSONObject req) throws JSONException {
        Profile p = profiles.remove(req.optString("profile_uuid"));
        if (p == null) return status(PROFILE_NOT_FOUND);
        Account a = accountsByToken.get(p.accountToken);
        if (a != null) a.profileIds.remove(p.uuid);
        return status(OK);
    }

    /** Ten points a day, once a day (server's date); attending also earns the account mileage. */
    private JSONObject attendance(JSONObject req) throws JSONException {
        Profile p = profiles.get(req.optString("profile_uuid"));
        if (p == null) return status(PROFILE_NOT_FOUND);
        String today = now().substring(0, 10);
        if (!p.attendanceTime.startsWith(today)) {
            p.attendanceTime = now();
            p.attendanceScore += 10;
            Account a = accountsByToken.get(p.accountToken);
            if (a != null && a.attendanceDays.add(today)) a.mileage += rewards.optInt("attendance_mileage");
        }
        return status(OK).put("data", new JSONObject().put("attendance_time", p.attendanceTime).put("attendance_score", p.attendanceScore));
    }

    /** A connection PIN for linking another service, valid for three minutes. */
    private JSONObject externalCreate(String data) throws JSONException {
        Account a = accountsByToken.get(new JSONObject(data).optString("account_token"));
        if (a == null) return new JSONObject().put("result", INVALID_TOKEN);
        a.pin = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        return new JSONObject().put("result", 0).put("pincode", a.pin).put("timeout", "180");
    }

    // ---- devices and push ----

    /** Play permission: the device must be registered to the account. */
    private JSONObject deviceCheck(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        if (a == null) return status(INVALID_TOKEN);
        return status(a.devices.contains("play:" + req.optString("client_id")) ? OK : NOT_REGISTERED);
    }

    private JSONObject deviceRegister(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        if (a == null) return status(INVALID_TOKEN);
        a.devices.add("play:" + req.optString("client_id"));
        return status(OK);
    }

    private JSONObject deviceRegisterV3(JSONObject req) throws JSONException {
        fcmByClient.put(req.optString("client_id"), req.optString("fcm_token"));
        return status(OK);
    }

    private JSONObject setPush(JSONObject req) throws JSONException {
        pushByClient.put(req.optString("client_id"), req.optBoolean("value"));
        return status(OK);
    }

    /** JsonResponseInterceptor lifts "data", so SettingView reads "value" next to "status". */
    private JSONObject getPush(JSONObject req) throws JSONException {
        Boolean value = pushByClient.get(req.optString("client_id"));
        return status(OK).put("data", new JSONObject().put("value", value == null || value));
    }

    // ---- favourites (per profile; the timestamp tells the app when to download) ----

    private Profile profileOf(JSONObject req) throws JSONException {
        Profile p = profiles.get(req.optString("profile_uuid"));
        return p != null && p.accountToken.equals(req.optString("account_token")) ? p : null;
    }

    private JSONObject favoriteTimestamp(JSONObject req) throws JSONException {
        Profile p = profileOf(req);
        if (p == null) return status(PROFILE_NOT_FOUND);
        return status(OK).put("data", new JSONObject().put("last_update_timestamp", p.favoriteUpdate));
    }

    private JSONObject favoriteUpdate(JSONObject req) throws JSONException {
        Profile p = profileOf(req);
        if (p == null) return status(PROFILE_NOT_FOUND);
        JSONArray changes = req.optJSONArray("favorite_list");
        for (int i = 0; changes != null && i < changes.length(); i++) {
            JSONObject c = changes.getJSONObject(i);
            String key = c.optString("town_key");
            if (c.optString("favorite_flag").equals("remove")) p.favorites.remove(key);
            else if (town(key) != null) p.favorites.put(key, c.optInt("favorite_timestamp"));
        }
        p.favoriteUpdate = Math.max(p.favoriteUpdate + 1, (int) (System.currentTimeMillis() / 1000));
        return status(OK).put("data", new JSONObject().put("last_update_timestamp", p.favoriteUpdate));
    }

    private JSONObject favoriteGet(JSONObject req) throws JSONException {
        Profile p = profileOf(req);
        if (p == null) return status(PROFILE_NOT_FOUND);
        JSONObject list = new JSONObject();
        for (Map.Entry<String, Integer> e : p.favorites.entrySet())
            list.put(e.getKey(), townItem(town(e.getKey())).put("favorite_timestamp", e.getValue()));
        return status(OK).put("data", new JSONObject().put("last_update_timestamp", p.favoriteUpdate).put("favorite_list", list));
    }

    // ---- catalogue: search and recommendations ----

    private JSONObject town(String key) throws JSONException {
        for (int i = 0; i < towns.length(); i++)
            if (towns.getJSONObject(i).getString("town_key").equals(key)) return towns.getJSONObject(i);
        return null;
    }

    private List<JSONObject> allTowns() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < towns.length(); i++) list.add(towns.getJSONObject(i));
        return list;
    }

    /** A town as the lists carry it (ChannelItem.parse reads these fields). */
    private JSONObject townItem(JSONObject t) throws JSONException {
        String key = t.getString("town_key");
        return new JSONObject().put("type", "link").put("key", key).put("town_key", key)
                .put("title", t.getString("title")).put("town_title", t.getString("title"))
                .put("service_type", t.getString("service_type")).put("category", t.getString("category"))
                .put("class", t.optString("class")).put("level", String.valueOf(t.optInt("level")))
                .put("order", String.valueOf(t.optInt("order"))).put("keywords", t.optString("keywords"))
                .put("touch_action", "BSC_SubLayer").put("size_type", "default")
                .put("thumbnail_image", "/data/town/" + key + "/town_" + key + ".png")
                .put("target_path", townPath(key));
    }

    private static String townPath(String key) {
        return "/data/contents/" + key + "/" + key + ".json";
    }

    /** The category pages CategoryLayer reads: one per category of the catalogue's towns. */
    private static String categoryPath(String category) {
        return "/Data/category/" + category + "/" + category + ".json";
    }

    private Set<String> categories() throws JSONException {
        Set<String> categories = new HashSet<>();
        for (JSONObject t : allTowns()) categories.add(t.getString("category"));
        return categories;
    }

    private static byte[] placeholderPng(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[160 * 120];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 160, 120, pixels, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A content of a town as the town file and the search lists carry it. */
    private JSONObject contentItem(JSONObject t, JSONObject c) throws JSONException {
        String key = c.getString("key");
        String townKey = t.getString("town_key");
        return new JSONObject().put("type", "contents").put("key", key).put("town_key", townKey)
                .put("content_title", c.getString("content_title")).put("town_title", t.getString("title"))
                .put("touch_action", c.getString("touch_action")).put("service_type", t.getString("service_type"))
                .put("category", t.getString("category")).put("level", String.valueOf(t.optInt("level")))
                .put("order", String.valueOf(t.optInt("order"))).put("keywords", c.optString("keywords"))
                .put("coin", c.optString("coin", "0")).put("size_type", "default")
                .put("file_name", "/data/contents/" + townKey + "/thumb_" + key + ".png")
                .put("target_path", "/data/contents/" + townKey + "/" + c.optString("target", c.getString("file")))
                .put("download_url", baseUrl + "content/" + c.getString("file"));
    }

    private static boolean matches(String word, String... fields) {
        String w = word.trim().toLowerCase(Locale.ROOT);
        if (w.isEmpty()) return false;
        for (String f : fields)
            if (f != null && f.toLowerCase(Locale.ROOT).contains(w)) return true;
        return false;
    }

    /** v1/search/{total}/{size} or v1/search/{contents|interactive|town|video}/{offset}/{size}. */
    private JSONObject search(String[] parts, JSONObject req) throws JSONException {
        String kind = parts[0];
        String word = req.optString("keyword");
        int offset = kind.equals("total") ? 0 : Integer.parseInt(parts[1]);
        int size = Integer.parseInt(parts[parts.length - 1]);
        JSONArray townHits = new JSONArray();
        JSONArray contentHits = new JSONArray();
        for (JSONObject t : allTowns()) {
            if (matches(word, t.getString("title"), t.optString("keywords"), t.getString("town_key")))
                townHits.put(townItem(t));
            JSONArray contents = t.getJSONArray("contents");
            for (int i = 0; i < contents.length(); i++) {
                JSONObject c = contents.getJSONObject(i);
                boolean movie = c.getString("touch_action").equals("movieplayer");
                if ((kind.equals("interactive") && movie) || (kind.equals("video") && !movie)) continue;
                if (matches(word, c.getString("content_title"), c.optString("keywords"), t.getString("title"), t.optString("keywords")))
                    contentHits.put(contentItem(t, c));
            }
        }
        JSONObject result = new JSONObject();
        if (!kind.equals("contents") && !kind.equals("interactive") && !kind.equals("video"))
            result.put("town", page(townHits, offset, size));
        if (!kind.equals("town"))
            result.put("contents", page(contentHits, offset, size));
        return status(OK).put("data", new JSONObject().put("keyword", word).put("search", result));
    }

    private static JSONObject page(JSONArray all, int offset, int size) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.length() && i < offset + size; i++) list.put(all.get(i));
        return new JSONObject().put("total_count", all.length()).put("list", list);
    }

    /**
     * best: most used towns first (contents used records); class: towns of the profile's age level;
     * genre: towns in the categories of the profile's favourites that it doesn't hold yet;
     * new: newest towns first.
     */
    private JSONObject recommend(String kind, JSONObject req) throws JSONException {
        List<JSONObject> list = allTowns();
        Profile p = profiles.get(req.optString("profile_uuid"));
        switch (kind) {
            case "best":
                list.sort(Comparator.comparingInt((JSONObject t) -> -townUses(t)).thenComparingInt(t -> t.optInt("order")));
                break;
            case "class":
                int level = ageLevel(p);
                if (level > 0) list.removeIf(t -> t.optInt("level") != level);
                list.sort(Comparator.comparingInt(t -> t.optInt("order")));
                break;
            case "genre":
                if (p != null && !p.favorites.isEmpty()) {
                    Set<String> categories = new HashSet<>();
                    for (String key : p.favorites.keySet())
                        if (town(key) != null) categories.add(town(key).getString("category"));
                    list.removeIf(t -> !categories.contains(t.optString("category")) || p.favorites.containsKey(t.optString("town_key")));
                }
                list.sort(Comparator.comparingInt(t -> t.optInt("order")));
                break;
            default:
                list.sort(Comparator.comparing((JSONObject t) -> t.optString("date")).reversed());
                break;
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.size() && i < 10; i++) data.put(townItem(list.get(i)));
        return status(OK).put("data", data);
    }

    private int townUses(JSONObject t) {
        int uses = 0;
        JSONArray contents = t.optJSONArray("contents");
        for (int i = 0; contents != null && i < contents.length(); i++) {
            JSONObject c = contents.optJSONObject(i);
            uses += contentUses.getOrDefault(c.optString("target", c.optString("file")), 0) + contentUses.getOrDefault(c.optString("key"), 0);
        }
        return uses;
    }

    /** 1 up to age 3, 2 for ages 4 and 5, 3 from 6; 0 when the birthday is unknown. */
    private static int ageLevel(Profile p) {
        if (p == null) return 0;
        String birthday = p.info.optString("birthday").replaceAll("[^0-9]", "");
        if (birthday.length() < 4) return 0;
        int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        return age <= 3 ? 1 : age <= 5 ? 2 : 3;
    }

    /** ChargingTimer records: {content, coin, client_id, store, datetime, account_token?, profile_uuid?}. */
    private JSONObject contentsUsed(JSONObject req) throws JSONException {
        JSONArray list = req.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            contentUses.merge(r.optString("content"), 1, Integer::sum);
        }
        return status(OK);
    }

    // ---- learning data (StudyDataHelper) ----

    /** Merges the bundles into the profile's list; the newest bundle lastplaytime is the profile's. */
    private void mergeLearning(Profile p, JSONObject bundles) throws JSONException {
        if (bundles == null) return;
        for (Iterator<String> it = bundles.keys(); it.hasNext(); ) {
            String domain = it.next();
            JSONObject bundle = bundles.optJSONObject(domain);
            if (bundle == null) continue;
            JSONObject held = p.learning.optJSONObject(domain);
            if (held == null) p.learning.put(domain, held = new JSONObject());
            for (Iterator<String> k = bundle.keys(); k.hasNext(); ) {
                String key = k.next();
                held.put(key, bundle.get(key));
            }
            String time = bundle.optString("lastplaytime", "0");
            if (time.matches("[0-9]+") && Long.parseLong(time) > Long.parseLong(p.lastPlayTime)) p.lastPlayTime = time;
        }
    }

    /** Answers the last play time the server held before this insert. */
    private JSONObject learningInsert(JSONObject req) throws JSONException {
        Profile p = profiles.get(req.optString("profile_uuid"));
        if (p == null) return status(PROFILE_NOT_FOUND);
        String before = p.lastPlayTime;
        mergeLearning(p, req.optJSONObject("bundle_list"));
        return status(OK).put("data", new JSONObject().put("lastplaytime", before));
    }

    private JSONObject learningLastTime(JSONObject req) throws JSONException {
        Profile p = profiles.get(req.optString("profile_uuid"));
        if (p == null) return status(PROFILE_NOT_FOUND);
        return status(OK).put("data", new JSONObject().put("lastplaytime", p.lastPlayTime));
    }

    private JSONObject learningGet(JSONObject req) throws JSONException {
        Profile p = profiles.get(req.optString("profile_uuid"));
        if (p == null) return status(PROFILE_NOT_FOUND);
        mergeLearning(p, req.optJSONObject("bundle_list"));
        return status(OK).put("data", new JSONObject().put("lastplaytime", p.lastPlayTime).put("list", p.learning));
    }

    // ---- passes ----

    private String owner(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        return a != null ? a.token : "client:" + req.optString("client_id");
    }

    /** The store's product that Play sells under this id (the store lists it under its service type). */
    private JSONObject product(String playProductId) throws JSONException {
        JSONArray list = store.getJSONArray("products");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("play_product_id").equals(playProductId)) return list.getJSONObject(i);
        return null;
    }

    /**
     * A purchase the store knows becomes a pass of its owner; one the store doesn't know, or that
     * the store knows for another product, answers PURCHASE_NOT_FOUND; one another owner holds
     * answers ALREADY_OWNED.
     */
    private int bindPurchase(String owner, String clientId, String productId, String token) throws JSONException {
        JSONObject known = storePurchases.get(token);
        JSONObject product = product(productId);
        if (known == null || product == null || !known.getString("product_id").equals(productId) || product.optString("pass_type").isEmpty())
            return PURCHASE_NOT_FOUND;
        Payment held = payments.get(token);
        if (held != null) return held.owner.equals(owner) ? OK : ALREADY_OWNED;
        Payment p = new Payment();
        p.owner = owner;
        p.clientId = clientId;
        p.passType = product.getString("pass_type");
        p.billingType = "subscriptions";
        p.billingId = token;
        p.productId = productId;
        p.start = System.currentTimeMillis();
        p.end = p.start + product.optInt("days", 30) * 86400000L;
        payments.put(token, p);
        return OK;
    }

    private JSONObject validate(JSONObject req) throws JSONException {
        return status(bindPurchase(owner(req), req.optString("client_id"), req.optString("product_id"), req.optString("receipt_data")));
    }

    private JSONObject restore(JSONObject req) throws JSONException {
        JSONArray receipts = req.optJSONArray("receipt_list");
        JSONArray data = new JSONArray();
        for (int i = 0; receipts != null && i < receipts.length(); i++) {
            JSONObject r = receipts.getJSONObject(i);
            data.put(new JSONObject().put("product_id", r.optString("product_id"))
                    .put("status", bindPurchase(owner(req), req.optString("client_id"), r.optString("product_id"), r.optString("receipt_data"))));
        }
        return status(OK).put("data", data);
    }

    /** The passes of the account (or of the device without one) that have not ended. */
    private JSONObject paymentStatus(JSONObject req) throws JSONException {
        String owner = owner(req);
        if (req.has("account_token") && !req.optString("account_token").isEmpty() && !owner.equals(req.optString("account_token")))
            return status(INVALID_TOKEN);
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (Payment p : payments.values()) {
            if (!p.owner.equals(owner) || p.end <= now) continue;
            list.put(new JSONObject().put("status", 0).put("pass_type", p.passType).put("billing_type", p.billingType)
                    .put("billing_id", p.billingId).put("product_id", p.productId)
                    .put("start_date", gmt(p.start)).put("end_date", gmt(p.end)));
        }
        return status(OK).put("data", new JSONObject().put("payments", list));
    }

    /** Which device each known coupon was issued to. */
    private JSONObject couponOwners(JSONObject req) throws JSONException {
        JSONArray asked = req.optJSONArray("coupon_list");
        JSONArray data = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            Payment c = coupons.get(asked.getJSONObject(i).optString("billing_id"));
            if (c != null) data.put(new JSONObject().put("billing_id", c.billingId).put("client_id", c.clientId));
        }
        return status(OK).put("data", data);
    }

    /** Moves coupons of this device to the account; a coupon another account holds stays there. */
    private JSONObject couponRestore(JSONObject req) throws JSONException {
        String owner = owner(req);
        JSONArray asked = req.optJSONArray("coupon_list");
        JSONArray data = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            String id = asked.getJSONObject(i).optString("billing_id");
            Payment c = coupons.get(id);
            int result;
            if (c == null) result = PURCHASE_NOT_FOUND;
            else if (c.owner.equals(owner)) result = OK;
            else if (c.owner.equals("client:" + req.optString("client_id"))) {
                c.owner = owner;
                result = OK;
            } else result = ALREADY_OWNED;
            data.put(new JSONObject().put("billing_id", id).put("status", result));
        }
        return status(OK).put("data", data);
    }

    // ---- rewards, store, banners ----

    /** Level from the mileage against the levels' total_distance; games are counted per day. */
    private JSONObject reward(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        if (a == null) return status(INVALID_TOKEN).put("msg", "invalid account");
        refreshGames(a);
        JSONArray levels = new JSONArray(fill(rewards.getJSONArray("levels").toString()));
        // the level being earned: the first whose total_distance the mileage hasn't reached (else the last)
        int at = 0;
        while (at < levels.length() - 1 && a.mileage >= levels.getJSONObject(at).getInt("total_distance")) at++;
        JSONObject current = levels.getJSONObject(at);
        int before = at == 0 ? 0 : levels.getJSONObject(at - 1).getInt("total_distance");
        String today = now().substring(0, 10);
        JSONObject data = new JSONObject(current.toString())
                .put("game_url", fill(rewards.getString("game_url")))
                .put("mileage", a.mileage)
                .put("process_distance", Math.max(0, a.mileage - before))
                .put("total_distance", current.getInt("total_distance") - before)
                .put("game_cnt", a.gamesLeft)
                .put("attendance_cnt", a.attendanceDays.size())
                .put("attendance_success", a.attendanceDays.contains(today))
                .put("attendance_str", a.attendanceDays.size() + "")
                .put("reward_level_list", levels);
        return status(OK).put("data", data);
    }

    private void refreshGames(Account a) {
        String today = now().substring(0, 10);
        if (!today.equals(a.gameDay)) {
            a.gameDay = today;
            a.gamesLeft = rewards.optInt("daily_games");
        }
    }

    private JSONObject gameStart(JSONObject req) throws JSONException {
        Account a = accountsByToken.get(req.optString("account_token"));
        if (a == null) return status(INVALID_TOKEN);
        refreshGames(a);
        if (a.gamesLeft <= 0) return status(NO_GAME_LEFT).put("msg", "no game left today");
        a.gamesLeft--;
        int won = rewards.optInt("game_reward_mileage");
        a.mileage += won;
        return status(OK).put("data", new JSONObject().put("mileage", a.mileage).put("game_cnt", a.gamesLeft)
                .put("game_reward_mileage", won).put("image_url", fill(rewards.optString("game_image"))));
    }

    private Answer gamePage() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>reward game</title></head><body>"
                + "<button onclick=\"reward.gameStart()\">start</button><button onclick=\"reward.goBack()\">back</button><div id=\"r\"></div>"
                + "<script>function setGameResponse(r){document.getElementById('r').textContent=JSON.stringify(r);}</script>"
                + "</body></html>";
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject storeProducts(JSONObject req) throws JSONException {
        String type = req.optString("product_type");
        JSONArray list = new JSONArray();
        JSONArray all = store.getJSONArray("products");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (type.isEmpty() || p.getString("product_type").equals(type))
                list.put(new JSONObject().put("product_id", p.getString("product_id")).put("product_name", p.getString("product_name"))
                        .put("display_order", p.getString("display_order")).put("product_type", p.getString("product_type"))
                        .put("button_type", p.getString("button_type")));
        }
        return status(OK).put("data", new JSONObject().put("list", list));
    }

    private JSONObject banner(int adType) throws JSONException {
        JSONArray all = new JSONArray(fill(banners.getJSONArray("banners").toString()));
        JSONArray data = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optInt("ad_type") == adType) data.put(all.getJSONObject(i));
        return status(OK).put("msg", "").put("data", data);
    }

    // ---- CDN: town list, town files, content files (with ranges) ----

    /**
     * /data/towndata.json (the list UpdateLayer reads), /kakaokids/resource/data/contents/<town>/<town>.json
     * (a town's file, which DownloadManager saves and SubLayer reads) and /Data/category/<key>/<key>.json
     * (a category's towns, which CategoryLayer reads) are made from the catalogue and sent encrypted
     * like every data file the app decodes; the town images and content thumbnails they name are
     * plain placeholder PNGs; /content/<file> and /{kakaokids,content,media}/resource/<path>
     * otherwise serve server-data/content files as they are.
     */
    private Answer cdn(String path) throws Exception {
        String p = path.replaceFirst("^/(kakaokids|content|media)/resource/", "/");
        if (p.equals("/data/towndata.json")) {
            JSONArray items = new JSONArray();
            for (JSONObject t : allTowns())
                items.put(new JSONObject().put("item_key", t.getString("town_key")).put("version", mainData.getJSONObject("items").getString("version") + "." + t.optInt("order"))
                        .put("downloadurl", townPath(t.getString("town_key"))));
            for (String category : categories())
                items.put(new JSONObject().put("item_key", category).put("version", mainData.getJSONObject("items").getString("version") + ".0")
                        .put("downloadurl", categoryPath(category)));
            return encrypted(new JSONObject().put("item", items).toString());
        }
        String[] parts = p.split("/");
        // a category's towns; CategoryLayer's ChannelAdapter shows the app's drawable named by file_name
        if (parts.length == 5 && categories().contains(parts[3]) && p.equals(categoryPath(parts[3]))) {
            JSONArray items = new JSONArray();
            for (JSONObject t : allTowns())
                if (t.getString("category").equals(parts[3])) items.put(townItem(t).put("file_name", "worldmap_town"));
            return encrypted(new JSONObject().put("items", items).toString());
        }
        // a town's image or a content's thumbnail that the catalogue names: a plain placeholder
        if (parts.length == 5 && p.matches("/data/(town|contents)/.*\\.png") && town(parts[3]) != null)
            return new Answer(200, "image/png", placeholderPng(parts[2].equals("town") ? 0x4f8fd9 : 0xf2a33a));
        if (p.startsWith("/data/contents/") && p.endsWith(".json")) {
            String key = p.substring(p.lastIndexOf('/') + 1, p.length() - ".json".length());
            JSONObject t = town(key);
            if (t != null && p.equals(townPath(key))) {
                JSONObject file = townItem(t);
                JSONArray contents = new JSONArray();
                for (int i = 0; i < t.getJSONArray("contents").length(); i++)
                    contents.put(contentItem(t, t.getJSONArray("contents").getJSONObject(i)));
                return encrypted(file.put("contents", contents).toString());
            }
        }
        String name = p.substring(p.lastIndexOf('/') + 1);
        File file = new File(new File(dataDir, "content"), URLDecoder.decode(name, "UTF-8"));
        if (name.isEmpty() || !file.isFile()) return null;
        String type = name.endsWith(".zip") ? "application/zip" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        return new Answer(200, type, Files.readAllBytes(file.toPath())).ranged();
    }

    // ---- helpers ----

    static final class Answer {
        final int code;
        final String type;
        final byte[] bytes;
        boolean acceptRanges;

        Answer(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }

        Answer ranged() {
            acceptRanges = true;
            return this;
        }
    }

    private void send(HttpExchange ex, Answer a) throws IOException {
        byte[] bytes = a.bytes;
        int code = a.code;
        ex.getResponseHeaders().set("Content-Type", a.type);
        if (a.acceptRanges) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d*-\\d*")) {
                String[] fromTo = range.substring(6).split("-", -1);
                long from = fromTo[0].isEmpty() ? Math.max(0, bytes.length - Long.parseLong(fromTo[1])) : Long.parseLong(fromTo[0]);
                long to = fromTo[0].isEmpty() || fromTo[1].isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(fromTo[1]), bytes.length - 1);
                if (from >= bytes.length || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                byte[] part = new byte[(int) (to - from + 1)];
                System.arraycopy(bytes, (int) from, part, 0, part.length);
                bytes = part;
                code = 206;
            }
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static Answer json(int code, JSONObject o) {
        return new Answer(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer ok(JSONObject o) {
        return json(200, o);
    }

    private static Answer text(String s) {
        return new Answer(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private Answer sealed(JSONObject o) throws Exception {
        return new Answer(200, "text/plain; charset=utf-8", Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, o.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private Answer encrypted(String s) throws Exception {
        return new Answer(200, "application/octet-stream", cipher(Cipher.ENCRYPT_MODE, s.getBytes(StandardCharsets.UTF_8))).ranged();
    }

    /** An encrypted request body (Base64 of AES/CBC, as CryptoUtil.encryptString makes it). */
    private JSONObject open(String body) throws Exception {
        String plain = new String(cipher(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(body.trim())), StandardCharsets.UTF_8);
        return plain.isEmpty() ? new JSONObject() : new JSONObject(plain);
    }

    /** AES/CBC/PKCS5 with the NativeMethod stand-in's key and IV, CryptoUtil's scheme. */
    private static byte[] cipher(int mode, byte[] input) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(standInKey("getSecretKey").getBytes(), "AES"), new IvParameterSpec(standInKey("getIv").getBytes()));
        return c.doFinal(input);
    }

    private static String standInKey(String name) throws Exception {
        Method m = Class.forName("Bluepin.lib.ShadowNativeMethod").getDeclaredMethod(name);
        m.setAccessible(true);
        return (String) m.invoke(null);
    }

    private static String formField(String body, String name) throws Exception {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name))
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return "{}";
    }

    private JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private String fill(String s) {
        return s.replace("{server}", baseUrl);
    }

    /** Server time as the app's callers read it, "yyyy-MM-dd HH:mm:ss" (GMT+9, the service's zone). */
    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return f.format(new Date());
    }

    /** Pass dates in GMT, as PassManager.parseTime reads them. */
    private static String gmt(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }
}
