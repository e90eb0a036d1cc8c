/*
 * Stand-in for the app's PHP server behind site_url, which can't be had here. It answers the
 * app's JSON calls (/m-responders/*.php) from stubs/data.json, serves the teachers' images from
 * stubs/img/ and stands in for the /php/buy.php payment page, a billing service that is not
 * rebuilt: that page only says the payment was not made. Tokens, new users and bookings are kept
 * in memory. Start it alone from the project's root with `mvn test-compile exec:java`; its port
 * is the first argument, else the port that site_url in src/main/res/values/strings.xml names.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final File DIR = new File("stubs");
    private static final String[] TEACHER_KEYS =
            {"id", "sex", "fname", "lname", "s_info", "b_info", "image", "price"};

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** Unpaid bookings made by get-pay-token: user, teacher, class, time and pay token. */
    private final JSONArray bookings = new JSONArray();

    private StandInServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port) throws IOException, JSONException {
        return new StandInServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            String strings = new String(Files.readAllBytes(
                    new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"site_url\">[^<]*:(\\d+)").matcher(strings);
            if (!m.find()) throw new IllegalStateException("site_url names no port");
            port = Integer.parseInt(m.group(1));
        }
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/m-responders/")) {
                JSONObject rq = new JSONObject(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                body = answer(path.substring("/m-responders/".length()), rq).toString()
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/php/buy.php")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><p>پرداخت انجام نشد.</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/") && new File(DIR, path).isFile()) {
                type = "image/png";
                body = Files.readAllBytes(new File(DIR, path).toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (JSONException e) {
            status = 400;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String call, JSONObject rq) throws JSONException {
        JSONObject re = new JSONObject();
        JSONArray users = data.getJSONArray("users");
        JSONObject user = tokens.get(rq.optString("LOGIN_TOKEN"));
        switch (call) {
            case "check-login.php":
                return re.put("R_MSG", user != null ? "OK" : "NF");
            case "login.php":
                JSONObject found = find(users, "uname", rq.optString("UNAME"));
                if (found == null || !found.getString("pass").equals(rq.optString("PASS"))) {
                    return re.put("R_MSG", "ERR");
                }
                return re.put("R_MSG", "OK").put("LOGIN_TOKEN", issueToken(found))
                        .put("FULL_NAME", found.getString("fname") + " " + found.getString("lname"));
            case "signup.php":
                if (find(users, "uname", rq.optString("UNAME")) != null) {
                    return re.put("R_MSG", "UNAME_EXIST");
                }
                JSONObject added = new JSONObject().put("uname", rq.getString("UNAME"))
                        .put("pass", rq.getString("PASS")).put("fname", rq.getString("FNAME"))
                        .put("lname", rq.getString("LNAME")).put("phone", rq.getString("PHONE"))
                        .put("classes", new JSONArray());
                users.put(added);
                return re.put("R_MSG", "OK").put("LOGIN_TOKEN", issueToken(added));
        }
        if (user == null) {
            return re.put("R_MSG", "NF");
        }
        JSONArray grds = data.getJSONArray("grds");
        JSONObject teacher = find(data.getJSONArray("teachers"), "id",
                rq.optString(call.equals("get-pay-token.php") ? "MSTR_ID" : "TEACHER_ID"));
        JSONObject grd = null;
        JSONObject cls = null;
        for (int i = 0; i < grds.length() && cls == null; i++) {
            grd = grds.getJSONObject(i);
            cls = find(grd.getJSONArray("classes"), "id", rq.optString("CLASS_ID"));
        }
        JSONArray list = new JSONArray();
        switch (call) {
            case "get-grds.php":
                for (int i = 0; i < grds.length(); i++) {
                    list.put(new JSONObject(grds.getJSONObject(i), new String[]{"grd_code", "grd_name"}));
                }
                return re.put("R_MSG", "OK").put("GRDS", list);
            case "get-classes.php":
                JSONObject asked = find(grds, "grd_code", rq.optString("GRD_CODE"));
                if (asked == null) {
                    return re.put("R_MSG", "ERR");
                }
                JSONArray classes = asked.getJSONArray("classes");
                for (int i = 0; i < classes.length(); i++) {
                    list.put(new JSONObject(classes.getJSONObject(i), new String[]{"id", "name"}));
                }
                return re.put("R_MSG", "OK").put("CLASSES", list);
            case "get-teachers.php":
                if (cls == null) {
                    return re.put("R_MSG", "ERR");
                }
                JSONArray ids = cls.getJSONArray("teachers");
                for (int i = 0; i < ids.length(); i++) {
                    list.put(new JSONObject(find(data.getJSONArray("teachers"), "id", ids.getString(i)),
                            TEACHER_KEYS));
                }
                return re.put("R_MSG", "OK").put("TEACHERS", list);
            case "get-teacher-time.php":
                if (teacher == null || cls == null) {
                    return re.put("R_MSG", "ERR");
                }
                Map<String, JSONObject> days = new LinkedHashMap<>();
                JSONArray slots = teacher.getJSONArray("slots");
                for (int i = 0; i < slots.length(); i++) {
                    JSONObject slot = slots.getJSONObject(i);
                    if (!slot.getString("class_id").equals(cls.getString("id"))
                            || !isFree(teacher, cls, slot.getString("time_stmp"))) continue;
                    if (!days.containsKey(slot.getString("date"))) {
                        days.put(slot.getString("date"), new JSONObject(slot, new String[]{"fa_day", "date"})
                                .put("times", new JSONArray()));
                    }
                    days.get(slot.getString("date")).getJSONArray("times")
                            .put(new JSONObject(slot, new String[]{"fa_time", "time_stmp"}));
                }
                return re.put("R_MSG", "OK").put("TEACHER", new JSONObject(teacher, TEACHER_KEYS))
                        .put("CLASS", new JSONObject().put("grd_name", grd.getString("grd_name"))
                                .put("name", cls.getString("name")))
                        .put("F_TIMES", new JSONArray(days.values()));
            case "get-pay-token.php":
                if (teacher == null || cls == null || !rq.has("RQ_TIME")
                        || !isFree(teacher, cls, rq.getString("RQ_TIME"))) {
                    return re.put("R_MSG", "ERR");
                }
                String payToken = UUID.randomUUID().toString();
                bookings.put(new JSONObject().put("uname", user.getString("uname"))
                        .put("teacher", teacher.getString("id")).put("class", cls.getString("id"))
                        .put("time_stmp", rq.getString("RQ_TIME")).put("pay_token", payToken)
                        .put("paid", false));
                return re.put("R_MSG", "OK").put("PAY_TOKEN", payToken);
            case "get-class-list.php":
                return re.put("R_MSG", "OK").put("CLASS_LIST", user.getJSONArray("classes"));
            case "get-class-link.php":
                JSONArray booked = user.getJSONArray("classes");
                for (int i = 0; i < booked.length(); i++) {
                    if (!booked.getJSONObject(i).isNull("LINK")) {
                        return re.put("R_MSG", "OK").put("LINK", booked.getJSONObject(i).getString("LINK"));
                    }
                }
                return re.put("R_MSG", "NOT_EXIST");
            default:
                return re.put("R_MSG", "ERR");
        }
    }

    private String issueToken(JSONObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** True when the teacher offers that time for that class and nobody has booked it. */
    private boolean isFree(JSONObject teacher, JSONObject cls, String time) throws JSONException {
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            if (b.getString("teacher").equals(teacher.getString("id"))
                    && b.getString("time_stmp").equals(time)) {
                return false;
            }
        }
        JSONArray slots = teacher.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            if (slots.getJSONObject(i).getString("class_id").equals(cls.getString("id"))
                    && slots.getJSONObject(i).getString("time_stmp").equals(time)) {
                return true;
            }
        }
        return false;
    }

    /** The entry of the list whose key has that value, compared as text; null if none has. */
    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
