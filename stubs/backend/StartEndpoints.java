// Part of the backend stand-in: what the app's start uses, the contacts sync (GetLatestData) and the message fetch
// (OffLineMessages3).
package backend;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class StartEndpoints {

    private StartEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("GetLatestData", StartEndpoints::getLatestData);
        routes.put("OffLineMessages3", p -> messages(p, "Success"));
    }

    /** Customers changed after contacttime (all when it is empty), and those deleted since. */
    static String getLatestData(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.agentByPhone(p.get("phoneNumber"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        JSONObject account = Backend.accountOf(agent);
        String since = p.containsKey("contacttime") ? p.get("contacttime") : "";
        String latest = since;
        JSONArray changed = new JSONArray();
        JSONArray customers = account.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            String updated = c.getString("updated");
            if (updated.compareTo(since) > 0) {
                changed.put(Backend.customer(c));
            }
            latest = updated.compareTo(latest) > 0 ? updated : latest;
        }
        JSONArray deleted = new JSONArray();
        JSONArray gone = account.getJSONArray("deletedcustomers");
        for (int i = 0; i < gone.length(); i++) {
            JSONObject d = gone.getJSONObject(i);
            if (!since.isEmpty() && d.getString("deleted").compareTo(since) > 0) {
                deleted.put(new JSONObject().put("customerID", d.getString("customerID")));
            }
            latest = d.getString("deleted").compareTo(latest) > 0 ? d.getString("deleted") : latest;
        }
        return new JSONObject().put("success", "true").put("agentstatus", agent.getString("status"))
                .put("customer_latesttime", latest).put("customerinfo", changed).put("deletecustomer", deleted).toString();
    }

    /**
     * The user's messages newer than date (all when it is empty): the account's customer messages, and the
     * person-to-person ones this user sent or received. successKey is how the calling screen spells "success".
     */
    static String messages(Map<String, String> p, String successKey) throws Exception {
        JSONObject agent = Backend.agentByPhone(p.get("agentnumber"));
        if (agent == null) {
            return new JSONObject().put(successKey, "false").toString();
        }
        String since = p.containsKey("date") ? p.get("date") : "";
        return new JSONObject().put(successKey, "true").put("voicemailpush", agent.getString("voicemailpush"))
                .put("textpush", agent.getString("textpush")).put("notespush", agent.getString("notespush"))
                .put("messages", messagesOf(agent, since)).toString();
    }

    /** The account's customer messages and the user's own person-to-person ones, newer than since. */
    static JSONArray messagesOf(JSONObject agent, String since) throws Exception {
        JSONObject account = Backend.accountOf(agent);
        JSONArray out = new JSONArray();
        JSONArray messages = account.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getString("datetime").compareTo(since) <= 0) {
                continue;
            }
            if (!"p2p".equalsIgnoreCase(m.getString("agentorcustomer")) || m.optString("agentid").equals(agent.getString("agentID"))) {
                out.put(m);
            } else if (Backend.number(m.getString("customernumber")).equals(Backend.number(agent.getString("phone")))) {
                out.put(received(account, m));
            }
        }
        return out;
    }

    /** A text one user sent another, as its recipient sees it: received, from the sender's number. */
    private static JSONObject received(JSONObject account, JSONObject sent) throws Exception {
        JSONObject m = new JSONObject(sent.toString()).put("type", "recvd");
        JSONObject sender = Backend.agentById(account, sent.optString("agentid"));
        if (sender != null) {
            m.put("customernumber", sender.getString("phone")).put("AgentName", Backend.name(sender));
        }
        return m;
    }
}
