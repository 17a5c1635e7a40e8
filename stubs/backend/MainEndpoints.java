// Part of the backend stand-in: the endpoints of the app's Main area: an outbound call through a business line
// (VirtualDestination), the call history of a user (CallHistory2) and of a business line (GetCallhistory3), sending a
// text from the contact screen (SendingMessageAndroid) and saving a new or edited customer (SavingCustomerAndroid).
// Calls are the account's "callhistory"; each account's call balance is data.json's "main" "callbalances".
package backend;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class MainEndpoints {

    private MainEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("VirtualDestination", MainEndpoints::virtualDestination);
        routes.put("CallHistory2", MainEndpoints::callHistory2);
        routes.put("GetCallhistory3", MainEndpoints::getCallhistory3);
        routes.put("SendingMessageAndroid", MainEndpoints::sendingMessage);
        routes.put("SavingCustomerAndroid", MainEndpoints::savingCustomer);
    }

    /**
     * Registers an outbound call from the user's phone through a business line to dstnumber: the phone then dials the
     * business line and the server bridges it. Replies the call balance; a call is only logged while it is above 0.
     */
    static String virtualDestination(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.signedIn(p.get("agentnumber"), p.get("servicepwd"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        JSONObject account = Backend.accountOf(agent);
        String dst = Backend.number(p.get("dstnumber"));
        if (!Backend.owns(account, p.get("virtualnumber")) || dst.length() < 11) {
            return Backend.fail("number");
        }
        int balance = Backend.state.getJSONObject("main").getJSONObject("callbalances").optInt(account.getString("profilekey"));
        if (balance > 0) {
            account.getJSONArray("callhistory").put(new JSONObject().put("customernumber", dst)
                    .put("virtualnumber", Backend.number(p.get("virtualnumber"))).put("agentnumber", Backend.number(agent.getString("phone")))
                    .put("callDate", Backend.now("GMT")).put("calltype", "outbound").put("billSec", "0"));
        }
        return new JSONObject().put("success", "true").put("balance", String.valueOf(balance)).toString();
    }

    /** The user's own calls after date (all when it is empty); the reply key is "Success" as the app reads it. */
    static String callHistory2(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.signedIn(p.get("phoneNumber"), p.get("servicepwd"));
        if (agent == null) {
            return new JSONObject().put("Success", "false").toString();
        }
        String since = p.containsKey("date") ? p.get("date") : "";
        JSONArray out = new JSONArray();
        JSONArray calls = Backend.accountOf(agent).getJSONArray("callhistory");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject c = calls.getJSONObject(i);
            if (Backend.number(c.getString("agentnumber")).equals(Backend.number(agent.getString("phone")))
                    && c.getString("callDate").compareTo(since) > 0) {
                out.put(new JSONObject().put("lastData", c.getString("customernumber")).put("duration", c.getString("billSec"))
                        .put("billSec", c.getString("billSec")).put("callDate", c.getString("callDate"))
                        .put("callstatus", c.getString("calltype").equals("inbound") ? "incoming" : "outgoing"));
            }
        }
        return new JSONObject().put("Success", "true").put("callhistory", out).toString();
    }

    /** Every call through one business line, newest first; an agentnumber that is a business line was not answered. */
    static String getCallhistory3(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByVirtualNumber(p.get("virtualnumber"));
        if (account == null || !account.getString("profilekey").equals(p.get("servicepwd"))) {
            return Backend.fail("unknown number");
        }
        JSONArray out = new JSONArray();
        JSONArray calls = account.getJSONArray("callhistory");
        for (int i = calls.length() - 1; i >= 0; i--) {
            if (Backend.number(calls.getJSONObject(i).getString("virtualnumber")).equals(Backend.number(p.get("virtualnumber")))) {
                out.put(calls.getJSONObject(i));
            }
        }
        return new JSONObject().put("success", "true").put("callhistory", out).toString();
    }

    /** Sends a text from a business line to a customer (or to a user, p2p); it is kept as sent for the message fetch. */
    static String sendingMessage(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.signedIn(p.get("agentnumber"), p.get("servicepwd"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        JSONObject account = Backend.accountOf(agent);
        String to = Backend.number(p.get("customernumber"));
        String text = p.containsKey("message") ? p.get("message").trim() : "";
        if (to.length() < 11 || text.isEmpty() || !Backend.owns(account, p.get("virtualnumber"))) {
            return Backend.fail("message");
        }
        account.getJSONArray("messages").put(new JSONObject().put("customernumber", to)
                .put("virtualnumber", Backend.number(p.get("virtualnumber"))).put("message", text).put("datetime", Backend.now())
                .put("type", "sent").put("readflag", "true").put("messagetype", "text").put("media_urls", "")
                .put("agentorcustomer", "p2p".equals(p.get("agentorcustomer")) ? "p2p" : "customer")
                .put("agentid", agent.getString("agentID"))
                .put("AgentName", Backend.name(agent)));
        return Backend.success();
    }

    /**
     * Saves a customer from customerInfo {customerID ("" for a new one), firstName, lastName, companyname, phoneNumber[],
     * email[], address[]} (the lists replace the stored ones); GetLatestData returns it from now on. Replies the
     * stored customer in GetLatestData's shape.
     */
    static String savingCustomer(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.signedIn(p.get("agentnumber"), p.get("servicepwd"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        JSONObject info;
        try {
            info = new JSONObject(p.get("customerInfo"));
        } catch (Exception e) {
            return Backend.fail("customerInfo");
        }
        JSONArray customers = Backend.accountOf(agent).getJSONArray("customers");
        String id = info.optString("customerID");
        JSONObject c = null;
        for (int i = 0; i < customers.length() && !id.isEmpty(); i++) {
            c = id.equals(customers.getJSONObject(i).getString("customerID")) ? customers.getJSONObject(i) : c;
        }
        JSONArray phones = info.optJSONArray("phoneNumber") == null ? new JSONArray() : info.getJSONArray("phoneNumber");
        if (!id.isEmpty() && c == null || info.optString("firstName").trim().isEmpty() && phones.length() == 0) {
            return Backend.fail("customer");
        }
        if (c == null) {
            id = Backend.nextId("customer");
            c = new JSONObject().put("customerID", id).put("profilestatus", "false").put("designation", "").put("snippets", "")
                    .put("dateofbirth", "").put("photo", "").put("notes", "");
            customers.put(c);
        }
        c.put("firstName", info.optString("firstName").trim()).put("lastName", info.optString("lastName").trim())
                .put("companyname", info.optString("companyname").trim()).put("updated", Backend.now());
        JSONArray storedPhones = new JSONArray();
        for (int i = 0; i < phones.length(); i++) {
            JSONObject ph = phones.getJSONObject(i);
            storedPhones.put(new JSONObject().put("phonenumber", Backend.number(ph.getString("phonenumber")))
                    .put("phoneid", ph.optString("phoneid", id + (i + 1))).put("type", ph.optString("type", "Mobile"))
                    .put("sate", ph.optString("state", "offcall")));
        }
        JSONArray emails = info.optJSONArray("email") == null ? new JSONArray() : info.getJSONArray("email");
        JSONArray storedEmails = new JSONArray();
        for (int i = 0; i < emails.length(); i++) {
            JSONObject e = emails.getJSONObject(i);
            storedEmails.put(new JSONObject().put("email", e.getString("email")).put("type", e.optString("type", "Work"))
                    .put("id", e.optString("emailid", id + (i + 1))));
        }
        JSONArray addresses = info.optJSONArray("address") == null ? new JSONArray() : info.getJSONArray("address");
        JSONArray storedAddresses = new JSONArray();
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject a = addresses.getJSONObject(i);
            JSONObject out = new JSONObject().put("id", a.optString("addressid", id + (i + 1)));
            for (String key : new String[] {"appartementno", "street", "pincode", "city", "state", "country", "type"}) {
                out.put(key, a.optString(key));
            }
            storedAddresses.put(out);
        }
        c.put("phoneNumber", storedPhones).put("email", storedEmails).put("address", storedAddresses);
        return new JSONObject().put("success", "true").put("customerinfo", new JSONArray().put(Backend.customer(c))).toString();
    }
}
