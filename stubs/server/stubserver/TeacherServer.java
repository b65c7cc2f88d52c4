/*
 * A stand-in for the app's backend server, written for this project (the real backend cannot be
 * had). It answers the calls of TeacherApi from data.json beside it, keeps what calls change
 * (sign-ins, activations, passwords, scores, uploads) in memory, and serves the pages, images and
 * update package whose URLs it hands out. Built on the JDK's HttpServer and Gson.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TeacherServer {

    private static final String OK = "10000";
    private static final String TOKEN_INVALID = "31001";
    private static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

    /** A failed call: its result_code and return_msg. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One API call: its form fields, uploaded files and the signed-in teacher. */
    private static final class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject teacher;
        String unm;
    }

    private interface Api {
        JsonObject answer(Call call) throws Fail;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Api> apis = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, byte[]> generated = new HashMap<>();

    private HttpServer server;
    private ExecutorService executor;
    private String root = "http://127.0.0.1:0";
    private JsonObject data;
    private final Map<String, JsonObject> teachers = new HashMap<>();   // unm -> teacher

    // State changed by calls; reset() drops it.
    private final Map<String, String> passwords = new HashMap<>();      // unm -> Base64(md5 hex)
    private final Map<String, String> tokens = new HashMap<>();         // access_token -> unm
    private final Map<String, String> webTokens = new HashMap<>();      // web token -> unm
    private final Map<String, String> codes = new HashMap<>();          // unm -> verify code
    private final Map<String, Set<Integer>> activated = new HashMap<>(); // unm -> book ids
    private final Map<String, JsonObject> scores = new TreeMap<>();     // "studentId:tqId" -> score
    private final Map<String, byte[]> uploads = new HashMap<>();        // name -> image bytes
    private final Set<String> failing = new HashSet<>();                // calls answered with HTTP 500
    private final Map<String, String> omitted = new HashMap<>();        // call -> key left out of its answers

    public TeacherServer() {
        registerApis();
        load();
    }

    // ------------------------------------------------------------ lifecycle and accessors

    /** Listens on 127.0.0.1 on a free port; returns the API base URL. */
    public synchronized String start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "teacher-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        load();
        return baseUrl();
    }

    public synchronized String baseUrl() {
        return root + "/api/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Reloads the data; drops tokens, codes, new passwords, activations, scores, uploads, failures and omissions. */
    public synchronized void reset() {
        load();
        failing.clear();
        omitted.clear();
    }

    /** While on, answers this call (a path like "eduAid/getCatalogs") as a failing server does: HTTP 500. */
    public synchronized void fail(String call, boolean on) {
        if (on) {
            failing.add(call);
        } else {
            failing.remove(call);
        }
    }

    /** Until reset(), leaves this key out of this call's answers, as a server that sends no list. */
    public synchronized void omit(String call, String key) {
        omitted.put(call, key);
    }

    /** The last code sendVerifyCode made for this user, or null (retrievePassword uses it up). */
    public synchronized String verifyCode(String username) {
        return codes.get(username);
    }

    /** The score subStuQuestions stored for this student and question, or null. */
    public synchronized Double score(int studentId, int testQuestionId) {
        JsonObject s = scores.get(studentId + ":" + testQuestionId);
        return s == null ? null : s.get("score").getAsDouble();
    }

    /** The bytes uploadImage stored under this imgUrl, or null. */
    public synchronized byte[] upload(String imgUrl) {
        return uploads.get(imgUrl.substring(imgUrl.lastIndexOf('/') + 1).replace(".jpg", ""));
    }

    /** Whether this teacher has the book activated (in the data or by activateCardKey). */
    public synchronized boolean activated(String username, int bookId) {
        return activated.getOrDefault(username, Set.of()).contains(bookId);
    }

    private synchronized void load() {
        try (InputStream in = TeacherServer.class.getResourceAsStream("/stubserver/data.json")) {
            data = new JsonParser().parse(new String(in.readAllBytes(), UTF8).replace("{root}", root)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map<String, ?> state : List.of(teachers, passwords, tokens, webTokens, codes, activated, scores, uploads)) {
            state.clear();
        }
        for (JsonElement e : data.getAsJsonArray("teachers")) {
            JsonObject t = e.getAsJsonObject();
            String unm = t.getAsJsonObject("user").get("unm").getAsString();
            teachers.put(unm, t);
            passwords.put(unm, hash(t.get("password").getAsString()));
            activated.put(unm, new HashSet<>(Arrays.asList(gson.fromJson(t.get("activated"), Integer[].class))));
        }
    }

    // ------------------------------------------------------------ the calls

    private void api(String path, boolean needsToken, Api api) {
        apis.put(path, api);
        if (!needsToken) {
            open.add(path);
        }
    }

    private void registerApis() {
        api("teacher/login", false, c -> {
            JsonObject teacher = teachers.get(c.params.get("unm"));
            if (teacher == null || !c.params.getOrDefault("passwd", "").trim().equals(passwords.get(c.params.get("unm")))) {
                throw new Fail("20001", "用户名或密码错误");
            }
            String token = "tk" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, c.params.get("unm"));
            return userAnswer(teacher, token);
        });
        api("teacher/userInfo", true, c -> userAnswer(c.teacher, c.params.get("access_token")));
        api("teacher/sendVerifyCode", false, c -> {
            codes.put(teacherWithPhone(c), String.format("%06d", random.nextInt(1000000)));
            return ok("验证码已发送");
        });
        api("teacher/retrievePassword", false, c -> {
            String unm = teacherWithPhone(c);
            if (codes.get(unm) == null || !codes.get(unm).equals(c.params.get("verifyCode"))) {
                throw new Fail("20003", "验证码错误或已失效");
            }
            passwords.put(unm, str(c, "passwd").trim());
            codes.remove(unm);
            return ok("密码已重置");
        });
        api("teacher/checkUpdate", false, c -> {
            JsonObject latest = data.getAsJsonObject("latestVersion");
            String version = latest.get("version").getAsString();
            if (compareVersions(version, str(c, "version")) <= 0) {
                throw new Fail("38001", "当前已是最新版本");
            }
            JsonObject a = ok("发现新版本 " + version);
            for (String key : new String[] {"update_desc", "update_url", "update_date", "force_flg"}) {
                a.add(key, latest.get(key));
            }
            return a;
        });

        api("eduAid/getSubjects", true, c -> with(ok(), "subjects", data.getAsJsonArray("subjects")));
        api("eduAid/getBooks", true, c -> {
            int subject = num(c, "phaseSubjectId");
            JsonArray books = new JsonArray();
            for (JsonElement b : data.getAsJsonArray("books")) {
                if (b.getAsJsonObject().get("phaseSubjectId").getAsInt() == subject) {
                    books.add(b);
                }
            }
            JsonArray page = new JsonArray();
            for (JsonElement b : page(books, "edu_aid_book_id", c, "lastId")) {
                JsonObject book = copyWithout(b.getAsJsonObject(), "phaseSubjectId", "cardKey");
                book.addProperty("keyFlg", activated(c.unm, book.get("edu_aid_book_id").getAsInt()) ? 1 : 0);
                page.add(book);
            }
            return with(ok(), "books", page);
        });
        api("eduAid/activateCardKey", true, c -> {
            JsonObject book = book(num(c, "edu_aid_book_id"));
            if (!book.get("cardKey").getAsString().equalsIgnoreCase(c.params.getOrDefault("edu_aid_card_key", "").trim())) {
                throw new Fail("40001", "激活码错误，请核对后重新输入");
            }
            activated.get(c.unm).add(book.get("edu_aid_book_id").getAsInt());
            JsonObject scan = find(data.getAsJsonArray("scans"), "text", c.params.getOrDefault("qrCoderUrl", "").trim());
            return with(ok("激活成功"), "ruiyunUrl", scan != null && scan.has("page") ? scan.get("page") : text(""));
        });
        api("common/scan", true, c -> {
            String text = str(c, "qrCoderUrl").trim();
            JsonObject scan = need(find(data.getAsJsonArray("scans"), "text", text), "40003", "无法识别的二维码");
            String route = scan.has("bookId")
                    ? "ruiyun://app/bankao/bookActivation?url=" + URLEncoder.encode(text, UTF8) + "&bookId=" + scan.get("bookId").getAsInt()
                    : scan.has("page") ? "ruiyun://app/webview?url=" + URLEncoder.encode(scan.get("page").getAsString(), UTF8)
                    : scan.has("typicalQuestion") ? "ruiyun://app/bankao/classicQuestionDetail?url=" + URLEncoder.encode(
                            findAny("typicalQuestions", "test_question_id", scan.get("typicalQuestion").getAsString())
                                    .get("tqUrl").getAsString() + newWebToken(c.unm), UTF8)
                    : scan.get("uri").getAsString();
            return with(ok(), "ruiyunUrl", text(route));
        });
        api("eduAid/getCatalogs", true, c -> {
            JsonObject book = book(num(c, "edu_aid_book_id"));
            JsonArray all = list("catalogs", book.get("edu_aid_book_id").getAsString());
            JsonObject a = with(ok(), "edu_aid_book_nm", book.get("edu_aid_book_nm"));
            a.addProperty("count", all.size());
            return with(a, "catalogs", page(all, "id", c, "lastId"));
        });
        api("eduAid/getPoints", true, c -> {
            JsonObject catalog = findAny("catalogs", "id", str(c, "eab_catalog_id").trim());
            JsonObject a = with(ok(), "catalogNm", catalog == null ? text("") : catalog.get("name"));
            return with(a, "catalogAndPoints", list("points", str(c, "eab_catalog_id").trim()));
        });
        api("eduAid/getTypicalTqs", true, c -> with(ok(), "questions",
                page(list("typicalQuestions", "" + num(c, "ry_test_point_id")), "test_question_id", c, "lastId")));
        api("eduAid/teacher/getClasses", true, c -> with(ok(), "classes", list("classes", "" + num(c, "ry_test_point_id"))));
        api("eduAid/teacher/getStudents", true, c -> {
            JsonArray all = list("students", num(c, "ry_test_point_id") + "/" + num(c, "class_source_id"));
            JsonObject theClass = findAny("classes", "classId", "" + num(c, "class_source_id"));
            JsonObject a = with(ok(), "classNm", theClass == null ? text("") : theClass.get("className"));
            a.addProperty("count", all.size());
            return with(a, "students", page(all, "id", c, "lastId"));
        });
        api("eduAid/noteQuestions", true, c -> {
            JsonArray page = new JsonArray();
            for (JsonElement q : page(wrongQuestions(c), "cursor", c, "lastIdKey")) {
                page.add(copyWithout(q.getAsJsonObject(), "answer"));
            }
            return with(ok(), "questions", page);
        });
        api("eduAid/showTestQuestionAnswer", true, c -> {
            for (JsonElement e : wrongQuestions(c)) {
                JsonObject q = e.getAsJsonObject();
                if (q.get("testQuestionId").getAsString().equals(str(c, "testQuestionId")) && q.get("jeId").getAsInt() == num(c, "jetId")) {
                    JsonObject answer = q.getAsJsonObject("answer");
                    JsonObject detail = copyWithout(answer, "knowledgePoints");
                    detail.addProperty("testQuestionId", q.get("testQuestionId").getAsInt());
                    detail.add("jetId", q.get("jeId"));
                    JsonArray details = new JsonArray();
                    details.add(detail);
                    return with(with(ok(), "swqvList", details), "swqkpaList", answer.get("knowledgePoints"));
                }
            }
            throw new Fail("40004", "试题不存在");
        });
        api("oauth/getWebTokenKey", true, c -> with(ok(), "webToken_Key", text(newWebToken(c.unm))));

        api("teacher/ores/examList", true, c -> with(ok(), "exams", page(data.getAsJsonArray("exams"), "id", c, "lastId")));
        api("teacher/ores/oresTestList", true, c -> with(ok(), "tests", page(list("tests", "" + num(c, "jeId")), "id", c, "lastId")));
        api("teacher/ores/questionsList", true, c -> with(ok(), "questions",
                page(list("questions", num(c, "jeId") + "/" + num(c, "jotId")), "id", c, "lastId")));
        api("teacher/ores/getQuestionsDetail", true, c -> {
            JsonObject q = examQuestion(c, num(c, "test_question_id"));
            JsonObject question = new JsonObject();
            question.add("testQuestionId", q.get("questionId"));
            question.addProperty("name", q.get("namePrefix").getAsString() + " " + q.get("name").getAsString());
            question.add("score", q.get("fullScore"));
            JsonArray list = new JsonArray();
            for (JsonObject s : scores.values()) {
                if (s.get("jeId").getAsInt() == num(c, "jeId") && s.get("jotId").getAsInt() == num(c, "jotId")
                        && s.get("testQuestionId").getAsInt() == q.get("questionId").getAsInt()
                        && (num(c, "studentId") <= 0 || s.get("studentId").getAsInt() == num(c, "studentId"))) {
                    list.add(copyWithout(s, "jeId", "jotId", "testQuestionId"));
                }
            }
            return with(with(ok(), "question", question), "scores", list);
        });
        api("teacher/ores/stuAndOresTestList", true, c -> {
            String sno = str(c, "sno").trim();
            JsonObject s = need(find(list("examStudents", "" + num(c, "jeId")), "sno", sno), "50001", "未找到考号 " + sno + " 对应的学生");
            return with(with(ok(), "detail", text(s.get("name").getAsString() + " " + sno)), "studentId", s.get("studentId"));
        });
        api("teacher/uploadImage", true, c -> {
            byte[] file = c.files.get("multipartFile");
            if (file == null || file.length == 0) {
                throw new Fail("10001", "请选择要上传的图片");
            }
            String name = "img" + (uploads.size() + 1) + "_" + num(c, "studentId") + "_" + num(c, "test_question_id");
            uploads.put(name, file);
            return with(ok("上传成功"), "imgUrl", text(root + "/uploads/" + name + ".jpg"));
        });
        api("teacher/ores/subStuQuestions", true, c -> {
            int studentId = num(c, "studentId");
            JsonObject student = need(find(list("examStudents", "" + num(c, "jeId")), "studentId", "" + studentId), "50001", "学生不存在");
            List<JsonObject> parsed = new ArrayList<>();
            try {
                for (JsonElement e : new JsonParser().parse(str(c, "scoreArr")).getAsJsonArray()) {
                    JsonObject q = examQuestion(c, e.getAsJsonObject().get("testQuestionId").getAsInt());
                    double score = e.getAsJsonObject().get("score").getAsDouble();
                    if (score < 0 || score > q.get("fullScore").getAsDouble()) {
                        throw new Fail("50003", "分数超出范围：" + q.get("namePrefix").getAsString() + " 满分 " + q.get("fullScore"));
                    }
                    JsonObject s = with(with(new JsonObject(), "studentId", student.get("studentId")), "studentName", student.get("name"));
                    s.add("score", e.getAsJsonObject().get("score"));
                    s.addProperty("jeId", num(c, "jeId"));
                    s.addProperty("jotId", num(c, "jotId"));
                    parsed.add(with(s, "testQuestionId", q.get("questionId")));
                }
            } catch (RuntimeException e) {
                throw new Fail("50002", "分数格式错误");
            }
            for (JsonObject s : parsed) {
                scores.put(studentId + ":" + s.get("testQuestionId").getAsInt(), s);
            }
            return ok("提交成功");
        });
    }

    // ------------------------------------------------------------ helpers for the calls

    private static JsonObject ok() {
        return ok("成功");
    }

    private static JsonObject ok(String message) {
        return result(OK, message);
    }

    private static JsonObject result(String code, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("result_code", code);
        a.addProperty("return_msg", message == null ? "" : message);
        return a;
    }

    private static JsonObject with(JsonObject object, String key, JsonElement value) {
        object.add(key, value);
        return object;
    }

    private static JsonElement text(String s) {
        return new com.google.gson.JsonPrimitive(s);
    }

    private static JsonObject copyWithout(JsonObject o, String... keys) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!Arrays.asList(keys).contains(e.getKey())) {
                copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    private static String str(Call c, String key) throws Fail {
        String v = c.params.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail("10001", "缺少参数 " + key);
        }
        return v;
    }

    private static int num(Call c, String key) throws Fail {
        try {
            return Integer.parseInt(str(c, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail("10001", "参数错误 " + key);
        }
    }

    /** The items after the one whose idKey equals the lastKey field ("0": from the start), at most pageSize. */
    private static JsonArray page(JsonArray items, String idKey, Call c, String lastKey) throws Fail {
        String lastId = c.params.getOrDefault(lastKey, "0").trim();
        int from = lastId.isEmpty() || lastId.equals("0") ? 0 : items.size();
        for (int i = 0; i < items.size() && from == items.size(); i++) {
            if (items.get(i).getAsJsonObject().get(idKey).getAsString().equals(lastId)) {
                from = i + 1;
            }
        }
        int size = c.params.containsKey("pageSize") ? num(c, "pageSize") : 15;
        JsonArray page = new JsonArray();
        for (int i = from; i < items.size() && page.size() < size; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** data[section][key], or [] when there is none. */
    private JsonArray list(String section, String key) {
        JsonElement e = data.getAsJsonObject(section).get(key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** The first item whose key holds value, or null. */
    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The first item whose key holds value in any list of data[section], or null. */
    private JsonObject findAny(String section, String key, String value) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject(section).entrySet()) {
            JsonObject found = find(e.getValue().getAsJsonArray(), key, value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user name of the teacher whose unm and phone fields match. */
    private String teacherWithPhone(Call c) throws Fail {
        JsonObject teacher = need(teachers.get(str(c, "unm")), "20001", "用户不存在");
        if (!teacher.get("phone").getAsString().equals(c.params.getOrDefault("phone", "").trim())) {
            throw new Fail("20002", "手机号与账号不匹配");
        }
        return c.params.get("unm");
    }

    /** A new web token for this teacher: a page URL ending in webTokenKey= is served with it. */
    private String newWebToken(String unm) {
        String key = "wt" + UUID.randomUUID().toString().replace("-", "");
        webTokens.put(key, unm);
        return key;
    }

    /** The flat User answer: access_token beside the user's fields. */
    private static JsonObject userAnswer(JsonObject teacher, String token) {
        JsonObject a = with(ok(), "access_token", text(token));
        for (Map.Entry<String, JsonElement> e : teacher.getAsJsonObject("user").entrySet()) {
            a.add(e.getKey(), e.getValue());
        }
        return a;
    }

    /** The object, or a failed call with this code and message when it is null. */
    private static JsonObject need(JsonObject o, String code, String message) throws Fail {
        if (o == null) {
            throw new Fail(code, message);
        }
        return o;
    }

    private JsonObject book(int id) throws Fail {
        return need(find(data.getAsJsonArray("books"), "edu_aid_book_id", "" + id), "40002", "教辅不存在");
    }

    private JsonArray wrongQuestions(Call c) throws Fail {
        return list("wrongQuestions", num(c, "ry_test_point_id") + "/" + num(c, "class_source_id"));
    }

    private JsonObject examQuestion(Call c, int questionId) throws Fail {
        return need(find(list("questions", num(c, "jeId") + "/" + num(c, "jotId")), "questionId", "" + questionId), "40004", "试题不存在");
    }

    /** Compares dotted versions part by part as numbers ("1.0.10" > "1.0.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        int d = 0;
        for (int i = 0; i < Math.max(x.length, y.length) && d == 0; i++) {
            d = Integer.compare(part(x, i), part(y, i));
        }
        return d;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** As the app hashes a password, without its trailing newline: Base64 of the lowercase hex MD5. */
    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(UTF8))) {
                hex.append(String.format("%02x", b));
            }
            return Base64.getEncoder().encodeToString(hex.toString().getBytes(UTF8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/api/")) {
                answerApi(ex, path.substring(5), body);
            } else {
                serve(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", gson.toJson(result("50000", "服务器错误")).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private void answerApi(HttpExchange ex, String path, byte[] body) throws IOException {
        Call call = new Call();
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), call);
        } else {
            parseForm(new String(body, UTF8), call.params);
        }
        JsonObject answer;
        int status;
        synchronized (this) {
            Api api = apis.get(path);
            status = api == null ? 404 : 200;
            try {
                if (api == null) {
                    throw new Fail("40400", "接口不存在：" + path);
                }
                if (!open.contains(path)) {
                    call.unm = tokens.get(call.params.get("access_token"));
                    if (call.unm == null) {
                        throw new Fail(TOKEN_INVALID, "登录已失效，请重新登录");
                    }
                    call.teacher = teachers.get(call.unm);
                }
                answer = api.answer(call);
                answer.remove(String.valueOf(omitted.get(path)));
            } catch (Fail f) {
                answer = result(f.code, f.getMessage());
            }
            if (failing.contains(path)) {
                status = 500;
                answer = result("50000", "服务器错误");
            }
        }
        send(ex, status, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(UTF8));
    }

    private void serve(HttpExchange ex, String path) throws IOException {
        Map<String, String> query = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), query);
        String[] parts = path.split("/");
        String title = parts.length == 4 && parts[1].equals("page") ? pageTitle(parts[2], parts[3]) : null;
        if (path.equals("/download/teacher.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", image(path.substring(8)));
        } else if (path.startsWith("/uploads/") && upload(path) != null) {
            send(ex, 200, "image/jpeg", upload(path));
        } else if (title != null && parts[2].equals("web")) {
            sendPage(ex, title, "<p>" + data.getAsJsonObject("webPages").getAsJsonObject(parts[3]).get("body").getAsString() + "</p>");
        } else if (title != null && webTokenValid(query.get("webTokenKey"))) {
            sendPage(ex, title, "<p id=\"item\">" + parts[2] + " " + parts[3] + "</p>");
        } else if (title != null) {
            sendPage(ex, "登录已失效", "<p>登录已失效，请重新登录</p>"
                    + "<script>if (window.androidJS && window.androidJS.tokenInvalid) { window.androidJS.tokenInvalid(); }</script>");
        } else {
            send(ex, 404, "text/plain;charset=UTF-8", "Not Found".getBytes(UTF8));
        }
    }

    private synchronized boolean webTokenValid(String key) {
        return key != null && webTokens.containsKey(key);
    }

    /** The title of /page/<kind>/<id>: a scan's web page, a typical question, a student or a class; null if none. */
    private synchronized String pageTitle(String kind, String id) {
        JsonObject o;
        switch (kind) {
            case "web":
                o = data.getAsJsonObject("webPages").getAsJsonObject(id);
                return o == null ? null : o.get("title").getAsString();
            case "question":
                return findAny("typicalQuestions", "test_question_id", id) == null ? null : "典型例题 " + id;
            case "student":
                o = findAny("students", "id", id);
                return o == null ? null : o.get("name").getAsString() + " 的考点掌握情况";
            case "class":
                o = findAny("classes", "classId", id);
                return o == null ? null : o.get("className").getAsString() + " 考点分析";
            default:
                return null;
        }
    }

    private static void sendPage(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF8));
            }
        }
    }

    /** Splits a multipart/form-data body on its boundary: text parts to params, file parts to files. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        String delimiter = "--" + boundary;
        Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        for (int pos = text.indexOf(delimiter); pos >= 0; ) {
            int start = pos + delimiter.length();
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf(delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;   // the closing "--boundary--"
            }
            String headers = new String(text.substring(start, headersEnd).getBytes(StandardCharsets.ISO_8859_1), UTF8);
            byte[] content = text.substring(headersEnd + 4, Math.max(headersEnd + 4, next - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher m = name.matcher(headers);
            if (m.find()) {
                if (headers.contains("filename=")) {
                    call.files.put(m.group(1), content);
                } else {
                    call.params.put(m.group(1), new String(content, UTF8));
                }
            }
            pos = next;
        }
    }

    /** A small PNG for any image name, a few grey-to-colour bars coloured by the name (cached). */
    private synchronized byte[] image(String name) {
        return generated.computeIfAbsent(name, n -> {
            System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
            BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 240, 120);
            g.setColor(new Color(n.hashCode() & 0x7f7f7f));
            for (int i = 0; i < 3; i++) {
                g.fillRect(10, 10 + 30 * i, 220 - 40 * i, 12);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /** The update package: 4 KB of generated bytes behind a header naming the latest version. */
    private synchronized byte[] apk() {
        byte[] apk = new byte[4096];
        new Random(42).nextBytes(apk);
        byte[] header = ("PK teacher " + data.getAsJsonObject("latestVersion").get("version").getAsString()).getBytes(UTF8);
        System.arraycopy(header, 0, apk, 0, header.length);
        return apk;
    }
}
