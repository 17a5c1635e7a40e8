// Stand-in for the app's backend (the real servers can't be had): one HTTPS server on 127.0.0.1:443 that answers
// every host name the app uses, keeps the backend's state in memory (loaded from data.json) and routes each request
// on the last segment of its path. Each area's endpoints are in a class of their own beside this one.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {

    /** One endpoint: the decoded query parameters in, the reply body out. */
    public interface Endpoint {
        String handle(Map<String, String> params) throws Exception;
    }

    static final Map<String, Endpoint> ROUTES = new HashMap<>();
    /** The whole backend state; every endpoint reads and writes it under the class lock. */
    static JSONObject state;
    /** Files served by path, whatever its case (greetings, the sample call menu audio, profile pictures). */
    static final Map<String, byte[]> FILES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static HttpsServer server;

    static {
        StartEndpoints.register(ROUTES);
        SigninEndpoints.register(ROUTES);
        MainEndpoints.register(ROUTES);
        ContactsEndpoints.register(ROUTES);
        CallMenuEndpoints.register(ROUTES);
        OptionsEndpoints.register(ROUTES);
        PushEndpoints.register(ROUTES);
        DashboardEndpoints.register(ROUTES);
    }

    private Backend() {
    }

    /**
     * Starts the server unless one already answers on 127.0.0.1:443 (this JVM's or another's). The key store is the
     * one the build made (system property javax.net.ssl.trustStore, password javax.net.ssl.trustStorePassword).
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 443)) {
            return;
        } catch (java.io.IOException free) {
            // nothing listens yet
        }
        reset();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", Backend::exchange);
        server.start();
        log("listening on https://127.0.0.1:443");
    }

    /** Puts the state back to data.json's. */
    public static synchronized void reset() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            state = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        FILES.clear();
        JSONObject files = state.getJSONObject("files");
        for (Iterator<String> it = files.keys(); it.hasNext(); ) {
            String path = it.next();
            FILES.put(path, Media.make(files.getJSONObject(path)));
        }
    }

    /** The state as JSON text, for tests. */
    public static synchronized String state() {
        return state.toString();
    }

    private static void exchange(HttpExchange ex) throws java.io.IOException {
        int code = 200;
        byte[] body;
        String path = ex.getRequestURI().getRawPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            synchronized (Backend.class) {
                if (name.contains(".")) {
                    body = FILES.get(URLDecoder.decode(path, "UTF-8"));
                    if (body == null) {
                        code = 404;
                        body = new byte[0];
                    }
                } else {
                    Endpoint endpoint = ROUTES.get(name);
                    if (endpoint == null) {
                        code = 404;
                        body = new byte[0];
                    } else {
                        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                        if ("POST".equals(ex.getRequestMethod())) { // an upload: its bytes, one char each
                            p.put("body", new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
                        }
                        body = endpoint.handle(p).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + code);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static Map<String, String> params(String query) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- shared lookups, checks and reply builders for the endpoint classes ----

    /** The time now in the server's zone, US Eastern, as the app reads the times of texts and notes. */
    static String now() {
        return now("EST5EDT");
    }

    /** The time now in zone ("GMT" for calls, as the app reads their times). */
    static String now(String zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date());
    }

    /** The reply {"success":"true"}. */
    static String success() throws JSONException {
        return new JSONObject().put("success", "true").toString();
    }

    /** The reply {"success":"false","reason":reason}. */
    static String fail(String reason) throws JSONException {
        return new JSONObject().put("success", "false").put("reason", reason).toString();
    }

    /** Digits only, with a leading 1 added to a 10-digit number, so numbers compare whatever their formatting. */
    static String number(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.length() == 10 ? "1" + d : d;
    }

    static JSONArray accounts() throws JSONException {
        return state.getJSONArray("accounts");
    }

    /** The agent (user) whose login phone (or SIP endpoint name) this is, in any account, or null. */
    static JSONObject agentByPhone(String phone) throws JSONException {
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject agent = agentOf(accounts.getJSONObject(i), phone);
            if (agent != null) {
                return agent;
            }
        }
        return null;
    }

    /** The agent of this account reached at this number (a phone, or a SIP endpoint name), or null. */
    static JSONObject agentOf(JSONObject account, String number) throws JSONException {
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; number != null && !number.isEmpty() && i < agents.length(); i++) {
            String phone = agents.getJSONObject(i).getString("phone");
            if (phone.equalsIgnoreCase(number) || number(phone).equals(number(number)) && phone.matches("[0-9]+")) {
                return agents.getJSONObject(i);
            }
        }
        return null;
    }

    /** The account's agent with this id, or null. */
    static JSONObject agentById(JSONObject account, String id) throws JSONException {
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            if (agents.getJSONObject(i).getString("agentID").equals(id)) {
                return agents.getJSONObject(i);
            }
        }
        return null;
    }

    /** A user's or customer's first and last name. */
    static String name(JSONObject person) throws JSONException {
        return (person.getString("firstName") + " " + person.getString("lastName")).trim();
    }

    /** A user's (first) e-mail, or "". */
    static String email(JSONObject agent) throws JSONException {
        JSONArray emails = agent.getJSONArray("email");
        return emails.length() > 0 ? emails.getJSONObject(0).getString("email") : "";
    }

    /** Whether a user other than self, in any account, has this e-mail (case ignored). */
    static boolean emailTaken(String email, JSONObject self) throws JSONException {
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONArray agents = accounts.getJSONObject(i).getJSONArray("agents");
            for (int j = 0; j < agents.length(); j++) {
                if (agents.get(j) != self && email(agents.getJSONObject(j)).equalsIgnoreCase(email)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a user of the account other than self has this name (case ignored). */
    static boolean nameTaken(JSONObject account, String name, JSONObject self) throws JSONException {
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            if (agents.get(i) != self && name(agents.getJSONObject(i)).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** The account holding this agent, or null. */
    static JSONObject accountOf(JSONObject agent) throws JSONException {
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONArray agents = accounts.getJSONObject(i).getJSONArray("agents");
            for (int j = 0; j < agents.length(); j++) {
                if (agents.get(j) == agent) {
                    return accounts.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The user with this login phone if servicepwd is the profile key of the user's account, else null. */
    static JSONObject signedIn(String phone, String servicepwd) throws JSONException {
        JSONObject agent = agentByPhone(phone);
        return agent == null || !accountOf(agent).getString("profilekey").equals(servicepwd) ? null : agent;
    }

    /** The account whose service key (profilekey, sent as servicepwd) this is, or null. */
    static JSONObject accountByKey(String key) throws JSONException {
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("profilekey").equals(key)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The account with this company name (spaces and case ignored), or null. */
    static JSONObject accountByCompany(String company) throws JSONException {
        String c = company == null ? "" : company.replace(" ", "");
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("companyname").replace(" ", "").equalsIgnoreCase(c)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The account of this company whose service key is servicepwd, or null. */
    static JSONObject companyAccount(String company, String servicepwd) throws JSONException {
        JSONObject account = accountByCompany(company);
        return account != null && account.getString("profilekey").equals(servicepwd) ? account : null;
    }

    /** The account that owns this business (virtual) number, or null. */
    static JSONObject accountByVirtualNumber(String vnumber) throws JSONException {
        String n = number(vnumber);
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONArray numbers = accounts.getJSONObject(i).getJSONArray("virtualnumbers");
            for (int j = 0; j < numbers.length(); j++) {
                if (n.equals(number(numbers.getString(j)))) {
                    return accounts.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** A customer as the app reads it (GetLatestData's customerinfo): the record less the server's "updated". */
    static JSONObject customer(JSONObject stored) throws JSONException {
        JSONObject out = new JSONObject(stored.toString());
        out.remove("updated");
        return out;
    }

    /** Whether this business (virtual) number is the account's. */
    static boolean owns(JSONObject account, String vnumber) throws JSONException {
        return account != null && account == accountByVirtualNumber(vnumber);
    }

    /**
     * A new user's record: enabled, pushes on, calling out as callerid; names, e-mail, phone type and profile fields
     * from info (keys as NoOptionAgent's agentinfo), empty where info has none.
     */
    static JSONObject newAgent(String id, String phone, String isadmin, String extention, String callerid, JSONObject info)
            throws JSONException {
        JSONObject agent = new JSONObject().put("agentID", id).put("phone", phone).put("isadmin", isadmin)
                .put("status", "Enabled").put("extention", extention).put("profilestatus", "false")
                .put("designation", info.optString("designation")).put("snippets", info.optString("snippets"))
                .put("dateofbirth", info.optString("dob")).put("photo", "").put("notes", info.optString("notes"))
                .put("outboundcallid", callerid).put("outboundcallerid", callerid)
                .put("voicemailpush", "true").put("textpush", "true").put("notespush", "true")
                .put("address", new JSONArray())
                .put("phoneNumber", new JSONArray().put(new JSONObject().put("agentnumber", phone).put("extention", extention)
                        .put("status", "Enabled").put("phonetype", info.optString("phonetype", "mobile"))));
        setName(agent, info.optString("userfirstname"), info.optString("userlastname"));
        setEmail(agent, info.optString("email"));
        return agent;
    }

    /** Sets a user's name (kept as firstName/lastName and as userfirstname/userlastname, both of which the app reads). */
    static void setName(JSONObject agent, String first, String last) throws JSONException {
        agent.put("firstName", first).put("lastName", last).put("userfirstname", first).put("userlastname", last);
    }

    /** Sets a user's e-mail: one, of type work, under the user's id. */
    static void setEmail(JSONObject agent, String email) throws JSONException {
        agent.put("email", new JSONArray().put(new JSONObject().put("email", email).put("type", "work").put("id", agent.getString("agentID"))));
    }

    /** The next id for a kind of record ("customer", "agent", "comment", ...), counted in the state. */
    static String nextId(String kind) throws JSONException {
        JSONObject ids = state.getJSONObject("nextids");
        int id = ids.optInt(kind, 1);
        ids.put(kind, id + 1);
        return String.valueOf(id);
    }
}
