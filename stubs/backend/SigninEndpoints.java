// Part of the backend stand-in: the endpoints of the app's Signin area: the texted verification code and the login
// with it, the business numbers for sale and their purchase, the admin's profile (and a user's, from EditUserProfile2),
// the account snapshot the app stores at login, and the profile picture of the sign-up's last step. Its state is data.json's "signin" (code sender, issued codes).
package backend;

import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

final class SigninEndpoints {

    private static final Random RANDOM = new Random();

    private SigninEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("SendVerificationCode", SigninEndpoints::sendVerificationCode);
        routes.put("ValidateVerificationCode", SigninEndpoints::validateVerificationCode);
        routes.put("GetNumbersByCountry", SigninEndpoints::getNumbersByCountry);
        routes.put("BuyingVirtualNum_android", SigninEndpoints::buyingVirtualNum);
        routes.put("UpdateAdminAgent", SigninEndpoints::updateAdminAgent);
        routes.put("UploadProfilePic", SigninEndpoints::uploadProfilePic);
    }

    private static JSONObject signin() throws Exception {
        return Backend.state.getJSONObject("signin");
    }

    /** Issues a 5-digit code for the number, keeps it, and "texts" it: prints it to the log (the SMS stand-in). */
    static String sendVerificationCode(Map<String, String> p) throws Exception {
        String phone = Backend.number(p.get("phonenumber"));
        if (phone.length() < 11) {
            return Backend.fail("phonenumber");
        }
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        signin().getJSONObject("verificationcodes").put(phone, code);
        String sender = signin().getString("codesendernumber");
        Backend.log("SMS from " + sender + " to " + phone + ": Your CallerPop Verification code is :" + code);
        return new JSONObject().put("success", "true").put("codesendernumber", sender).toString();
    }

    /** Logs in with the texted code: who the number is, whether its account may log in, and then its snapshot. */
    static String validateVerificationCode(Map<String, String> p) throws Exception {
        String phone = Backend.number(p.get("phonenumber"));
        JSONObject codes = signin().getJSONObject("verificationcodes");
        if (!codes.has(phone) || !codes.getString(phone).equals(p.get("verificationcode"))) {
            // AccessCode reads "isagent" before it looks at "success".
            return new JSONObject().put("success", "false").put("isagent", "false").put("reason", "code").toString();
        }
        codes.remove(phone);
        JSONObject reply = new JSONObject().put("success", "true");
        JSONObject agent = Backend.agentByPhone(phone);
        if (agent == null) {
            return reply.put("isagent", "false").toString();
        }
        reply.put("isagent", "true");
        JSONObject account = Backend.accountOf(agent);
        if (admin(account) == null) {
            return reply.put("hasaccountadmin", "false").toString();
        }
        reply.put("hasaccountadmin", "true").put("accountstatus", account.getString("accountstatus"));
        if (!"valid".equals(account.getString("accountstatus"))) {
            return reply.put("virtualnumber", account.getJSONArray("virtualnumbers").optString(0))
                    .put("package", account.getString("subscriptionplan")).toString();
        }
        agent.put("pushkey", p.containsKey("regid") ? p.get("regid") : "");
        JSONObject snapshot = snapshot(account, agent);
        String latest = "";
        JSONArray customers = account.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            String updated = customers.getJSONObject(i).getString("updated");
            latest = updated.compareTo(latest) > 0 ? updated : latest;
        }
        snapshot.put("customer_latesttime", latest).put("agent_latesttime", Backend.now())
                .put("accountstatusdate", account.getString("expiredate"))
                .put("outboundcallerid", agent.getString("outboundcallerid"))
                .put("profilestatus", agent.getString("profilestatus"));
        return snapshot.put("success", "true").put("isagent", "true").put("hasaccountadmin", "true")
                .put("accountstatus", "valid").toString();
    }

    /**
     * The numbers for sale in an area code (npa is 1 + the area code): 1 npa 55501 20..29, less those an account
     * owns, "$"-separated; "false" when none is free.
     */
    static String getNumbersByCountry(Map<String, String> p) throws Exception {
        String npa = p.containsKey("npa") ? p.get("npa") : "";
        StringBuilder out = new StringBuilder();
        if (npa.matches("1[0-9]{3}")) {
            for (int i = 20; i < 30; i++) {
                String n = npa + "55501" + i;
                if (Backend.accountByVirtualNumber(n) == null) {
                    out.append(out.length() > 0 ? "$" : "").append(n);
                }
            }
        }
        return out.length() > 0 ? out.toString() : "false";
    }

    /**
     * Creates the account a store purchase pays for: the business number, the plan and its admin, whose e-mail stays
     * the "<number>email" placeholder until AdminProfile saves the profile.
     */
    static String buyingVirtualNum(Map<String, String> p) throws Exception {
        String vnumber = Backend.number(p.get("virtualnumber"));
        String phone = Backend.number(p.get("adminagentphonenumber"));
        String plan = p.containsKey("package") ? p.get("package") : "";
        if (vnumber.length() < 11 || phone.length() < 11 || plan.isEmpty() || !p.containsKey("orderid")
                || p.get("orderid").isEmpty()) {
            return Backend.fail("invalid");
        }
        JSONObject owner = Backend.accountByVirtualNumber(vnumber);
        JSONObject admin = owner == null ? null : admin(owner);
        if (owner != null && !"valid".equals(owner.getString("accountstatus")) && admin != null
                && phone.equals(Backend.number(admin.getString("phone")))) {
            // A renewal (SelectedBusinessNumber, UserPurchaseActivity): the expired account's admin buys its plan again.
            owner.put("accountstatus", "valid").put("subscriptionplan", plan.replace("_renew", ""))
                    .put("orderid", p.get("orderid"));
            return new JSONObject().put("success", "true").put("planproduct", plan).toString();
        }
        if (owner != null || !getNumbersByCountry(
                java.util.Collections.singletonMap("npa", vnumber.substring(0, 4))).contains(vnumber)) {
            return Backend.fail("virtualnumber");
        }
        if (Backend.agentByPhone(phone) != null) {
            return Backend.fail("adminagentphonenumber");
        }
        String id = Backend.nextId("agent");
        admin = Backend.newAgent(id, phone, "true", String.valueOf(100 + Integer.parseInt(id)), vnumber,
                new JSONObject().put("email", vnumber + "email"));
        JSONObject account = new JSONObject().put("companyname", "").put("profilekey", "pk-" + vnumber)
                .put("accountstatus", "valid").put("subscriptiontype", "trial").put("subscriptionplan", plan)
                .put("expiredate", Backend.now().substring(0, 10)).put("noofagents", "5")
                .put("orderid", p.get("orderid")).put("country", p.containsKey("country") ? p.get("country") : "us")
                .put("virtualnumbers", new JSONArray().put(vnumber)).put("agents", new JSONArray().put(admin))
                .put("customers", new JSONArray()).put("deletedcustomers", new JSONArray())
                .put("messages", new JSONArray()).put("comments", new JSONArray()).put("callhistory", new JSONArray())
                .put("menus", new JSONArray()).put("livecalls", new JSONArray());
        Backend.accounts().put(account);
        return new JSONObject().put("success", "true").put("planproduct", plan).toString();
    }

    /**
     * AdminProfile (needdata=true): saves the admin's name, e-mail and company and answers with the account snapshot.
     * EditUserProfile2 (needdata=false): saves a user's name, e-mail and phone (adminagentphonenumbernew) and answers
     * with that user as "agentinfo". A value another user or company holds is refused with its name as reason.
     */
    static String updateAdminAgent(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.agentByPhone(p.get("adminagentphonenumber"));
        if (agent == null) {
            return Backend.fail("adminagentphonenumber");
        }
        JSONObject account = Backend.accountOf(agent);
        String email = p.containsKey("email") ? p.get("email").trim() : "";
        if (!email.contains("@")) {
            return Backend.fail("email");
        }
        boolean admin = "true".equals(p.get("needdata"));
        String newphone = admin ? "" : Backend.number(p.get("adminagentphonenumbernew"));
        if (Backend.emailTaken(email, agent)) {
            return Backend.fail("email");
        }
        JSONObject other = Backend.agentByPhone(newphone);
        if (other != null && other != agent) {
            return Backend.fail("adminagentphonenumbernew");
        }
        if (!admin && Backend.nameTaken(account, p.get("name"), agent)) {
            return Backend.fail("agentname");
        }
        String company = p.containsKey("companyname") ? p.get("companyname").trim() : "";
        JSONObject holder = Backend.accountByCompany(company);
        if (admin && (company.isEmpty() || (holder != null && holder != account))) {
            return Backend.fail("company");
        }
        Backend.setName(agent, p.get("userfirstname"), p.get("userlastname"));
        Backend.setEmail(agent, email);
        if (admin) {
            account.put("companyname", company).put("portmybusinessnumber", String.valueOf(p.get("portmybusinessnumber")));
            if (p.containsKey("pushkey")) {
                agent.put("pushkey", p.get("pushkey"));
            }
            return snapshot(account, agent).put("success", "true").toString();
        }
        if (newphone.length() > 10) {
            agent.put("phone", newphone);
            JSONArray numbers = agent.getJSONArray("phoneNumber");
            if (numbers.length() > 0) {
                numbers.getJSONObject(0).put("agentnumber", newphone);
            }
        }
        return new JSONObject().put("success", "true").put("agentinfo", new JSONArray().put(ContactsEndpoints.team(account, agent))).toString();
    }

    /**
     * Keeps the user's picture (PNG, URL-safe Base64 in "image") where the app reads it:
     * /profilepic/<profilekey>/agent/<company without spaces><agentID>.png.
     */
    static String uploadProfilePic(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.agentByPhone(p.get("agentnumber"));
        if (agent == null) {
            return Backend.fail("agentnumber");
        }
        byte[] image;
        try {
            image = java.util.Base64.getUrlDecoder().decode(p.containsKey("image") ? p.get("image") : "");
        } catch (IllegalArgumentException e) {
            return Backend.fail("image");
        }
        if (image.length == 0) {
            return Backend.fail("image");
        }
        JSONObject account = Backend.accountOf(agent);
        Backend.FILES.put("/profilepic/" + account.getString("profilekey") + "/agent/"
                + account.getString("companyname").replace(" ", "") + agent.getString("agentID") + ".png", image);
        agent.put("profilestatus", "true");
        return Backend.success();
    }

    private static JSONObject admin(JSONObject account) throws Exception {
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            if ("true".equals(agents.getJSONObject(i).optString("isadmin"))) {
                return agents.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The account as the app stores it at login (AccessCode.downloadingdata, AdminProfile.downloadingdata): the
     * user's own keys, the account's numbers and plan, and its messages, customers, notes, call history and team.
     */
    static JSONObject snapshot(JSONObject account, JSONObject agent) throws Exception {
        JSONObject s = new JSONObject();
        s.put("accountsubscriptiontype", account.getString("subscriptiontype"))
                .put("accountsubscriptionplan", account.getString("subscriptionplan"))
                .put("agentID", agent.getString("agentID")).put("agentname", Backend.name(agent))
                .put("profilekey", account.getString("profilekey"))
                .put("userfirstname", agent.getString("userfirstname")).put("userlastname", agent.getString("userlastname"))
                .put("status", agent.getString("status")).put("extention", agent.getString("extention"))
                .put("voicemailpush", agent.getString("voicemailpush")).put("textpush", agent.getString("textpush"))
                .put("notespush", agent.getString("notespush")).put("isadmin", agent.getString("isadmin"))
                .put("virtualnumbers", account.getJSONArray("virtualnumbers"))
                .put("companyname", account.getString("companyname")).put("noofagents", account.getString("noofagents"))
                .put("emails", agent.getJSONArray("email"));
        s.put("messages", StartEndpoints.messagesOf(agent, ""));
        JSONArray customers = new JSONArray();
        JSONArray stored = account.getJSONArray("customers");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject c = Backend.customer(stored.getJSONObject(i));
            JSONArray phones = c.getJSONArray("phoneNumber");
            for (int j = 0; j < phones.length(); j++) {
                JSONObject ph = phones.getJSONObject(j);
                ph.put("extention", ph.optString("extention"));
            }
            customers.put(c);
        }
        s.put("customer", customers);
        JSONArray calls = new JSONArray();
        JSONArray history = account.getJSONArray("callhistory");
        for (int i = 0; i < history.length(); i++) {
            // The user's own calls; "source" is the caller and "lastData" the called number.
            JSONObject c = history.getJSONObject(i);
            boolean in = "inbound".equals(c.getString("calltype"));
            if (Backend.number(c.getString("agentnumber")).equals(Backend.number(agent.getString("phone")))) {
                calls.put(new JSONObject().put("source", c.getString(in ? "customernumber" : "virtualnumber"))
                        .put("lastData", c.getString(in ? "virtualnumber" : "customernumber")).put("duration", c.getString("billSec"))
                        .put("billSec", c.getString("billSec")).put("callDate", c.getString("callDate"))
                        .put("callstatus", in ? "incoming" : "outgoing"));
            }
        }
        s.put("comments", account.getJSONArray("comments")).put("callHistory", calls);
        JSONArray team = new JSONArray();
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            if (agents.get(i) != agent) { // the app keeps the user in the session, the others in its agents table
                team.put(ContactsEndpoints.team(account, agents.getJSONObject(i)));
            }
        }
        return s.put("team", team);
    }
}
