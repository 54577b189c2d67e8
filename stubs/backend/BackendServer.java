// Stand-in for the app's REST backend, which can't be had: a small HTTP server on this machine
// that does the work behind each call of shared/API.md, keeping its data in memory. It has no
// mail, so the temporary password of forgotPassword is printed on its console; payments can only
// come in through the JSON data file that may be named at its start.
//
//   java backend.BackendServer [port] [data.json]        (port 8080 by default)
//
// The data file holds {"adsinterval": "...", "accounts": [...], "payments": [...]}: an account
// has the fields that login returns (id optional), "password" in plain text, and "picturefile",
// a picture file that it then serves; a payment has account_id, membershiporgiftorboost,
// createdtime and amount (cents).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    static final int PAGE_SIZE = 20;
    static final String[] ACCOUNT_FIELDS = {"id", "firstname", "lastname", "birthday", "job", "email", "sex", "aboutme",
            "picture", "picturesmall", "showflag", "giftcoins", "membershipexpirationtime", "boostexpirationtime", "istemppassword"};

    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    public final List<JSONObject> views = new ArrayList<>();
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> guests = new ArrayList<>();
    public final List<JSONObject> payments = new ArrayList<>();
    final Map<String, byte[]> pictures = new HashMap<>();
    String adsInterval = "60";

    private final HttpServer server;
    private int nextId = 1;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            File file = new File(args[1]);
            backend.load(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)), file.getAbsoluteFile().getParentFile());
        }
        backend.start();
        System.out.println("Backend stand-in listening on " + backend.base());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Loads accounts and payments; picture files are read relative to folder. */
    public synchronized void load(JSONObject data, File folder) throws IOException, JSONException {
        adsInterval = data.optString("adsinterval", adsInterval);
        JSONArray list = data.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject given = list.getJSONObject(i);
            JSONObject account = newAccount(given.getString("email"), given.optString("accounttype", "CupidDatingAsian"), encode(given.optString("password")));
            accounts.remove(account.getString("id"));
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("password") && !key.equals("picturefile")) {
                    account.put(key, given.get(key).toString());
                }
            }
            if (given.has("picturefile")) {
                String url = storePicture(Files.readAllBytes(new File(folder, given.getString("picturefile")).toPath()));
                account.put("picture", url).put("picturesmall", url);
            }
            accounts.put(account.getString("id"), account);
            nextId = Math.max(nextId, Integer.parseInt(account.getString("id")) + 1);
        }
        list = data.optJSONArray("payments");
        for (int i = 0; list != null && i < list.length(); i++) {
            payments.add(list.getJSONObject(i).put("id", String.valueOf(payments.size() + 1)));
        }
    }

    static String encode(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private JSONObject newAccount(String email, String accounttype, String loginpassword) throws JSONException {
        JSONObject account = new JSONObject();
        for (String field : ACCOUNT_FIELDS) {
            account.put(field, "");
        }
        String id = String.valueOf(nextId++);
        account.put("id", id).put("email", email).put("accounttype", accounttype).put("loginpassword", loginpassword)
                .put("temppassword", "").put("showflag", "1").put("giftcoins", "0").put("membershipexpirationtime", "0")
                .put("boostexpirationtime", "0").put("istemppassword", "0").put("latitude", "0").put("longitude", "0")
                .put("address", "").put("createdtime", String.valueOf(now())).put("lastestlogintime", String.valueOf(now()));
        accounts.put(id, account);
        return account;
    }

    private JSONObject findByEmail(String email, String accounttype) throws JSONException {
        for (JSONObject account : accounts.values()) {
            if (account.getString("email").equalsIgnoreCase(email) && account.getString("accounttype").equalsIgnoreCase(accounttype)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject account(String id) {
        JSONObject account = accounts.get(id);
        if (account == null) {
            throw new Status(404);
        }
        return account;
    }

    private JSONObject accountReply(JSONObject account) throws JSONException {
        JSONObject reply = new JSONObject();
        for (String field : ACCOUNT_FIELDS) {
            reply.put(field, account.get(field));
        }
        return reply;
    }

    private String storePicture(byte[] bytes) {
        String name = "picture" + (pictures.size() + 1) + ".jpg";
        pictures.put(name, bytes);
        return base() + "pictures/" + name;
    }

    /** The great-circle distance in km. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Whole years from the birthday (yyyy-MM-dd) to today, "" without one. */
    static String age(String birthday) {
        if (birthday.isEmpty()) {
            return "";
        }
        return String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now(ZoneOffset.UTC)).getYears());
    }

    private static JSONArray page(List<JSONObject> rows, String page) {
        JSONArray array = new JSONArray();
        int first = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        for (int i = Math.max(first, 0); i < rows.size() && i < first + PAGE_SIZE; i++) {
            array.put(rows.get(i));
        }
        return array;
    }

    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body = new byte[0];
        String contentType = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] request = readAll(exchange.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/pictures/")) {
                    body = pictures.get(path.substring("/pictures/".length()));
                    contentType = "image/jpeg";
                    if (body == null) {
                        throw new Status(404);
                    }
                } else {
                    Object reply = route(path.substring("/rest/".length()).split("/"), exchange.getRequestHeaders().getFirst("Content-Type"), request);
                    body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Status e) {
            status = e.code;
            body = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toByteArray();
    }

    private Object route(String[] p, String contentType, byte[] request) throws Exception {
        String call = p[0] + "/" + p[1];
        if (call.equals("MeetMeAccountResource/uploadProfilePicture")) {
            return new JSONObject().put("S3_full_path_file_name", storePicture(filePart(contentType, request)));
        }
        JSONObject in = request.length == 0 ? new JSONObject() : new JSONObject(new String(request, StandardCharsets.UTF_8));
        switch (call) {
            case "CupidDatingAsianAccountResource/signUpNewCupidDatingAsianAccount":
                if (findByEmail(in.getString("email"), in.getString("accounttype")) != null) {
                    return new JSONObject().put("message", "Email already exists");
                }
                newAccount(in.getString("email"), in.getString("accounttype"), in.getString("loginpassword"));
                return new JSONObject().put("message", "Account created");
            case "CupidDatingAsianAccountResource/loginWithFacebookOrGmailOrCupidDatingAsianAccount":
                return login(in);
            case "CupidDatingAsianAccountResource/forgotPassword": {
                JSONObject account = findByEmail(in.getString("email"), in.getString("accounttype"));
                if (account == null) {
                    throw new Status(404);
                }
                String temp = Long.toString(Math.abs(new SecureRandom().nextLong()), 36).substring(0, 8);
                account.put("temppassword", encode(temp)).put("istemppassword", "1");
                System.out.println("Temporary password for " + account.getString("email") + ": " + temp);
                return null;
            }
            case "CupidDatingAsianAccountResource/changePassword": {
                JSONObject account = findByEmail(in.getString("email"), in.getString("accounttype"));
                if (account == null) {
                    throw new Status(404);
                }
                account.put("loginpassword", in.getString("loginpassword")).put("temppassword", "").put("istemppassword", "0");
                return null;
            }
            case "CupidDatingAsianAccountResource/showMeOnApp":
                account(p[2]).put("showflag", p[3]);
                return null;
            case "CupidDatingAsianAccountResource/GetLatestJoin100": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject account : accounts.values()) {
                    if (account.getString("showflag").equals("1")) {
                        rows.add(0, pick(account, "id", "picturesmall", "firstname", "lastname", "createdtime"));
                    }
                }
                rows.sort(Comparator.comparingLong((JSONObject row) -> Long.parseLong(row.optString("createdtime"))).reversed());
                return page(rows, p[2]);
            }
            case "CupidDatingAsianAccountResource/getDatingPersonInfo": {
                JSONObject account = account(p[2]);
                return pick(account, "firstname", "lastname", "job", "aboutme", "sex", "address", "picture")
                        .put("age", age(account.getString("birthday")))
                        .put("distance", distance(Double.parseDouble(account.getString("latitude")), Double.parseDouble(account.getString("longitude")),
                                Double.parseDouble(p[3]), Double.parseDouble(p[4])));
            }
            case "CupidDatingAsianAccountResource/updateProfile": {
                JSONObject account = account(in.getString("id"));
                for (String field : new String[]{"firstname", "lastname", "birthday", "sex", "job", "aboutme", "picture", "picturesmall"}) {
                    account.put(field, in.getString(field));
                }
                return accountReply(account);
            }
            case "CupidDatingAsianViewedByResource/createViewedBy":
                return createViewedBy(account(in.getString("myaccount_id")).getString("id"), account(in.getString("viewedbyaccount_id")).getString("id"));
            case "CupidDatingAsianViewedByResource/GetViewedByList": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject view : views) {
                    if (view.getString("myaccount_id").equals(p[2])) {
                        rows.add(pick(account(view.getString("viewedbyaccount_id")), "id", "picturesmall", "firstname", "lastname")
                                .put("latestviewtime", view.getString("latestviewtime")).put("isviewedflag", view.getString("isviewedflag")));
                    }
                }
                rows.sort(Comparator.comparingLong((JSONObject row) -> Long.parseLong(row.optString("latestviewtime"))).reversed());
                return page(rows, p[3]);
            }
            case "CupidDatingAsianViewedByResource/UpdateViewedByFlag":
                findView(p[2], p[3], true).put("isviewedflag", "1");
                return null;
            case "CupidDatingAsianMessageHistoryResource/sendMessage":
                return sendMessage(in);
            case "CupidDatingAsianMessageHistoryResource/GetMessageHistory": {
                JSONArray history = new JSONArray();
                for (JSONObject message : messages) {
                    if (between(message, p[2], p[3])) {
                        if (message.getString("toaccount_id").equals(p[2])) {
                            message.put("isviewedflag", "1");
                        }
                        history.put(pick(message, "fromaccount_id", "toaccount_id", "sms", "phonesentpicture", "giftpicture", "createdtime"));
                    }
                }
                return history;
            }
            case "CupidDatingAsianMessageContactedListResource/GetMessageContactListForMainPage":
                return contactedList(p[2], p[3]);
            case "CupidDatingAsianPaymentHistoryResource/showPaymentHistory": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject payment : payments) {
                    if (payment.get("account_id").toString().equals(p[2])) {
                        rows.add(0, payment);
                    }
                }
                rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("createdtime")).reversed());
                return page(rows, p[3]);
            }
            case "CupidDatingAsianFeedbackResource/addnewfeedback":
                account(in.getString("account_id"));
                feedback.add(in);
                return null;
            case "CupidDatingAsianGuestResource/addnewguestlocationinfo":
                guests.add(in);
                return null;
            case "CupidDatingAccountAdminResource/getAdsSettings":
                return new JSONObject().put("adsinterval", adsInterval);
            default:
                throw new Status(404);
        }
    }

    private static JSONObject pick(JSONObject from, String... fields) throws JSONException {
        JSONObject row = new JSONObject();
        for (String field : fields) {
            row.put(field, from.get(field));
        }
        return row;
    }

    private JSONObject login(JSONObject in) throws JSONException {
        String accounttype = in.getString("accounttype");
        JSONObject account = findByEmail(in.getString("email"), accounttype);
        if (accounttype.equalsIgnoreCase("CupidDatingAsian")) {
            if (account == null) {
                throw new Status(404);
            }
            String password = in.getString("loginpassword");
            if (!password.equals(account.getString("loginpassword")) && !password.equals(account.getString("temppassword"))) {
                throw new Status(401);
            }
        } else if (account == null) {
            account = newAccount(in.getString("email"), accounttype, "");
            for (String field : new String[]{"firstname", "lastname", "sex", "picture"}) {
                account.put(field, in.getString(field));
            }
            account.put("picturesmall", in.getString("picture"));
        }
        account.put("latitude", in.getString("latitude")).put("longitude", in.getString("longitude"))
                .put("lastestlogintime", String.valueOf(now()));
        return accountReply(account);
    }

    private JSONObject findView(String myaccount_id, String viewedbyaccount_id, boolean required) throws JSONException {
        for (JSONObject view : views) {
            if (view.getString("myaccount_id").equals(myaccount_id) && view.getString("viewedbyaccount_id").equals(viewedbyaccount_id)) {
                return view;
            }
        }
        if (required) {
            throw new Status(404);
        }
        return null;
    }

    private Object createViewedBy(String myaccount_id, String viewedbyaccount_id) throws JSONException {
        JSONObject view = findView(myaccount_id, viewedbyaccount_id, false);
        if (view == null) {
            view = new JSONObject().put("myaccount_id", myaccount_id).put("viewedbyaccount_id", viewedbyaccount_id);
            views.add(view);
        }
        view.put("latestviewtime", String.valueOf(now())).put("isviewedflag", "0");
        return null;
    }

    private JSONObject sendMessage(JSONObject in) throws JSONException {
        JSONObject sender = account(in.getString("fromaccount_id"));
        account(in.getString("toaccount_id"));
        if (in.getString("giftpicture").length() >= 1) {
            int coins = Integer.parseInt(sender.getString("giftcoins"));
            if (coins <= 0) {
                throw new Status(402);
            }
            sender.put("giftcoins", String.valueOf(coins - 1));
        }
        messages.add(pick(in, "fromaccount_id", "toaccount_id", "sms", "phonesentpicture", "giftpicture")
                .put("id", String.valueOf(messages.size() + 1)).put("createdtime", String.valueOf(now())).put("isviewedflag", "0"));
        return pick(sender, "giftcoins", "membershipexpirationtime", "boostexpirationtime");
    }

    private static boolean between(JSONObject message, String one, String other) throws JSONException {
        String from = message.getString("fromaccount_id");
        String to = message.getString("toaccount_id");
        return from.equals(one) && to.equals(other) || from.equals(other) && to.equals(one);
    }

    private JSONArray contactedList(String id, String page) throws JSONException {
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject message = messages.get(i);
            String from = message.getString("fromaccount_id");
            String to = message.getString("toaccount_id");
            String other = from.equals(id) ? to : to.equals(id) ? from : null;
            if (other != null && !latest.containsKey(other)) {
                latest.put(other, pick(message, "id", "fromaccount_id", "toaccount_id", "isviewedflag")
                        .put("picturesmall", account(other).getString("picturesmall"))
                        .put("firstname", account(other).getString("firstname"))
                        .put("lastname", account(other).getString("lastname"))
                        .put("lastestlogintime", account(other).getString("lastestlogintime")));
            }
        }
        return page(new ArrayList<>(latest.values()), page);
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            throw new Status(400);
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
