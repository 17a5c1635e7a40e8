// Part of the backend stand-in: the company's call menus (the virtual receptionist). Each account holds "menus": one
// menu per business number (named by the number), its closed-hours variant (name + "closed") and the sub-menus
// (parent + "_" + option name), each with its greeting, ring count, opening hours, time zone and options. An agent
// option keeps the ids of its agents ("agentids"); the replies give them as the app reads them. Greetings made from
// text are silent MP3s served under /IvrTRANSCRIPTIONS/<name>.mp3, as a plain stand-in for a speech service.
package backend;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class CallMenuEndpoints {

    static final String[] HOURS = {"mondaystart", "monend", "tuestart", "tueend", "wedstart", "wedend", "thursstart",
            "thursend", "fridaystart", "fridayend", "satstart", "satend", "sunstart", "sunend", "timezone"};

    private CallMenuEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("VirtualNumOptions_NewVer", CallMenuEndpoints::allMenus);
        routes.put("VirtualNumOptions", CallMenuEndpoints::oneMenu);
        routes.put("DeleteOption2", CallMenuEndpoints::deleteOption);
        routes.put("AddAgents2Android", CallMenuEndpoints::setAgents);
        routes.put("AddAgents3Android", CallMenuEndpoints::setAgents);
        routes.put("NewVoicemail", CallMenuEndpoints::newOption);
        routes.put("UploadGreeting", CallMenuEndpoints::uploadGreeting);
        routes.put("NewGreeting", CallMenuEndpoints::newGreeting);
        routes.put("UpdateBusinessHours", CallMenuEndpoints::businessHours);
    }

    /** Every menu of the company, with the ring count of its first menu and the time zones to choose from. */
    static String allMenus(Map<String, String> p) throws Exception {
        JSONObject account = Backend.companyAccount(p.get("companyname"), p.get("servicepwd"));
        if (account == null) {
            return Backend.fail("unknown account");
        }
        JSONArray menus = account.getJSONArray("menus");
        JSONArray out = new JSONArray();
        for (int i = 0; i < menus.length(); i++) {
            out.put(menuReply(account, menus.getJSONObject(i)));
        }
        String ringcount = menus.length() > 0 ? menus.getJSONObject(0).getString("ringcount") : "4";
        return new JSONObject().put("success", "true").put("ringcount", ringcount)
                .put("timezones", Backend.state.getJSONArray("timezones")).put("menus", out).toString();
    }

    /** One menu (menuname; on closed hours the app asks for the closed variant) as a flat object. */
    static String oneMenu(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject menu = account == null ? null : menu(account, p.get("menuname"));
        if (menu == null) {
            return Backend.fail("unknown menu");
        }
        return menuReply(account, menu).put("success", "true").toString();
    }

    /** Removes the option with this key from the menu (a sub-menu option takes its sub-menus along): bare true/false. */
    static String deleteOption(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject menu = account == null ? null : menu(account, p.get("menuname"));
        int at = menu == null ? -1 : optionIndex(menu, p.get("dtmf"));
        if (at < 0) {
            return "false";
        }
        JSONObject option = (JSONObject) menu.getJSONArray("menuoptions").remove(at);
        if ("menu".equalsIgnoreCase(option.getString("optiontype"))) {
            removeMenus(account, menu.getString("menuname") + "_" + option.getString("optionmenuname"));
        }
        return "true";
    }

    /**
     * Routes the option with this key (dtmf) to the agents named in agentnames ("$"-separated; case and spaces
     * ignored), making it an agent option called optionname if it is missing or of another type. Replies with the
     * option's agents.
     */
    static String setAgents(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject menu = account == null ? null : menu(account, p.get("menuname"));
        String dtmf = p.containsKey("dtmf") ? p.get("dtmf").trim() : "";
        if (menu == null || !dtmf.matches("[0-9Nn]")) {
            return Backend.fail("unknown menu or key");
        }
        JSONArray ids = new JSONArray();
        JSONArray agents = account.getJSONArray("agents");
        for (String name : (p.containsKey("agentnames") ? p.get("agentnames") : "").split("\\$")) {
            for (int i = 0; i < agents.length(); i++) {
                JSONObject a = agents.getJSONObject(i);
                String id = a.getString("agentID");
                if (squash(name).length() > 0 && squash(name).equals(squash(a.getString("firstName") + a.getString("lastName")))
                        && !ids.toString().contains("\"" + id + "\"")) {
                    ids.put(id);
                }
            }
        }
        if (ids.length() == 0) {
            return Backend.fail("no such agents");
        }
        int at = optionIndex(menu, dtmf);
        JSONObject option = at < 0 ? null : menu.getJSONArray("menuoptions").getJSONObject(at);
        if (option == null || !"agent".equalsIgnoreCase(option.getString("optiontype"))) {
            if (option != null) {
                menu.getJSONArray("menuoptions").remove(at);
            }
            option = putOption(menu, dtmf, "agent", p.get("optionname"));
            option.put("optionreceipients", emails(account, ids));
        }
        option.put("agentids", ids);
        return new JSONObject().put("success", "true").put("agents", agentsOf(account, option)).toString();
    }

    /** Adds an option of type directory, voicemail, prompt or menu (a menu gets its sub-menu and closed variant). */
    static String newOption(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject menu = account == null ? null : menu(account, p.get("menuname"));
        String type = p.containsKey("type") ? p.get("type").trim().toLowerCase() : "";
        String dtmf = p.containsKey("dtmf") ? p.get("dtmf").trim() : "";
        String name = p.containsKey("optionname") ? p.get("optionname").trim() : "";
        if (menu == null || !type.matches("directory|voicemail|prompt|menu") || !dtmf.matches("[0-9Nn]") || name.isEmpty()) {
            return Backend.fail("bad option");
        }
        int at = optionIndex(menu, dtmf);
        if (at >= 0) {
            menu.getJSONArray("menuoptions").remove(at);
        }
        putOption(menu, dtmf, type, name);
        if (type.equals("menu")) {
            newMenu(account, menu.getString("menuname") + "_" + name, "true", menu.getString("ringcount"));
        }
        return Backend.success();
    }

    /** Makes greeting audio from the text under /IvrTRANSCRIPTIONS/<greetingname>.mp3 (to be reviewed or saved). */
    static String uploadGreeting(Map<String, String> p) throws Exception {
        String text = p.containsKey("texttospeech") ? p.get("texttospeech").trim() : "";
        String name = p.containsKey("greetingname") ? p.get("greetingname").trim() : "";
        if (Backend.accountByKey(p.get("servicepwd")) == null || text.isEmpty() || name.isEmpty()) {
            return Backend.fail("nothing to say");
        }
        speak(name, text);
        return Backend.success();
    }

    /** Sets the menu's greeting to <greetings> with its text; its audio is the reviewed one (<greetings>temp) if any. */
    static String newGreeting(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject menu = account == null ? null : menu(account, p.get("menuname"));
        String text = p.containsKey("texttospeech") ? p.get("texttospeech").trim() : "";
        String name = p.containsKey("greetings") ? p.get("greetings").trim() : "";
        if (menu == null || name.isEmpty() || text.isEmpty()) {
            return Backend.fail("unknown menu or empty greeting");
        }
        say(name, text);
        menu.put("menugreeting", name).put("transcriptiontext", text);
        return Backend.success();
    }

    /** Sets a menu's opening hours and time zone (for the menu and its closed variant), as ShiftTimings sends them. */
    static String businessHours(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject menu = account == null ? null : menu(account, p.get("menuname"));
        for (String key : HOURS) {
            String v = p.containsKey(key) ? p.get(key).trim() : "";
            if (menu == null || !(key.equals("timezone") ? v.length() > 0 : v.matches("[0-9]{2}:[0-9]{2} [AP]M"))) {
                return Backend.fail("bad hours");
            }
        }
        for (JSONObject m : new JSONObject[] {menu, menu(account, menu.getString("menuname") + "closed")}) {
            for (String key : HOURS) {
                if (m != null) {
                    m.put(key, p.get(key).trim());
                }
            }
        }
        return Backend.success();
    }

    /** The menus, options and keys that route calls to this agent: each member's "agentoptioninfo". */
    static JSONArray agentOptionInfo(JSONObject account, String agentId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray menus = account.getJSONArray("menus");
        for (int i = 0; i < menus.length(); i++) {
            JSONArray options = menus.getJSONObject(i).getJSONArray("menuoptions");
            for (int j = 0; j < options.length(); j++) {
                JSONObject o = options.getJSONObject(j);
                if (o.optJSONArray("agentids") != null && o.getJSONArray("agentids").toString().contains("\"" + agentId + "\"")) {
                    out.put(new JSONObject().put("menuname", menus.getJSONObject(i).getString("menuname"))
                            .put("optionname", o.getString("optionmenuname")).put("dtmf", o.getString("optiondtmf")));
                }
            }
        }
        return out;
    }

    // ---- helpers ----

    /** The account's menu of this name (case and surrounding spaces ignored), or null. */
    static JSONObject menu(JSONObject account, String name) throws Exception {
        JSONArray menus = account.getJSONArray("menus");
        for (int i = 0; name != null && i < menus.length(); i++) {
            if (menus.getJSONObject(i).getString("menuname").trim().equalsIgnoreCase(name.trim())) {
                return menus.getJSONObject(i);
            }
        }
        return null;
    }

    /** Adds the menu of this name and its closed variant, open all day and with no options; returns the menu. */
    static JSONObject newMenu(JSONObject account, String name, String issubmenu, String ringcount) throws Exception {
        JSONObject first = null;
        for (String variant : new String[] {name, name + "closed"}) {
            JSONObject m = new JSONObject().put("menuname", variant).put("issubmenu", issubmenu).put("menugreeting", "")
                    .put("transcriptiontext", "").put("ringcount", ringcount);
            for (int i = 0; i < HOURS.length; i++) {
                m.put(HOURS[i], i == HOURS.length - 1 ? "US Central Time" : i % 2 == 0 ? "00:01 AM" : "11:59 PM");
            }
            account.getJSONArray("menus").put(m.put("menuoptions", new JSONArray()));
            first = first == null ? m : first;
        }
        return first;
    }

    /** The index of the menu's option with this key, or -1. */
    static int optionIndex(JSONObject menu, String dtmf) throws Exception {
        JSONArray options = menu.getJSONArray("menuoptions");
        for (int i = 0; dtmf != null && i < options.length(); i++) {
            if (options.getJSONObject(i).getString("optiondtmf").equalsIgnoreCase(dtmf.trim())) {
                return i;
            }
        }
        return -1;
    }

    /** Appends a new option to the menu and returns it. */
    static JSONObject putOption(JSONObject menu, String dtmf, String type, String name) throws Exception {
        JSONObject option = new JSONObject().put("menuoptionid", Backend.nextId("menuoption")).put("optiondtmf", dtmf.toUpperCase())
                .put("optiontype", type).put("optionmenuname", name == null || name.trim().isEmpty() ? "none" : name.trim())
                .put("optionprompt", "").put("transcriptiontext", "").put("optionreceipients", "");
        menu.getJSONArray("menuoptions").put(option);
        return option;
    }

    /** Removes the menu of this name, its closed variant and their sub-menus. */
    static void removeMenus(JSONObject account, String name) throws Exception {
        JSONArray menus = account.getJSONArray("menus");
        for (int i = menus.length() - 1; i >= 0; i--) {
            String m = menus.getJSONObject(i).getString("menuname");
            if (m.equalsIgnoreCase(name) || m.equalsIgnoreCase(name + "closed") || m.toLowerCase().startsWith((name + "_").toLowerCase())
                    || m.toLowerCase().startsWith((name + "closed_").toLowerCase())) {
                menus.remove(i);
            }
        }
    }

    /** A menu as the app reads it: agent options carry their agents, how many are enabled and the calls waiting. */
    static JSONObject menuReply(JSONObject account, JSONObject menu) throws Exception {
        JSONObject out = new JSONObject(menu.toString());
        int queued = 0; // calls waiting on the menu's business number for a user to take them
        JSONArray live = account.getJSONArray("livecalls");
        for (int i = 0; i < live.length(); i++) {
            JSONObject call = live.getJSONObject(i);
            queued += call.getString("agentnumber").isEmpty() && menu.getString("menuname").startsWith(Backend.number(call.getString("virtualnumber"))) ? 1 : 0;
        }
        JSONArray options = out.getJSONArray("menuoptions");
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            JSONArray ids = o.has("agentids") ? (JSONArray) o.remove("agentids") : new JSONArray();
            int enabled = 0;
            for (int j = 0; j < ids.length(); j++) {
                JSONObject a = Backend.agentById(account, ids.getString(j));
                enabled += a != null && !"Disabled".equalsIgnoreCase(a.getString("status")) ? 1 : 0;
            }
            o.put("agents", agentsOf(account, menu.getJSONArray("menuoptions").getJSONObject(i))).put("activeagents", String.valueOf(enabled)).put("callqueue", String.valueOf(queued));
        }
        return out;
    }

    /** The option's agents in the reply shape. */
    static JSONArray agentsOf(JSONObject account, JSONObject option) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = option.optJSONArray("agentids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject a = Backend.agentById(account, ids.getString(i));
            if (a != null) {
                out.put(new JSONObject().put("agentname", Backend.name(a))
                        .put("userfirstname", a.getString("userfirstname")).put("userlastname", a.getString("userlastname"))
                        .put("agenttype", "true".equals(a.getString("isadmin")) ? "admin" : "agent")
                        .put("agentemail", Backend.email(a)).put("extension", a.getString("extention")));
            }
        }
        return out;
    }

    /** The comma-joined emails of these agents. */
    static String emails(JSONObject account, JSONArray ids) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            String e = Backend.email(Backend.agentById(account, ids.getString(i)));
            if (!e.isEmpty()) {
                out.append(out.length() > 0 ? "," : "").append(e);
            }
        }
        return out.toString();
    }

    /** Where greeting `name`'s audio is served. */
    static String path(String name) {
        return "/IvrTRANSCRIPTIONS/" + name + ".mp3";
    }

    /** Greeting audio for this text: about 70 ms a character of silent MP3, under /IvrTRANSCRIPTIONS/<name>.mp3. */
    static void speak(String name, String text) {
        Backend.FILES.put(path(name), Media.silentMp3(Math.max(1000, text.length() * 70)));
    }

    /** Speaks the text as greeting `name`, or takes the audio reviewed for it (`name`temp) when there is one. */
    static void say(String name, String text) {
        byte[] reviewed = Backend.FILES.get(path(name + "temp"));
        if (reviewed == null) {
            speak(name, text);
        } else {
            Backend.FILES.put(path(name), reviewed);
        }
    }

    /** A name without case and spaces, so "Alice Adams", "AliceAdams" and "alice adams" compare equal. */
    static String squash(String name) {
        return name == null ? "" : name.replaceAll("\\s+", "").toLowerCase();
    }
}
