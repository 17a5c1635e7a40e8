// Part of the backend stand-in: the endpoints of the app's Options area (option agents, no-input settings, voicemail
// recipients and greetings). Greeting audio lives in Backend.FILES under /IvrTRANSCRIPTIONS/<name>.mp3; audio "made
// from text" is a plain stand-in for a speech service: silent MP3 about as long as the text would take to say.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OptionsEndpoints {

    private OptionsEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("UploadAudioFile", OptionsEndpoints::uploadAudioFile);
        routes.put("RemoveAudioFile", OptionsEndpoints::removeAudioFile);
    }

    /** POST body = the audio of greeting `filename` (a recording or a picked mp3), stored as its file. */
    static String uploadAudioFile(Map<String, String> p) throws Exception {
        JSONObject account = accountByKey(p.get("servicepwd"));
        if (account == null) {
            return Backend.fail("servicepwd");
        }
        String name = p.getOrDefault("filename", "");
        String body = p.getOrDefault("body", "");
        if (!ownsGreeting(account, name) || body.isEmpty()) {
            return Backend.fail(body.isEmpty() ? "file" : "filename");
        }
        Backend.FILES.put(greetingPath(name), body.getBytes(StandardCharsets.ISO_8859_1));
        return success();
    }

    /** Deletes greeting `filename`'s file. */
    static String removeAudioFile(Map<String, String> p) throws Exception {
        JSONObject account = accountByKey(p.get("servicepwd"));
        if (account == null) {
            return Backend.fail("servicepwd");
        }
        String name = p.getOrDefault("filename", "");
        if (!ownsGreeting(account, name) || Backend.FILES.remove(greetingPath(name)) == null) {
            return Backend.fail("filename");
        }
        return success();
    }

    // ---- helpers ----

    static String success() throws JSONException {
        return new JSONObject().put("success", "true").toString();
    }

    /** The account whose profile key (the app's servicepwd) this is, or null. */
    static JSONObject accountByKey(String key) throws JSONException {
        JSONArray accounts = Backend.accounts();
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("profilekey").equals(key)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** Greeting names start with the menu's name, and every menu name with one of the account's numbers. */
    static boolean ownsGreeting(JSONObject account, String name) throws JSONException {
        JSONArray numbers = account.getJSONArray("virtualnumbers");
        for (int i = 0; i < numbers.length(); i++) {
            if (name.startsWith(numbers.getString(i))) {
                return true;
            }
        }
        return false;
    }

    static String greetingPath(String name) {
        return "/IvrTRANSCRIPTIONS/" + name + ".mp3";
    }
}
