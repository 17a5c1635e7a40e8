// Part of the backend stand-in: the endpoints of the app's Dashboard area (the statistics of a business number and
// the users' live call state).
package backend;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

final class DashboardEndpoints {

    private DashboardEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("DashboardAndroid", DashboardEndpoints::dashboard);
        routes.put("AllAgentsInfo2", DashboardEndpoints::allAgents);
    }

    /**
     * One business number's statistics: minutes used of the plan (its minutes less the account's call balance, the one
     * VirtualDestination answers), the number's status, enabled users, live and queued calls, unread texts, and the report of its calls in buckets of
     * the hour of day (hourly), the date (daily) or the month (monthly), in the caller's time zone.
     */
    static String dashboard(Map<String, String> p) throws Exception {
        JSONObject account = Backend.companyAccount(p.get("companyname"), p.get("servicepwd"));
        if (account == null) {
            return Backend.fail("unknown account");
        }
        String number = Backend.number(p.get("phonenumber"));
        if (!Backend.owns(account, number)) {
            return Backend.fail("unknown number");
        }
        String type = String.valueOf(p.get("reporttype"));
        String pattern = type.equals("hourly") ? "HH:00" : type.equals("daily") ? "yyyy-MM-dd" : type.equals("monthly") ? "yyyy-MM" : null;
        if (pattern == null) {
            return Backend.fail("bad reporttype");
        }
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat bucket = new SimpleDateFormat(pattern);
        bucket.setTimeZone(zone(p.get("timezone")));
        TreeMap<String, int[]> report = new TreeMap<>();
        JSONArray calls = account.getJSONArray("callhistory");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            int minutes = (Integer.parseInt(call.optString("billSec", "0")) + 59) / 60;
            if (Backend.number(call.getString("virtualnumber")).equals(number)) {
                int[] row = report.computeIfAbsent(bucket.format(gmt.parse(call.getString("callDate"))), k -> new int[2]);
                row[0]++;
                row[1] += minutes;
            }
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, int[]> e : report.entrySet()) {
            rows.put(new JSONObject().put("label", e.getKey()).put("calls", e.getValue()[0]).put("minutes", e.getValue()[1]));
        }
        int users = 0, active = 0, queued = 0, unread = 0;
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            users += agents.getJSONObject(i).getString("status").equalsIgnoreCase("Disabled") ? 0 : 1;
        }
        JSONArray live = account.getJSONArray("livecalls");
        for (int i = 0; i < live.length(); i++) {
            JSONObject call = live.getJSONObject(i);
            if (Backend.number(call.getString("virtualnumber")).equals(number)) {
                active += call.getString("agentnumber").isEmpty() ? 0 : 1;
                queued += call.getString("agentnumber").isEmpty() ? 1 : 0;
            }
        }
        JSONArray messages = account.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            unread += Backend.number(m.getString("virtualnumber")).equals(number) && m.getString("type").equals("recvd")
                    && m.getString("readflag").equals("false") ? 1 : 0;
        }
        JSONObject plan = Backend.state.getJSONObject("plans").getJSONObject(account.getString("subscriptionplan"));
        int left = Backend.state.getJSONObject("main").getJSONObject("callbalances").optInt(account.getString("profilekey"));
        JSONObject data = new JSONObject().put("balance", String.valueOf(Integer.parseInt(plan.getString("minutes")) - left))
                .put("status", account.getString("accountstatus").equals("valid") ? "OPEN" : "CLOSED")
                .put("activeusers", String.valueOf(users)).put("activecalls", String.valueOf(active))
                .put("callqueue", String.valueOf(queued));
        return new JSONObject().put("success", "true").put("data", data).put("unreadmessages", String.valueOf(unread))
                .put("mainbalance", plan.getString("minutes")).put("productname", plan.getString("productname"))
                .put("report", rows).toString();
    }

    /** The app's zone parameter: "plus05:30" / "minus07:00" (GMT offsets spelled out), else a zone name. */
    static TimeZone zone(String name) {
        String n = String.valueOf(name).replace("plus", "GMT+").replace("minus", "GMT-");
        return TimeZone.getTimeZone(n);
    }

    /** Every user of the company with their live state: busy on a call, offline when disabled, else available. */
    static String allAgents(Map<String, String> p) throws Exception {
        JSONObject account = Backend.companyAccount(p.get("company"), p.get("servicepwd"));
        if (account == null) {
            return Backend.fail("unknown account");
        }
        String busy = "";
        JSONArray live = account.getJSONArray("livecalls");
        for (int i = 0; i < live.length(); i++) {
            busy += "$" + Backend.number(live.getJSONObject(i).getString("agentnumber")) + "$";
        }
        JSONArray list = new JSONArray();
        JSONArray agents = account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            JSONObject a = agents.getJSONObject(i);
            String state = busy.contains("$" + Backend.number(a.getString("phone")) + "$") ? "busy"
                    : a.getString("status").equalsIgnoreCase("Disabled") ? "offline" : "available";
            list.put(new JSONObject().put("agentname", Backend.name(a)).put("statename", state));
        }
        return new JSONObject().put("success", "true").put("agentlist", list).toString();
    }
}
