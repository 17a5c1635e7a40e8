// Part of the backend stand-in: the endpoints of the app's Options area (an option's agents and voicemail recipients,
// the no-input ring count, greetings made from text, recorded or uploaded). It works on the call-menu model of
// CallMenuEndpoints (account "menus"). Greeting audio lives in Backend.FILES under /IvrTRANSCRIPTIONS/<name>.mp3;
// audio made from text is CallMenuEndpoints.speak's plain stand-in for a speech service (silent MP3).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OptionsEndpoints {

    private OptionsEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("DeleteAgent2", OptionsEndpoints::deleteAgent);
        routes.put("UpdateRingcount", OptionsEndpoints::ringCount);
        routes.put("UpdateVoicemailRecipients", OptionsEndpoints::voicemailRecipients);
        routes.put("NewGreetingOption", OptionsEndpoints::promptOption);
        routes.put("UpdateVoicemailTTS", OptionsEndpoints::voicemailGreeting);
        routes.put("UploadAudioFile", OptionsEndpoints::uploadAudioFile);
        routes.put("RemoveAudioFile", OptionsEndpoints::removeAudioFile);
    }

    /** Takes the agent with this phone off the agent option called optionname: text with "true" or a failure. */
    static String deleteAgent(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject option = account == null ? null : option(account, p.get("menuname"), p.get("optionname"));
        JSONObject agent = account == null ? null : Backend.agentOf(account, p.get("agentphonenumber"));
        JSONArray ids = option == null ? null : option.optJSONArray("agentids");
        if (ids == null || agent == null) {
            return Backend.fail("unknown option or agent");
        }
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(agent.getString("agentID"))) {
                if (ids.length() == 1) {
                    return Backend.fail("an option rings at least one user");
                }
                ids.remove(i);
                return Backend.success();
            }
        }
        return Backend.fail("not on this option");
    }

    /** Rings (1 to 4) before the no-input action of the menu and its closed variant. */
    static String ringCount(Map<String, String> p) throws Exception {
        JSONObject account = Backend.companyAccount(p.get("companyname"), p.get("servicepwd"));
        JSONObject menu = account == null ? null : CallMenuEndpoints.menu(account, p.get("menuname"));
        String count = p.getOrDefault("ringcount", "").trim();
        if (menu == null || !count.matches("[1-4]")) {
            return Backend.fail("unknown menu or ring count");
        }
        menu.put("ringcount", count);
        JSONObject closed = CallMenuEndpoints.menu(account, menu.getString("menuname") + "closed");
        if (closed != null) {
            closed.put("ringcount", count);
        }
        return Backend.success();
    }

    /** The e-mails (comma-separated, of the company's users) that get the option's voicemail. */
    static String voicemailRecipients(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject option = account == null ? null : option(account, p.get("menuname"), p.get("optionname"));
        Set<String> known = new LinkedHashSet<>();
        JSONArray agents = account == null ? new JSONArray() : account.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            known.add(Backend.email(agents.getJSONObject(i)).toLowerCase());
        }
        Set<String> emails = new LinkedHashSet<>();
        for (String e : p.getOrDefault("optionrecepients", "").split(",")) {
            if (!e.trim().isEmpty()) {
                emails.add(e.trim().toLowerCase());
            }
        }
        if (option == null || emails.isEmpty() || !known.containsAll(emails)) {
            return Backend.fail("unknown option or recipients");
        }
        option.put("optionreceipients", String.join(",", emails));
        return Backend.success();
    }

    /** Creates or replaces the prompt option at dtmf, playing greeting greetingname made from the text. */
    static String promptOption(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject menu = account == null ? null : CallMenuEndpoints.menu(account, p.get("menuname"));
        String dtmf = p.getOrDefault("dtmf", "").trim();
        String text = p.getOrDefault("texttospeech", "").trim();
        String name = p.getOrDefault("greetingname", "").trim();
        if (menu == null || !dtmf.matches("[0-9Nn]") || text.isEmpty() || name.isEmpty()) {
            return Backend.fail("unknown menu, key or greeting");
        }
        int at = CallMenuEndpoints.optionIndex(menu, dtmf);
        if (at >= 0) {
            menu.getJSONArray("menuoptions").remove(at);
        }
        CallMenuEndpoints.putOption(menu, dtmf, "prompt", p.get("optionname"))
                .put("optionprompt", name).put("transcriptiontext", text);
        CallMenuEndpoints.say(name, text);
        return Backend.success();
    }

    /** The voicemail greeting of the option called optionname: <menu><option>vmgreeting made from the text. */
    static String voicemailGreeting(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        JSONObject option = account == null ? null : option(account, p.get("menuname"), p.get("optionname"));
        String text = p.getOrDefault("texttospeech", "").trim();
        if (option == null || text.isEmpty()) {
            return Backend.fail("unknown option or empty greeting");
        }
        option.put("transcriptiontext", text);
        CallMenuEndpoints.say((p.get("menuname").trim() + option.getString("optionmenuname") + "vmgreeting").replace(" ", "-"), text);
        return Backend.success();
    }

    /** POST body = the audio of greeting `filename` (a recording or a picked mp3), stored as its file. */
    static String uploadAudioFile(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        String name = p.getOrDefault("filename", "");
        String body = p.getOrDefault("body", "");
        if (account == null || !ownsGreeting(account, name) || body.isEmpty()) {
            return Backend.fail("unknown account, greeting or file");
        }
        Backend.FILES.put(CallMenuEndpoints.path(name), body.getBytes(StandardCharsets.ISO_8859_1));
        link(account, name, name);
        return Backend.success();
    }

    /** Deletes greeting `filename`'s file; a menu whose greeting it was has none. */
    static String removeAudioFile(Map<String, String> p) throws Exception {
        JSONObject account = Backend.accountByKey(p.get("servicepwd"));
        String name = p.getOrDefault("filename", "");
        if (account == null || !ownsGreeting(account, name) || Backend.FILES.remove(CallMenuEndpoints.path(name)) == null) {
            return Backend.fail("unknown account or greeting");
        }
        link(account, name, "");
        return Backend.success();
    }

    // ---- helpers ----

    /** The option of the menu whose name is this (hyphens, spaces and case ignored), or null. */
    static JSONObject option(JSONObject account, String menuname, String optionname) throws Exception {
        JSONObject menu = CallMenuEndpoints.menu(account, menuname);
        JSONArray options = menu == null ? new JSONArray() : menu.getJSONArray("menuoptions");
        for (int i = 0; i < options.length(); i++) {
            String n = options.getJSONObject(i).getString("optionmenuname");
            if (CallMenuEndpoints.squash(n.replace("-", " ")).equals(CallMenuEndpoints.squash(String.valueOf(optionname).replace("-", " ")))) {
                return options.getJSONObject(i);
            }
        }
        return null;
    }

    /** Greeting names start with a menu's name, and every menu name with one of the account's numbers. */
    static boolean ownsGreeting(JSONObject account, String name) throws JSONException {
        JSONArray numbers = account.getJSONArray("virtualnumbers");
        for (int i = 0; i < numbers.length(); i++) {
            if (name.startsWith(numbers.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** Points the menu, or the prompt option, whose greeting `name` is at `file` ("" for none). */
    static void link(JSONObject account, String name, String file) throws JSONException {
        JSONArray menus = account.getJSONArray("menus");
        for (int i = 0; i < menus.length(); i++) {
            JSONObject menu = menus.getJSONObject(i);
            if ((menu.getString("menuname") + "greeting").replace(" ", "-").equalsIgnoreCase(name)) {
                menu.put("menugreeting", file);
            }
            JSONArray options = menu.getJSONArray("menuoptions");
            for (int j = 0; j < options.length(); j++) {
                JSONObject o = options.getJSONObject(j);
                if ("prompt".equals(o.getString("optiontype"))
                        && (menu.getString("menuname") + o.getString("optionmenuname") + "greeting").replace(" ", "-").equalsIgnoreCase(name)) {
                    o.put("optionprompt", file);
                }
            }
        }
    }
}
