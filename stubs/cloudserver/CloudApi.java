/*
 * Replacement for the app's cloud REST server, which can't be had: the handlers and the state.
 * One small method per endpoint of restful/IDeviceRestful, all state in memory (accounts, sessions,
 * device relations, share codes, face groups, cloud orders, charges, uploaded files), seeded from
 * the class-path resource /cloudserver/seed.json (factory devices, firmware, distortion arguments,
 * meal sets, cloud cards, storage addresses, alarm and time-lapse records). Mail cannot be sent,
 * so SendMailCode writes the code to standard output and keeps it in an outbox (lastMailCode).
 * Phone codes come from the app-side SMS stand-in, which the server cannot ask, so a phone
 * registration is taken when it carries a code of the form that stand-in issues (four digits).
 * Payment is billing and is not rebuilt: Pay makes a charge that stays unpaid.
 */
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A route table maps each endpoint path to a handler. call() looks the path up, checks and renews
 * the session token for routes registered through auth(), runs the handler, and wraps its result
 * or its ApiError in an envelope of errorCode, errorMsg, obj and token; a thrown error always
 * sends a null token. Every public instance method is synchronized, so calls on one instance run
 * one at a time. One counter, sequence, numbers users, relations, persons, faces, orders and
 * charge order numbers alike. A device's owner is its first relation row of type 0, shares are
 * rows of type 1 with ruthority 1 or 2, and deleting the owner row drops every row and share code
 * of that device. A redeemed card lengthens the device's live order of the same meal when that
 * order ends last, or else adds a new order that starts at the latest live end, or now when no
 * order is live.
 */
public class CloudApi {

    // Error codes the app knows (restful/ErrorCodeUtil)
    public static final int OK = 0;
    public static final int ERR_MSG_WRONG = 2;
    public static final int ERR_USER_NOT_EXISTED = 3;
    public static final int ERR_USER_EXISTED = 7;
    public static final int ERR_RESULT_NULL = 8;
    public static final int ERR_USERNAME_OR_PASSWORD = 9;
    public static final int ERR_LOGIN_INVALID = 10;
    public static final int ERR_INPUT_NULL = 18;
    public static final int ERR_NO_RIGHT = 19;
    public static final int ERR_VERIFY_CODE = 21;
    public static final int ERR_PASSWORD_EMPTY = 22;
    public static final int ERR_STATUS = 31;
    public static final int ERR_INFO_NOT_EXIST = 50;
    public static final int ERR_INFO_EXIST = 51;
    public static final int ERR_BIND_INFO_NOT_EXIST = 52;
    public static final int ERR_PARAMETER = 57;
    public static final int ERR_CODE_INVALID = 58;
    public static final int ERR_DEVICE_ALREADY_BOUND = 20003;
    public static final int ERR_USER_NAME_NOT_EXIST = 20005;

    // Upgrade states read by CameraSettingActivity
    public static final int UPGRADE_IDLE = 0;
    public static final int UPGRADE_COMPLETE = 10000;

    private static final long MINUTE = 60 * 1000L;
    private static final long MAIL_CODE_LIFE = 10 * MINUTE;
    private static final long BIND_REPORT_LIFE = 10 * MINUTE;
    private static final long NEW_BIND_WINDOW = 10 * MINUTE;
    private static final long SHARE_CODE_LIFE = 24 * 60 * MINUTE;
    private static final long WATCH_WINDOW = MINUTE;
    private static final long SESSION_LIFE = 7 * 24 * 60 * MINUTE;

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(OK, "success");
        MESSAGES.put(ERR_MSG_WRONG, "request information is wrong");
        MESSAGES.put(ERR_USER_NOT_EXISTED, "user does not exist");
        MESSAGES.put(ERR_USER_EXISTED, "user already exists");
        MESSAGES.put(ERR_RESULT_NULL, "result is empty");
        MESSAGES.put(ERR_USERNAME_OR_PASSWORD, "user name or password is wrong");
        MESSAGES.put(ERR_LOGIN_INVALID, "not logged in or the session has timed out");
        MESSAGES.put(ERR_INPUT_NULL, "please enter valid information");
        MESSAGES.put(ERR_NO_RIGHT, "no right to do this");
        MESSAGES.put(ERR_VERIFY_CODE, "verification code is wrong or has expired");
        MESSAGES.put(ERR_PASSWORD_EMPTY, "password is empty");
        MESSAGES.put(ERR_STATUS, "wrong state");
        MESSAGES.put(ERR_INFO_NOT_EXIST, "information does not exist");
        MESSAGES.put(ERR_INFO_EXIST, "information already exists");
        MESSAGES.put(ERR_BIND_INFO_NOT_EXIST, "device binding information does not exist");
        MESSAGES.put(ERR_PARAMETER, "parameter error");
        MESSAGES.put(ERR_CODE_INVALID, "code is wrong or has expired");
        MESSAGES.put(ERR_DEVICE_ALREADY_BOUND, "device is already bound");
        MESSAGES.put(ERR_USER_NAME_NOT_EXIST, "user name does not exist");
    }

    /** A refusal with an error code and, rarely, an obj that still goes back. */
    static final class ApiError extends RuntimeException {
        final int code;
        final JsonElement obj;

        ApiError(int code) {
            this(code, null);
        }

        ApiError(int code, JsonElement obj) {
            super("error " + code);
            this.code = code;
            this.obj = obj;
        }
    }

    /** One request: its obj, conditions, the caller and where the server is reached. */
    static final class Call {
        final JsonObject req;
        final JsonElement obj;
        final String base;
        final InetAddress remote;
        JsonObject user;
        String newToken;

        Call(JsonObject req, String base, InetAddress remote) {
            this.req = req;
            this.obj = req.has("obj") ? req.get("obj") : JsonNull.INSTANCE;
            this.base = base;
            this.remote = remote;
        }

        JsonObject objJson() {
            return obj != null && obj.isJsonObject() ? obj.getAsJsonObject() : new JsonObject();
        }

        String objString(String key) {
            return str(objJson(), key);
        }

        /** obj as plain text (for calls whose obj is a bare string such as a relation id). */
        String text() {
            return obj != null && obj.isJsonPrimitive() ? obj.getAsString().trim() : "";
        }

        String uid() {
            return str(user, "user_id");
        }
    }

    interface Handler {
        JsonElement handle(Call c);
    }

    private static final class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final class Expiring {
        final String value;
        final String owner;
        final long expires;

        Expiring(String value, String owner, long expires) {
            this.value = value;
            this.owner = owner;
            this.expires = expires;
        }

        boolean alive() {
            return System.currentTimeMillis() < expires;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private int sequence = 10000;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();            // user_id ->
    private final Map<String, Expiring> sessions = new HashMap<>();                 // token -> user_id
    private final Map<String, Expiring> mailCodes = new HashMap<>();                // mail -> code
    private final List<String> mailOutbox = new ArrayList<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();          // factory devices
    private final Map<String, JsonObject> relations = new LinkedHashMap<>();        // relation_id ->
    private final Map<String, Expiring> bindReports = new HashMap<>();             // md5 -> device_id
    private final Map<String, Expiring> shareCodes = new HashMap<>();               // code -> device_id
    private final List<JsonObject> firmware = new ArrayList<>();
    private final List<JsonObject> distortions = new ArrayList<>();
    private final Map<String, JsonObject> meals = new LinkedHashMap<>();
    private final Map<String, JsonObject> cards = new HashMap<>();
    final Map<String, JsonArray> storeAddrs = new HashMap<>();                       // also read by CloudStorage
    final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> charges = new ArrayList<>();
    private final List<JsonObject> alarms = new ArrayList<>();
    private final List<JsonObject> tams = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, JsonObject> faceGroups = new HashMap<>();             // user_id ->
    private final Map<String, JsonObject> persons = new LinkedHashMap<>();          // person_id ->
    private final Map<String, JsonObject> faces = new LinkedHashMap<>();            // face_id ->
    private final Map<String, Map<String, Long>> watchers = new HashMap<>();        // device -> user -> ms
    private final List<JsonObject> feedback = new ArrayList<>();

    public CloudApi(JsonObject seed) {
        seed(seed);
        // accounts
        open("system/Index!Login.action", this::login);
        open("system/Index!Register.action", this::register);
        open("system/Customer!SendMailCode.action", this::sendMailCode);
        open("system/Index!ResetPassword.action", this::resetPassword);
        auth("system/Customer!Show.action", this::customerShow);
        auth("system/Customer!GetP2pPath.action", this::p2pPath);
        // devices and sharing
        auth("system/Device!AppBindDevice.action", this::bindById);
        auth("system/DeviceRelation!ReqBind.action", this::bindByMd5);
        open("device/Device!ReportBind.action", this::reportBind);
        open("device/Device!BindUser.action", this::bindUser);
        auth("system/DeviceRelation!GetNew.action", this::newlyBound);
        auth("system/DeviceRelation!Load.action", this::loadRelations);
        auth("system/Device!ModifyCamera.action", this::rename);
        auth("system/DeviceRelation!Create.action", this::shareToPhone);
        auth("system/DeviceRelation!ModifyRuthority.action", this::modifyRights);
        auth("system/DeviceRelation!Delete.action", this::deleteRelation);
        auth("device/DeviceRelation!GetSCode.action", this::makeShareCode);
        auth("system/DeviceRelation!UseSCode.action", this::useShareCode);
        auth("system/Device!GetLatestVersion.action", this::latestFirmware);
        auth("system/Device!UpgradeStatus.action", this::upgradeStatus);
        open("device/Device!GetLatestVersion.action", this::deviceFirmware);
        open("device/Device!ReportVersion.action", this::reportVersion);
        auth("system/Customer!SearchDeviceFishArgument.action", this::fishArgument);
        auth("device/Device!WSReport.action", this::watchReport);
        // face groups
        auth("system/Customer!CreateDetectGroup.action", this::createGroup);
        auth("system/Customer!QueryDetect.action", this::queryGroup);
        auth("system/Customer!AddDetectPerson.action", this::addPerson);
        auth("system/Customer!AddDetectFace.action", this::addFace);
        auth("system/Customer!ModifyDetectPerson.action", this::modifyPerson);
        auth("system/Customer!DeleteDetectPerson.action", this::deletePerson);
        // alarms, time-lapse, feedback
        auth("system/Device!GetDeviceAlarm.action", this::alarms);
        auth("system/Device!GetDeviceFaceAlarm.action", this::faceAlarms);
        auth("system/Device!TAMGet.action", this::timeLapse);
        auth("system/FeedBack!Create.action", this::createFeedback);
        // cloud storage
        auth("system/Device!SearchMealSet.action", this::mealSets);
        auth("system/Device!SearchDeviceStoreCloudStatus.action", this::deviceOrders);
        auth("system/Device!SearchStoreCloudStatus.action", this::deviceCloudState);
        auth("system/Device!SearchStoreCloudStatusID.action", this::cloudDevices);
        auth("system/Device!GetCloudStoreAddrCc.action", this::storeAddresses);
        auth("system/Device!ModifyStoreCloudTime.action", this::redeemCard);
        auth("system/Device!Pay.action", this::pay);
        auth("system/Device!PayResult.action", this::payResult);
    }

    private void open(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    private void auth(String path, Handler h) {
        routes.put(path, new Route(true, h));
    }

    // ------------------------------------------------------------------ dispatch

    /** Runs one endpoint; null when the path is unknown. */
    public synchronized JsonObject call(String path, JsonObject req, String base, InetAddress remote) {
        Route route = routes.get(path);
        if (route == null) {
            return null;
        }
        Call c = new Call(req, base, remote);
        JsonObject rsp = new JsonObject();
        try {
            if (route.login) {
                c.user = sessionUser(str(req, "token"));
            }
            envelope(rsp, OK, route.handler.handle(c));
            String token = c.newToken != null ? c.newToken : str(req, "token");
            rsp.add("token", token.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(token));
        } catch (ApiError e) {
            envelope(rsp, e.code, e.obj);
            rsp.add("token", JsonNull.INSTANCE);
        }
        return rsp;
    }

    private static void envelope(JsonObject rsp, int code, JsonElement obj) {
        rsp.addProperty("errorCode", code);
        String msg = MESSAGES.get(code);
        rsp.addProperty("errorMsg", msg != null ? msg : "error " + code);
        rsp.add("obj", obj != null ? obj : JsonNull.INSTANCE);
    }

    private JsonObject sessionUser(String token) {
        Expiring session = token.isEmpty() ? null : sessions.get(token);
        if (session == null || !session.alive() || !users.containsKey(session.value)) {
            if (session != null) {
                sessions.remove(token);
            }
            throw new ApiError(ERR_LOGIN_INVALID);
        }
        // each use keeps the session alive for another full period
        sessions.put(token, new Expiring(session.value, null, System.currentTimeMillis() + SESSION_LIFE));
        return users.get(session.value);
    }

    // ------------------------------------------------------------------ accounts

    private JsonElement sendMailCode(Call c) {
        String mail = c.objString("user_name");
        if (!isEmail(mail)) {
            throw new ApiError(ERR_INPUT_NULL);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        mailCodes.put(mail.toLowerCase(), new Expiring(code, mail, System.currentTimeMillis() + MAIL_CODE_LIFE));
        mailOutbox.add(mail + " " + code);
        System.out.println("cloudserver mail to " + mail + ": verification code " + code);
        return null;
    }

    private JsonElement register(Call c) {
        String name = c.objString("user_name");
        String password = c.objString("password");
        String type = c.objString("login_type");
        if (name.isEmpty()) {
            throw new ApiError(ERR_INPUT_NULL);
        }
        if (password.isEmpty()) {
            throw new ApiError(ERR_PASSWORD_EMPTY);
        }
        if (userByName(name) != null) {
            throw new ApiError(ERR_USER_EXISTED);
        }
        // A mail account registers without a code (the app shows the code row to phones only);
        // the mailed code serves the password reset.
        if (!isEmail(name) && !"vstp".equals(type)) {
            if (!name.matches("\\d{5,20}")) {
                throw new ApiError(ERR_INPUT_NULL);
            }
            checkPhoneCode(c.objString("verify_code"));
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(++sequence));
        user.addProperty("user_name", name);
        user.addProperty("password", password);
        user.addProperty("login_type", type.isEmpty() ? "vsnm" : type);
        user.addProperty("platform", c.objString("platform"));
        user.addProperty("nick_name", c.objString("nick_name"));
        user.addProperty("head_img", c.objString("head_img"));
        user.addProperty("country_code", c.objString("country_code"));
        user.addProperty("register_time", now());
        users.put(str(user, "user_id"), user);
        return customer(user);
    }

    private JsonElement login(Call c) {
        JsonObject user = userByName(c.objString("user_name"));
        if (user == null) {
            throw new ApiError(ERR_USER_NOT_EXISTED);
        }
        if (!str(user, "password").equals(c.objString("password"))) {
            throw new ApiError(ERR_USERNAME_OR_PASSWORD);
        }
        c.newToken = hex(16);
        sessions.put(c.newToken, new Expiring(str(user, "user_id"), null, System.currentTimeMillis() + SESSION_LIFE));
        JsonObject out = new JsonObject();
        for (String key : new String[]{"user_id", "user_name", "nick_name", "login_type", "platform", "head_img", "country_code"}) {
            out.addProperty(key, str(user, key));
        }
        return out;
    }

    private JsonElement customerShow(Call c) {
        String asked = c.obj.isJsonObject() ? c.objString("user_id") : c.text();
        if (!asked.isEmpty() && !asked.equals(c.uid())) {
            throw new ApiError(ERR_NO_RIGHT);
        }
        return customer(c.user);
    }

    private JsonElement resetPassword(Call c) {
        String name = c.objString("user_name");
        JsonObject user = userByName(name);
        if (user == null) {
            throw new ApiError(ERR_USER_NOT_EXISTED);
        }
        if (isEmail(name)) {
            checkMailCode(name, c.objString("mail_code"));
        } else {
            checkPhoneCode(c.objString("verify_code"));
        }
        if (c.objString("password").isEmpty()) {
            throw new ApiError(ERR_PASSWORD_EMPTY);
        }
        user.addProperty("password", c.objString("password"));
        return null;
    }

    /** The client's own network decides whether a direct (punched) P2P path can be tried. */
    private JsonElement p2pPath(Call c) {
        JsonObject out = new JsonObject();
        boolean near = c.remote == null || c.remote.isLoopbackAddress() || c.remote.isSiteLocalAddress();
        out.addProperty("canPunch", near);
        return out;
    }

    private void checkMailCode(String mail, String code) {
        Expiring sent = mailCodes.get(mail.toLowerCase());
        if (sent == null || !sent.alive() || !sent.value.equals(code.trim())) {
            throw new ApiError(ERR_VERIFY_CODE);
        }
        mailCodes.remove(mail.toLowerCase());
    }

    private static void checkPhoneCode(String code) {
        if (!code.trim().matches("\\d{4}")) {
            throw new ApiError(ERR_VERIFY_CODE);
        }
    }

    private JsonObject customer(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"user_id", "user_name", "login_type", "platform", "head_img", "country_code", "register_time"}) {
            out.addProperty(key, str(user, key));
        }
        out.addProperty("nickname", str(user, "nick_name"));
        return out;
    }

    private JsonObject userByName(String name) {
        for (JsonObject user : users.values()) {
            if (str(user, "user_name").equalsIgnoreCase(name) && !name.isEmpty()) {
                return user;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ binding

    private JsonElement bindById(Call c) {
        return bind(c, c.objString("device_id"));
    }

    private JsonElement bindByMd5(Call c) {
        Expiring report = bindReports.get(c.objString("md5"));
        if (report == null || !report.alive()) {
            throw new ApiError(ERR_BIND_INFO_NOT_EXIST);
        }
        bindReports.remove(c.objString("md5"));
        return bind(c, report.value);
    }

    /** The device side of ReqBind: after provisioning a device reports its id with the config MD5. */
    private JsonElement reportBind(Call c) {
        if (!devices.containsKey(c.objString("device_id")) || c.objString("md5").isEmpty()) {
            throw new ApiError(ERR_PARAMETER);
        }
        bindReports.put(c.objString("md5"), new Expiring(c.objString("device_id"), null, System.currentTimeMillis() + BIND_REPORT_LIFE));
        return null;
    }

    /**
     * The device side of the LAN way: given uui_<user_id> by the app, a device binds itself to that
     * user unless somebody holds it; answers the holder's user id ("" for nobody).
     */
    private JsonElement bindUser(Call c) {
        String deviceId = str(reporter(c), "device_id");
        if (masterRelation(deviceId) == null && users.containsKey(c.objString("user_id"))) {
            newRelation(deviceId, c.objString("user_id"), c.objString("user_id"), 0, 0);
        }
        JsonObject master = masterRelation(deviceId);
        return new JsonPrimitive(master == null ? "" : str(master, "user_id"));
    }

    /** The factory device a device-side call names by its id or its P2P id (the id's last 16 characters). */
    private JsonObject reporter(Call c) {
        String id = c.objString("device_id");
        for (JsonObject device : devices.values()) {
            if (!id.isEmpty() && str(device, "device_id").endsWith(id)) {
                return device;
            }
        }
        throw new ApiError(ERR_PARAMETER);
    }

    private JsonElement bind(Call c, String deviceId) {
        JsonObject device = devices.get(deviceId);
        if (device == null) {
            throw new ApiError(ERR_PARAMETER);
        }
        JsonObject master = masterRelation(deviceId);
        if (master != null && !str(master, "user_id").equals(c.uid())) {
            JsonObject taken = new JsonObject();
            taken.addProperty("device_id", deviceId);
            taken.addProperty("bind_state", true);
            taken.addProperty("bind_name", str(users.get(str(master, "user_id")), "user_name"));
            throw new ApiError(ERR_DEVICE_ALREADY_BOUND, taken);
        }
        if (master == null) {
            JsonObject share = relationOf(deviceId, c.uid());
            if (share != null) {
                relations.remove(str(share, "relation_id"));
            }
            master = newRelation(deviceId, c.uid(), c.uid(), 0, 0);
        }
        return view(master);
    }

    private JsonElement newlyBound(Call c) {
        long since = System.currentTimeMillis() - NEW_BIND_WINDOW;
        List<JsonObject> fresh = new ArrayList<>();
        for (JsonObject r : relations.values()) {
            if (str(r, "user_id").equals(c.uid()) && intOf(r, "relation_type") == 0 && r.get("created").getAsLong() >= since) {
                fresh.add(r);
            }
        }
        Collections.sort(fresh, (a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject r : fresh) {
            out.add(view(r));
        }
        return out;
    }

    // ------------------------------------------------------------------ relations

    /**
     * Rows the caller may see: its own relations and the shares of devices it owns. A query that
     * names master_user_id but not user_id asks for the shares a master made, so the master's own
     * row is left out of it.
     */
    private JsonElement loadRelations(Call c) {
        List<String[]> conditions = conditions(c.req);
        boolean askShares = false;
        boolean byUser = false;
        for (String[] cond : conditions) {
            askShares |= "master_user_id".equals(cond[1]);
            byUser |= "user_id".equals(cond[1]);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject r : relations.values()) {
            boolean mine = str(r, "user_id").equals(c.uid()) || str(r, "master_user_id").equals(c.uid());
            if (!mine || (askShares && !byUser && intOf(r, "relation_type") == 0)) {
                continue;
            }
            JsonObject v = view(r);
            if (matches(v, conditions)) {
                rows.add(v);
            }
        }
        JsonObject out = new JsonObject();
        out.add("rows", page(c.req, rows));
        out.addProperty("total", rows.size());
        return out;
    }

    private JsonElement rename(Call c) {
        JsonObject r = callerRelation(c);
        String name = c.objString("device_name");
        if (name.isEmpty()) {
            throw new ApiError(ERR_INPUT_NULL);
        }
        r.addProperty("device_name", name);
        return null;
    }

    private JsonElement shareToPhone(Call c) {
        String deviceId = c.objString("device_id");
        requireMaster(deviceId, c.uid());
        JsonObject target = userByName(c.objString("user_name"));
        if (target == null) {
            throw new ApiError(ERR_USER_NAME_NOT_EXIST);
        }
        String targetId = str(target, "user_id");
        if (targetId.equals(c.uid())) {
            throw new ApiError(ERR_PARAMETER);
        }
        if (relationOf(deviceId, targetId) != null) {
            throw new ApiError(ERR_INFO_EXIST);
        }
        int rights = intOf(c.objJson(), "ruthority");
        newRelation(deviceId, targetId, c.uid(), 1, rights == 2 ? 2 : 1);
        return null;
    }

    private JsonElement modifyRights(Call c) {
        JsonObject r = relations.get(c.objString("relation_id"));
        if (r == null) {
            throw new ApiError(ERR_BIND_INFO_NOT_EXIST);
        }
        requireMaster(str(r, "device_id"), c.uid());
        int rights = intOf(c.objJson(), "ruthority");
        if (intOf(r, "relation_type") == 0 || (rights != 1 && rights != 2)) {
            throw new ApiError(ERR_PARAMETER);
        }
        r.addProperty("ruthority", rights);
        return null;
    }

    /** Deleting the master's own relation unbinds the device, with every share of it. */
    private JsonElement deleteRelation(Call c) {
        String id = c.obj.isJsonObject() ? c.objString("relation_id") : c.text();
        JsonObject r = relations.get(id);
        if (r == null) {
            throw new ApiError(ERR_BIND_INFO_NOT_EXIST);
        }
        if (!str(r, "user_id").equals(c.uid()) && !str(r, "master_user_id").equals(c.uid())) {
            throw new ApiError(ERR_NO_RIGHT);
        }
        if (intOf(r, "relation_type") == 0) {
            String deviceId = str(r, "device_id");
            relations.values().removeIf(x -> str(x, "device_id").equals(deviceId));
            shareCodes.values().removeIf(x -> x.value.equals(deviceId));
        } else {
            relations.remove(id);
        }
        return null;
    }

    private JsonElement makeShareCode(Call c) {
        String deviceId = c.objString("device_id");
        requireMaster(deviceId, c.uid());
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            code = sb.toString();
        } while (shareCodes.containsKey(code));
        shareCodes.put(code, new Expiring(deviceId, c.uid(), System.currentTimeMillis() + SHARE_CODE_LIFE));
        return new JsonPrimitive(code);
    }

    private JsonElement useShareCode(Call c) {
        String code = (c.obj.isJsonObject() ? c.objString("share_code") : c.text()).toUpperCase();
        Expiring share = shareCodes.get(code);
        JsonObject master = share == null ? null : masterRelation(share.value);
        if (share == null || !share.alive() || master == null || !str(master, "user_id").equals(share.owner)) {
            throw new ApiError(ERR_CODE_INVALID);
        }
        if (share.owner.equals(c.uid())) {
            throw new ApiError(ERR_PARAMETER);
        }
        if (relationOf(share.value, c.uid()) != null) {
            throw new ApiError(ERR_INFO_EXIST);
        }
        return view(newRelation(share.value, c.uid(), share.owner, 1, 1));
    }

    // ------------------------------------------------------------------ device information

    private JsonElement latestFirmware(Call c) {
        JsonObject device = callerDevice(c);
        JsonObject latest = latestFirmwareFor(device);
        if (latest == null) {
            throw new ApiError(ERR_RESULT_NULL);
        }
        return latest.deepCopy();
    }

    /** Complete once the version the server knows for the device reaches the latest firmware. */
    private JsonElement upgradeStatus(Call c) {
        JsonObject device = callerDevice(c);
        JsonObject latest = latestFirmwareFor(device);
        boolean current = latest == null || intOf(device, "device_version_num") >= intOf(latest, "version_code");
        return new JsonPrimitive(current ? UPGRADE_COMPLETE : UPGRADE_IDLE);
    }

    /** The device side of an upgrade: the newest firmware for the device's product. */
    private JsonElement deviceFirmware(Call c) {
        JsonObject latest = latestFirmwareFor(reporter(c));
        if (latest == null) {
            throw new ApiError(ERR_RESULT_NULL);
        }
        return latest.deepCopy();
    }

    /** A device reports the firmware it runs, as after an upgrade. */
    private JsonElement reportVersion(Call c) {
        JsonObject device = reporter(c);
        device.addProperty("device_version", c.objString("version_name"));
        device.addProperty("device_version_num", c.objString("version_code"));
        return null;
    }

    private JsonObject latestFirmwareFor(JsonObject device) {
        JsonObject latest = null;
        for (JsonObject fw : firmware) {
            if (intOf(fw, "product_num") == intOf(device, "product_num")
                    && (latest == null || intOf(fw, "version_code") > intOf(latest, "version_code"))) {
                latest = fw;
            }
        }
        return latest;
    }

    private JsonElement fishArgument(Call c) {
        JsonObject device = callerDevice(c);
        String deviceId = str(device, "device_id");
        String fishId = str(device, "device_fish_id");
        for (JsonObject d : distortions) {
            if (str(d, "device_id").equals(deviceId) || (!fishId.isEmpty() && str(d, "device_fish_id").equals(fishId))) {
                JsonObject out = new JsonObject();
                out.addProperty("device_id", deviceId);
                out.addProperty("device_fish_id", fishId);
                out.addProperty("param_content", str(d, "param_content"));
                return out;
            }
        }
        throw new ApiError(ERR_RESULT_NULL);
    }

    /** Each call reports the caller as watching the device and lists who watched in the last minute. */
    private JsonElement watchReport(Call c) {
        String deviceId = str(callerDevice(c), "device_id");
        Map<String, Long> seen = watchers.computeIfAbsent(deviceId, k -> new LinkedHashMap<>());
        long now = System.currentTimeMillis();
        seen.put(c.uid(), now);
        JsonArray customers = new JsonArray();
        for (Iterator<Map.Entry<String, Long>> it = seen.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> e = it.next();
            if (now - e.getValue() > WATCH_WINDOW || !users.containsKey(e.getKey())) {
                it.remove();
            } else {
                customers.add(customer(users.get(e.getKey())));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("device_id", deviceId);
        out.add("customers", customers);
        return out;
    }

    // ------------------------------------------------------------------ face groups

    private JsonElement createGroup(Call c) {
        if (faceGroups.containsKey(c.uid())) {
            throw new ApiError(ERR_INFO_EXIST);
        }
        JsonObject group = new JsonObject();
        group.addProperty("group_id", c.objString("group_id").isEmpty() ? c.uid() : c.objString("group_id"));
        group.addProperty("user_id", c.uid());
        group.addProperty("group_name", c.objString("group_name").isEmpty() ? str(c.user, "user_name") : c.objString("group_name"));
        faceGroups.put(c.uid(), group);
        return group.deepCopy();
    }

    private JsonElement queryGroup(Call c) {
        if (!c.objString("user_id").isEmpty() && !c.objString("user_id").equals(c.uid())) {
            throw new ApiError(ERR_NO_RIGHT);
        }
        JsonObject group = faceGroups.get(c.uid());
        if (group == null) {
            throw new ApiError(ERR_RESULT_NULL);
        }
        JsonObject out = group.deepCopy();
        JsonArray personSet = new JsonArray();
        for (JsonObject person : persons.values()) {
            if (str(person, "group_id").equals(str(group, "group_id"))) {
                JsonObject entry = new JsonObject();
                entry.add("person", person.deepCopy());
                JsonArray faceSet = new JsonArray();
                for (JsonObject face : faces.values()) {
                    if (str(face, "person_id").equals(str(person, "person_id"))) {
                        faceSet.add(face.deepCopy());
                    }
                }
                entry.add("face_set", faceSet);
                personSet.add(entry);
            }
        }
        out.add("person_set", personSet);
        return out;
    }

    private JsonElement addPerson(Call c) {
        JsonObject group = faceGroups.get(c.uid());
        if (group == null) {
            throw new ApiError(ERR_INFO_NOT_EXIST);
        }
        if (c.objString("person_nick_name").isEmpty()) {
            throw new ApiError(ERR_INPUT_NULL);
        }
        JsonObject person = new JsonObject();
        person.addProperty("person_id", "P" + (++sequence));
        person.addProperty("group_id", str(group, "group_id"));
        person.addProperty("person_nick_name", c.objString("person_nick_name"));
        persons.put(str(person, "person_id"), person);
        return person.deepCopy();
    }

    private JsonElement addFace(Call c) {
        JsonObject person = callerPerson(c);
        if (c.objString("face_url").isEmpty()) {
            throw new ApiError(ERR_INPUT_NULL);
        }
        JsonObject face = new JsonObject();
        face.addProperty("face_id", "F" + (++sequence));
        face.addProperty("person_id", str(person, "person_id"));
        face.addProperty("face_url", c.objString("face_url"));
        faces.put(str(face, "face_id"), face);
        return face.deepCopy();
    }

    private JsonElement modifyPerson(Call c) {
        JsonObject person = callerPerson(c);
        if (c.objString("person_nick_name").isEmpty()) {
            throw new ApiError(ERR_INPUT_NULL);
        }
        person.addProperty("person_nick_name", c.objString("person_nick_name"));
        return null;
    }

    private JsonElement deletePerson(Call c) {
        JsonObject person = callerPerson(c);
        String personId = str(person, "person_id");
        persons.remove(personId);
        faces.values().removeIf(f -> str(f, "person_id").equals(personId));
        JsonObject out = new JsonObject();
        out.addProperty("person_id", personId);
        out.addProperty("group_id", str(person, "group_id"));
        return out;
    }

    private JsonObject callerPerson(Call c) {
        JsonObject person = persons.get(c.objString("person_id"));
        JsonObject group = faceGroups.get(c.uid());
        if (person == null || group == null || !str(person, "group_id").equals(str(group, "group_id"))) {
            throw new ApiError(ERR_INFO_NOT_EXIST);
        }
        return person;
    }

    // ------------------------------------------------------------------ alarms, time-lapse, feedback

    private JsonElement alarms(Call c) {
        return alarmList(c, false);
    }

    private JsonElement faceAlarms(Call c) {
        return alarmList(c, true);
    }

    /** Alarms of the devices the caller is related to (one device when obj names it). */
    private JsonElement alarmList(Call c, boolean face) {
        JsonArray out = new JsonArray();
        for (JsonObject alarm : alarms) {
            JsonObject r = relationOf(str(alarm, "device_id"), c.uid());
            boolean isFace = !str(alarm, "detect_info").isEmpty();
            if (r == null || isFace != face || (!c.objString("device_id").isEmpty() && !c.objString("device_id").equals(str(alarm, "device_id")))) {
                continue;
            }
            JsonObject a = new JsonObject();
            a.addProperty("user_id", str(c.user, "user_name"));
            a.addProperty("device_id", str(alarm, "device_id"));
            a.addProperty("alarmDate", String.valueOf(alarm.get("time").getAsLong()));
            a.addProperty("imgUrl", c.base + "files/" + str(alarm, "img"));
            a.addProperty("detect_info", str(alarm, "detect_info"));
            JsonObject type = new JsonObject();
            type.addProperty("device_name", str(r, "device_name"));
            type.addProperty("sub_type", intOf(devices.get(str(alarm, "device_id")), "sub_type"));
            a.add("device_type", type);
            out.add(a);
        }
        return out;
    }

    private JsonElement timeLapse(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject tam : tams) {
            JsonObject r = relationOf(str(tam, "device_id"), c.uid());
            if (r == null) {
                continue;
            }
            JsonObject t = new JsonObject();
            t.addProperty("device_id", str(tam, "device_id"));
            t.addProperty("device_name", str(r, "device_name"));
            t.addProperty("timestamp", tam.get("timestamp").getAsLong());
            t.addProperty("fullpath", str(tam, "fullpath"));
            list.add(t);
        }
        JsonObject out = new JsonObject();
        out.add("device_ids", list);
        return out;
    }

    private JsonElement createFeedback(Call c) {
        JsonObject entry = c.objJson().deepCopy();
        if (entry.size() == 0 && !c.text().isEmpty()) {
            entry.addProperty("content", c.text());
        }
        if (entry.size() == 0) {
            throw new ApiError(ERR_INPUT_NULL);
        }
        entry.addProperty("user_id", c.uid());
        entry.addProperty("create_time", now());
        feedback.add(entry);
        return null;
    }

    // ------------------------------------------------------------------ cloud storage

    private JsonElement mealSets(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject meal : meals.values()) {
            list.add(meal.deepCopy());
        }
        JsonObject out = new JsonObject();
        out.add("mealset", list);
        return out;
    }

    /** The device's orders that have not ended, oldest first: the first is the active one. */
    private JsonElement deviceOrders(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject order : liveOrders(str(callerDevice(c), "device_id"))) {
            out.add(order.deepCopy());
        }
        return out;
    }

    private JsonElement deviceCloudState(Call c) {
        String deviceId = str(callerDevice(c), "device_id");
        JsonObject out = new JsonObject();
        out.addProperty("device_id", deviceId);
        addCloudState(out, deviceId);
        return out;
    }

    /** The caller's own devices whose cloud storage is running. */
    private JsonElement cloudDevices(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject r : relations.values()) {
            if (str(r, "user_id").equals(c.uid()) && intOf(r, "relation_type") == 0 && !liveOrders(str(r, "device_id")).isEmpty()) {
                out.add(view(r));
            }
        }
        return out;
    }

    /**
     * The storage addresses of an order (CloudOrderBean: device_id, end_time, meal_type): found by
     * its address code, else by the device's order with that end time, else by the meal.
     */
    private JsonElement storeAddresses(Call c) {
        String code = c.objString("store_addr_cc");
        if (code.isEmpty()) {
            String deviceId = str(callerDevice(c), "device_id");
            for (JsonObject order : orders) {
                if (str(order, "device_id").equals(deviceId) && str(order, "end_time").equals(c.objString("end_time"))) {
                    code = str(order, "store_addr_cc");
                }
            }
            JsonElement mealType = c.objJson().get("meal_type");
            if (code.isEmpty() && mealType != null && mealType.isJsonObject()) {
                code = str(meals.get(str(mealType.getAsJsonObject(), "meal_set_id")), "store_addr_cc");
            }
        }
        JsonArray addrs = storeAddrs.get(code);
        if (addrs == null) {
            throw new ApiError(ERR_RESULT_NULL);
        }
        JsonArray out = addrs.deepCopy();
        for (JsonElement addr : out) {
            // the storage (CloudStorage) answers on this server's own address
            addr.getAsJsonObject().addProperty("endpoint", c.base.substring(0, c.base.length() - 1));
        }
        return out;
    }

    /** A card from the seed, once only, adds its days to the device's order of that meal. */
    private JsonElement redeemCard(Call c) {
        String deviceId = str(callerDevice(c), "device_id");
        requireMaster(deviceId, c.uid());
        JsonObject card = cards.get(c.objString("card_id").trim());
        if (card == null) {
            throw new ApiError(ERR_PARAMETER);
        }
        if (card.has("used_by")) {
            throw new ApiError(ERR_STATUS);
        }
        JsonObject meal = meals.get(str(card, "meal_set_id"));
        long seconds = card.get("days").getAsLong() * 24 * 3600;
        JsonObject order = extendOrder(deviceId, meal, seconds);
        card.addProperty("used_by", deviceId);
        JsonObject out = new JsonObject();
        out.addProperty("status", true);
        out.addProperty("device_id", deviceId);
        out.addProperty("end_time", order.get("end_time").getAsLong());
        return out;
    }

    /** Billing is not rebuilt: the charge is recorded and never becomes paid. */
    private JsonElement pay(Call c) {
        String deviceId = c.objString("device_id");
        requireMaster(deviceId, c.uid());
        JsonObject meal = meals.get(c.objString("meal_set_id"));
        int amount = intOf(c.objJson(), "amount");
        long seconds = c.objJson().has("pay_time") ? c.objJson().get("pay_time").getAsLong() : 0;
        if (meal == null || c.objString("channel").isEmpty() || amount != price(meal, seconds)) {
            throw new ApiError(ERR_PARAMETER);
        }
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + hex(12));
        charge.addProperty("object", "charge");
        charge.addProperty("created", System.currentTimeMillis() / 1000);
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("channel", c.objString("channel"));
        charge.addProperty("order_no", "C" + System.currentTimeMillis() + (++sequence));
        charge.addProperty("amount", amount);
        charge.addProperty("currency", "cny");
        charge.addProperty("subject", str(meal, "meal_name"));
        charge.addProperty("body", deviceId);
        charge.add("credential", new JsonObject());
        charges.add(charge);
        return charge.deepCopy();
    }

    private JsonElement payResult(Call c) {
        String deviceId = str(callerDevice(c), "device_id");
        JsonObject out = new JsonObject();
        out.addProperty("status", false);
        for (JsonObject charge : charges) {
            if (str(charge, "body").equals(deviceId)) {
                out.addProperty("status", charge.get("paid").getAsBoolean());
                out.addProperty("order_no", str(charge, "order_no"));
            }
        }
        return out;
    }

    /** Month prices per 30 days, or the year price for one year (365 or 366 days). */
    private static int price(JsonObject meal, long seconds) {
        long day = 24 * 3600;
        if (seconds >= 365 * day && seconds <= 366 * day) {
            return intOf(meal, "year_price");
        }
        if (seconds > 0 && seconds % (30 * day) == 0) {
            return (int) (intOf(meal, "month_price") * (seconds / (30 * day)));
        }
        return -1;
    }

    private List<JsonObject> liveOrders(String deviceId) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject order : orders) {
            if (str(order, "device_id").equals(deviceId) && order.get("end_time").getAsLong() > now) {
                live.add(order);
            }
        }
        Collections.sort(live, (a, b) -> Long.compare(a.get("start_time").getAsLong(), b.get("start_time").getAsLong()));
        return live;
    }

    private JsonObject extendOrder(String deviceId, JsonObject meal, long seconds) {
        long now = System.currentTimeMillis() / 1000;
        long lastEnd = now;
        JsonObject same = null;
        for (JsonObject order : liveOrders(deviceId)) {
            lastEnd = Math.max(lastEnd, order.get("end_time").getAsLong());
            if (str(order, "meal_set_id").equals(str(meal, "meal_set_id"))) {
                same = order;
            }
        }
        if (same != null && same.get("end_time").getAsLong() == lastEnd) {
            same.addProperty("end_time", lastEnd + seconds);
            return same;
        }
        return addOrder(deviceId, meal, lastEnd, lastEnd + seconds);
    }

    private JsonObject addOrder(String deviceId, JsonObject meal, long start, long end) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", "O" + (++sequence));
        order.addProperty("device_id", deviceId);
        order.addProperty("meal_set_id", str(meal, "meal_set_id"));
        order.addProperty("store_addr_cc", str(meal, "store_addr_cc"));
        order.addProperty("start_time", start);
        order.addProperty("end_time", end);
        order.add("meal_type", meal.deepCopy());
        orders.add(order);
        return order;
    }

    private void addCloudState(JsonObject out, String deviceId) {
        List<JsonObject> live = liveOrders(deviceId);
        long now = System.currentTimeMillis() / 1000;
        boolean running = !live.isEmpty() && live.get(0).get("start_time").getAsLong() <= now;
        out.addProperty("state", running);
        out.addProperty("start_time", live.isEmpty() ? 0 : live.get(0).get("start_time").getAsLong());
        out.addProperty("end_time", live.isEmpty() ? 0 : live.get(live.size() - 1).get("end_time").getAsLong());
    }

    // ------------------------------------------------------------------ relation helpers

    private JsonObject newRelation(String deviceId, String userId, String masterId, int type, int rights) {
        JsonObject r = new JsonObject();
        r.addProperty("relation_id", "R" + (++sequence));
        r.addProperty("device_id", deviceId);
        r.addProperty("user_id", userId);
        r.addProperty("master_user_id", masterId);
        r.addProperty("relation_type", type);
        r.addProperty("ruthority", rights);
        r.addProperty("relation_time", now());
        r.addProperty("created", System.currentTimeMillis());
        JsonObject master = type == 0 ? null : masterRelation(deviceId);
        r.addProperty("device_name", master != null ? str(master, "device_name") : str(devices.get(deviceId), "device_name"));
        relations.put(str(r, "relation_id"), r);
        return r;
    }

    /** The device as the given relation's user sees it (ViewDeviceJson fields). */
    private JsonObject view(JsonObject r) {
        String deviceId = str(r, "device_id");
        JsonObject v = devices.get(deviceId).deepCopy();
        for (String key : new String[]{"relation_id", "device_name", "user_id", "master_user_id", "relation_time"}) {
            v.addProperty(key, str(r, key));
        }
        v.addProperty("relation_type", intOf(r, "relation_type"));
        v.addProperty("ruthority", intOf(r, "ruthority"));
        JsonObject user = users.get(str(r, "user_id"));
        v.addProperty("user_name", str(user, "user_name"));
        v.addProperty("nickname", str(user, "nick_name"));
        v.addProperty("master_user_name", str(users.get(str(r, "master_user_id")), "user_name"));
        v.addProperty("bind_state", false);
        addCloudState(v, deviceId);
        return v;
    }

    private JsonObject masterRelation(String deviceId) {
        for (JsonObject r : relations.values()) {
            if (str(r, "device_id").equals(deviceId) && intOf(r, "relation_type") == 0) {
                return r;
            }
        }
        return null;
    }

    private JsonObject relationOf(String deviceId, String userId) {
        for (JsonObject r : relations.values()) {
            if (str(r, "device_id").equals(deviceId) && str(r, "user_id").equals(userId)) {
                return r;
            }
        }
        return null;
    }

    /** The caller's relation named by obj (relation_id, else device_id). */
    private JsonObject callerRelation(Call c) {
        JsonObject r = relations.get(c.objString("relation_id"));
        if (r == null || !str(r, "user_id").equals(c.uid())) {
            r = relationOf(c.objString("device_id"), c.uid());
        }
        if (r == null) {
            throw new ApiError(ERR_BIND_INFO_NOT_EXIST);
        }
        return r;
    }

    /** The factory record of the device named by obj, which the caller must be related to. */
    private JsonObject callerDevice(Call c) {
        return devices.get(str(callerRelation(c), "device_id"));
    }

    private void requireMaster(String deviceId, String userId) {
        JsonObject master = masterRelation(deviceId);
        if (master == null) {
            throw new ApiError(ERR_BIND_INFO_NOT_EXIST);
        }
        if (!str(master, "user_id").equals(userId)) {
            throw new ApiError(ERR_NO_RIGHT);
        }
    }

    // ------------------------------------------------------------------ query conditions, paging

    /** The request's conditionList (QueryCondition: conditionType, attrKey, firstValue) as triples. */
    private static List<String[]> conditions(JsonObject req) {
        List<String[]> out = new ArrayList<>();
        JsonElement list = req.get("conditionList");
        if (list == null || !list.isJsonArray()) {
            return out;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject cond = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (str(cond, "attrKey").isEmpty()) {
                throw new ApiError(ERR_PARAMETER);
            }
            String type = str(cond, "conditionType");
            out.add(new String[]{type.isEmpty() ? "EQUAL" : type, str(cond, "attrKey"), str(cond, "firstValue")});
        }
        return out;
    }

    private static boolean matches(JsonObject row, List<String[]> conditions) {
        for (String[] cond : conditions) {
            String actual = str(row, cond[1]);
            String wanted = cond[2];
            boolean ok;
            switch (cond[0]) {
                case "EQUAL":
                    ok = actual.equals(wanted);
                    break;
                case "NOT_EQUAL":
                    ok = !actual.equals(wanted);
                    break;
                case "LIKE":
                    ok = actual.contains(wanted);
                    break;
                default:
                    throw new ApiError(ERR_PARAMETER);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** The page asked for by a 1-based page number and a page size, or every row. */
    private static JsonArray page(JsonObject req, JsonArray rows) {
        JsonObject holder = req.has("page") && req.get("page").isJsonObject() ? req.getAsJsonObject("page") : req;
        int page = firstInt(holder, "currentPage", "pageIndex", "pageNo", "page");
        int size = firstInt(holder, "pageSize", "size", "limit");
        if (size <= 0) {
            return rows;
        }
        JsonArray out = new JsonArray();
        int from = Math.max(page, 1) * size - size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static int firstInt(JsonObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && o.get(key).isJsonPrimitive()) {
                try {
                    return o.get(key).getAsInt();
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ files

    public synchronized StoredFile file(String name) {
        return files.get(name);
    }

    /** Keeps an uploaded file and returns the name it is served under. */
    public synchronized String storeFile(String fileName, String contentType, byte[] data) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String name = "up_" + hex(8) + ext;
        files.put(name, new StoredFile(contentType, data));
        return name;
    }

    // ------------------------------------------------------------------ for tests

    /** The last verification code "mailed" to the address, or null. */
    public synchronized String lastMailCode(String mail) {
        for (int i = mailOutbox.size() - 1; i >= 0; i--) {
            String[] entry = mailOutbox.get(i).split(" ");
            if (entry[0].equalsIgnoreCase(mail)) {
                return entry[1];
            }
        }
        return null;
    }

    /** The text of the last feedback taken, or null. */
    public synchronized String lastFeedback() {
        return feedback.isEmpty() ? null : str(feedback.get(feedback.size() - 1), "content");
    }

    // ------------------------------------------------------------------ seed

    public static JsonObject loadSeed() {
        InputStream in = CloudApi.class.getResourceAsStream("/cloudserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("class-path resource /cloudserver/seed.json not found");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void seed(JsonObject seed) {
        for (JsonElement e : array(seed, "devices")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            if (!d.has("register_time")) {
                d.addProperty("register_time", now());
            }
            devices.put(str(d, "device_id"), d);
        }
        for (JsonElement e : array(seed, "firmware")) {
            firmware.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "distortions")) {
            distortions.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "meal_sets")) {
            meals.put(str(e.getAsJsonObject(), "meal_set_id"), e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "cloud_cards")) {
            cards.put(str(e.getAsJsonObject(), "card_id"), e.getAsJsonObject().deepCopy());
        }
        if (seed.has("store_addrs")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("store_addrs").entrySet()) {
                storeAddrs.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : array(seed, "cloud_orders")) {
            // seed orders are placed relative to start-up: begun days_done ago, days_left to go
            JsonObject o = e.getAsJsonObject();
            addOrder(str(o, "device_id"), meals.get(str(o, "meal_set_id")),
                    now - intOf(o, "days_done") * 86400L, now + intOf(o, "days_left") * 86400L);
        }
        for (JsonElement e : array(seed, "alarms")) {
            alarms.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "tam")) {
            tams.add(e.getAsJsonObject());
        }
        if (seed.has("files")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
                JsonObject f = e.getValue().getAsJsonObject();
                files.put(e.getKey(), new StoredFile(str(f, "type"), Base64.getDecoder().decode(str(f, "base64"))));
            }
        }
    }

    // ------------------------------------------------------------------ small helpers

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int intOf(JsonObject o, String key) {
        try {
            String text = str(o, key).trim();
            return text.isEmpty() ? 0 : (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmail(String text) {
        return text != null && text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
