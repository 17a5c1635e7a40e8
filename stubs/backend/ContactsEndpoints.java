// Part of the backend stand-in: the endpoints of the app's Contacts area (the team, notes, users and the account).
package backend;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class ContactsEndpoints {

    private ContactsEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("OfflineComments", ContactsEndpoints::offlineComments);
        routes.put("SavingCommentsNew", ContactsEndpoints::savingComments);
        routes.put("GetTeamInfo", ContactsEndpoints::getTeamInfo);
        routes.put("NoOptionAgent", ContactsEndpoints::noOptionAgent);
        routes.put("Status", ContactsEndpoints::status);
        routes.put("DeleteAgent", ContactsEndpoints::deleteAgent);
        routes.put("LinkAgentsToNoInput", ContactsEndpoints::linkAgentsToNoInput);
        routes.put("UpdateAccountInfo", ContactsEndpoints::updateAccountInfo);
        routes.put("SubscriptionCanceled", ContactsEndpoints::subscriptionCanceled);
    }

    // ---- notes: the account's "comments", each kept as the app reads it (getComment URL-encoded) ----

    /** The account's notes written or changed after date (all when it is empty), deleted ones included. */
    static String offlineComments(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.signedIn(p.get("agentnumber"), p.get("servicepwd"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        String since = p.containsKey("date") ? p.get("date") : "";
        JSONArray out = new JSONArray();
        JSONArray comments = Backend.accountOf(agent).getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getString("getDate").compareTo(since) > 0) {
                out.put(comments.getJSONObject(i));
            }
        }
        return new JSONObject().put("success", "true").put("comments", out).toString();
    }

    /**
     * customerInfo {"customerID","agentNumber","comments":[{"comment","state","commentid"}]}: a comment with a known
     * commentid gets the new state ("deletednote" deletes it), one without is a new note on that customer, its text
     * the comment (URL-decoded once on the way in). Replies with the notes as stored.
     */
    static String savingComments(Map<String, String> p) throws Exception {
        JSONObject info = new JSONObject(p.get("customerInfo"));
        JSONObject agent = Backend.signedIn(info.getString("agentNumber"), p.get("servicepwd"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        JSONObject account = Backend.accountOf(agent);
        JSONObject customer = byKey(account.getJSONArray("customers"), "customerID", info.getString("customerID"));
        JSONArray comments = account.getJSONArray("comments");
        JSONArray changed = new JSONArray();
        JSONArray sent = info.getJSONArray("comments");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject c = sent.getJSONObject(i);
            String id = c.optString("commentid");
            JSONObject note = byKey(comments, "commentid", id);
            if (note == null && !id.isEmpty() || note == null && customer == null) {
                return Backend.fail(customer == null ? "unknown customer" : "unknown comment");
            }
            if (note == null) {
                String text = c.optString("comment", p.get("note"));
                note = new JSONObject().put("commentid", Backend.nextId("comment"))
                        .put("customerID", customer.getString("customerID"))
                        .put("getComment", URLEncoder.encode(text, "UTF-8")).put("commentstate", "created")
                        .put("customername", Backend.name(customer)).put("menuoptionname", p.containsKey("menuoptionname") ? p.get("menuoptionname") : "");
                comments.put(note);
            } else {
                note.put("commentstate", "updated");
            }
            note.put("state", state(c.optString("state"))).put("getDate", Backend.now()).put("AgentName", Backend.name(agent));
            changed.put(note);
        }
        return new JSONObject().put("success", "true").put("comments", changed).toString();
    }

    /** A note state in the spelling the app's note filters compare with ("urgent" is lower case there). */
    static String state(String s) {
        for (String known : new String[] {"Comment", "urgent", "Incomplete", "Complete", "deletednote"}) {
            if (known.equalsIgnoreCase(s)) {
                return known;
            }
        }
        return s.isEmpty() ? "Comment" : s;
    }

    /** The object in this array whose key has this value, or null. */
    static JSONObject byKey(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; value != null && !value.isEmpty() && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- the team: the account's "agents" ----

    /** An agent as the app's team lists read it: the record, less the server's own keys, with its call-menu options. */
    static JSONObject team(JSONObject account, JSONObject agent) throws Exception {
        JSONObject out = new JSONObject(agent.toString());
        for (String own : new String[] {"phone", "isadmin", "voicemailpush", "textpush", "notespush", "pushkey"}) {
            out.remove(own);
        }
        return out.put("agentoptioninfo", CallMenuEndpoints.agentOptionInfo(account, agent.getString("agentID")));
    }

    /** The signed-in user's company and team, the user included. */
    static String getTeamInfo(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.signedIn(p.get("agentnumber"), p.get("servicepwd"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        JSONObject account = Backend.accountOf(agent);
        JSONArray teaminfo = new JSONArray();
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            teaminfo.put(team(account, agents.getJSONObject(i)));
        }
        return new JSONObject().put("success", "true").put("companyname", account.getString("companyname"))
                .put("teaminfo", teaminfo).toString();
    }

    /**
     * A new user from agentinfo {"agentnumber","email","userfirstname","userlastname","phonetype",...}: refused with
     * "max agents" once the plan's noofagents are there, and "endpoint already exist" for a number in use; a SIP
     * user (no number) gets an endpoint named after the company and the extension.
     */
    static String noOptionAgent(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        if (account == null) {
            return Backend.fail("unknown account");
        }
        JSONObject info = new JSONObject(p.get("agentinfo"));
        JSONArray agents = account.getJSONArray("agents");
        if (agents.length() >= Integer.parseInt(account.getString("noofagents"))) {
            return Backend.fail("max agents reached");
        }
        String number = Backend.number(info.optString("agentnumber"));
        if (!number.isEmpty() && Backend.agentByPhone(number) != null) {
            return Backend.fail("endpoint already exist");
        }
        int ext = 100;
        for (int i = 0; i < agents.length(); i++) {
            ext = Math.max(ext, Integer.parseInt(agents.getJSONObject(i).getString("extention")));
        }
        String extention = String.valueOf(ext + 1);
        String phone = number.isEmpty() ? account.getString("companyname").replace(" ", "") + "EXT" + extention : number;
        JSONObject agent = Backend.newAgent(Backend.nextId("agent"), phone, "false", extention,
                account.getJSONArray("virtualnumbers").getString(0), info);
        agents.put(agent);
        return new JSONObject().put("success", "true").put("agentinfo", new JSONArray().put(team(account, agent))).toString();
    }

    /** Sets a user's availability (statename Enabled or Disabled); the reply spells "Success" with a capital S. */
    static String status(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject agent = account == null ? null : Backend.agentOf(account, p.get("phonenumber"));
        String state = p.containsKey("statename") ? p.get("statename") : "";
        if (agent == null || !state.equals("Enabled") && !state.equals("Disabled")) {
            return new JSONObject().put("Success", "false").put("reason", agent == null ? "unknown user" : "statename").toString();
        }
        agent.put("status", state);
        return new JSONObject().put("Success", "true").put("status", state).toString();
    }

    /** Removes a user (by name) from the company and from the call-menu options that ring them; the admin stays. */
    static String deleteAgent(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        if (account == null || !account.getString("companyname").equalsIgnoreCase(p.get("companyname"))) {
            return Backend.fail("unknown account");
        }
        String name = p.containsKey("agentname") ? p.get("agentname").trim() : "";
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject a = agents.getJSONObject(i);
            boolean named = name.equalsIgnoreCase(a.getString("firstName")) || name.equalsIgnoreCase(Backend.name(a));
            if (named && !"true".equals(a.getString("isadmin"))) {
                agents.remove(i);
                JSONArray menus = account.getJSONArray("menus");
                for (int m = 0; m < menus.length(); m++) {
                    JSONArray options = menus.getJSONObject(m).getJSONArray("menuoptions");
                    for (int o = 0; o < options.length(); o++) {
                        JSONArray ids = options.getJSONObject(o).optJSONArray("agentids");
                        for (int k = ids == null ? -1 : ids.length() - 1; k >= 0; k--) {
                            if (ids.getString(k).equals(a.getString("agentID"))) {
                                ids.remove(k);
                            }
                        }
                    }
                }
                return Backend.success();
            }
        }
        return Backend.fail("unknown user");
    }

    /** Puts every user of the account on the no-input (N) option of this business number's menu, made when it has none. */
    static String linkAgentsToNoInput(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByVirtualNumber(p.get("virtualnumber"));
        if (account == null || !account.getString("profilekey").equals(p.get("servicepwd"))) {
            return Backend.fail("unknown account");
        }
        JSONArray ids = new JSONArray();
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            ids.put(agents.getJSONObject(i).getString("agentID"));
        }
        String number = Backend.number(p.get("virtualnumber"));
        JSONObject menu = CallMenuEndpoints.menu(account, number);
        if (menu == null) {
            menu = CallMenuEndpoints.newMenu(account, number, "false", "4");
        }
        int at = CallMenuEndpoints.optionIndex(menu, "N");
        JSONObject noinput = at < 0 ? CallMenuEndpoints.putOption(menu, "N", "agent", null) : menu.getJSONArray("menuoptions").getJSONObject(at);
        noinput.put("optiontype", "agent").put("agentids", ids);
        return Backend.success();
    }

    // ---- the account ----

    /**
     * Changes the signed-in admin's name (name, userfirstname, userlastname), e-mail (email) or the company name
     * (companyname); one taken by another user or company is refused with the reason "name", "email" or
     * "companyname".
     */
    static String updateAccountInfo(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.signedIn(p.get("adminagentphonenumber"), p.get("servicepwd"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        JSONObject account = Backend.accountOf(agent);
        if (p.containsKey("name")) {
            if (Backend.nameTaken(account, p.get("name").trim(), agent)) {
                return Backend.fail("name");
            }
            String old = Backend.name(agent);
            Backend.setName(agent, p.get("userfirstname"), p.get("userlastname"));
            JSONArray comments = account.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                if (comments.getJSONObject(i).getString("AgentName").equals(old)) {
                    comments.getJSONObject(i).put("AgentName", Backend.name(agent));
                }
            }
        } else if (p.containsKey("email")) {
            if (Backend.emailTaken(p.get("email"), agent)) {
                return Backend.fail("email");
            }
            Backend.setEmail(agent, p.get("email"));
        } else if (p.containsKey("companyname")) {
            JSONObject other = Backend.accountByCompany(p.get("companyname"));
            if (p.get("companyname").trim().isEmpty() || other != null && other != account) {
                return Backend.fail("companyname");
            }
            movePictures(account, p.get("companyname").trim());
            account.put("companyname", p.get("companyname").trim());
        } else {
            return Backend.fail("nothing to change");
        }
        return Backend.success();
    }

    /**
     * Profile pictures are served as /profilepic/<profilekey>/<agent|customer>/<company without spaces><id>.png, so
     * a new company name moves them (AccountInformation fetches the user's again under the new name).
     */
    private static void movePictures(JSONObject account, String company) throws Exception {
        String folder = "/profilepic/" + account.getString("profilekey") + "/";
        String from = account.getString("companyname").replace(" ", "");
        for (String path : new ArrayList<>(Backend.FILES.keySet())) {
            int name = path.lastIndexOf('/') + 1;
            if (path.regionMatches(true, 0, folder, 0, folder.length()) && path.regionMatches(true, name, from, 0, from.length())) {
                Backend.FILES.put(path.substring(0, name) + company.replace(" ", "") + path.substring(name + from.length()),
                        Backend.FILES.remove(path));
            }
        }
    }

    /** An admin's request to cancel the subscription, kept with the feedback given. */
    static String subscriptionCanceled(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.signedIn(p.get("adminagentphonenumber"), p.get("servicepwd"));
        if (agent == null || !"true".equals(agent.getString("isadmin"))) {
            return Backend.fail("not the admin");
        }
        JSONObject account = Backend.accountOf(agent);
        if (!account.has("cancelrequests")) {
            account.put("cancelrequests", new JSONArray());
        }
        account.getJSONArray("cancelrequests").put(new JSONObject().put("feedback", p.containsKey("feedback") ? p.get("feedback") : "")
                .put("date", Backend.now()));
        return Backend.success();
    }
}
