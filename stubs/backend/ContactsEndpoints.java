// Part of the backend stand-in: the endpoints of the app's Contacts area (the team, notes, users and the account).
package backend;

import java.net.URLEncoder;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class ContactsEndpoints {

    private ContactsEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("OfflineComments", ContactsEndpoints::offlineComments);
        routes.put("SavingCommentsNew", ContactsEndpoints::savingComments);
    }

    /** The agent with this login phone whose account has this service password, or null. */
    static JSONObject signedIn(String phone, String servicepwd) throws Exception {
        JSONObject agent = Backend.agentByPhone(phone);
        if (agent == null || !Backend.accountOf(agent).getString("profilekey").equals(servicepwd)) {
            return null;
        }
        return agent;
    }

    static String fullName(JSONObject person) throws Exception {
        return (person.getString("firstName") + " " + person.getString("lastName")).trim();
    }

    // ---- notes: the account's "comments", each kept as the app reads it (getComment URL-encoded) ----

    /** The account's notes written or changed after date (all when it is empty), deleted ones included. */
    static String offlineComments(Map<String, String> p) throws Exception {
        JSONObject agent = signedIn(p.get("agentnumber"), p.get("servicepwd"));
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
        JSONObject agent = signedIn(info.getString("agentNumber"), p.get("servicepwd"));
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
                        .put("customername", fullName(customer)).put("menuoptionname", p.containsKey("menuoptionname") ? p.get("menuoptionname") : "");
                comments.put(note);
            } else {
                note.put("commentstate", "updated");
            }
            note.put("state", state(c.optString("state"))).put("getDate", Backend.now()).put("AgentName", fullName(agent));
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
}
