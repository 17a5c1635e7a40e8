// Part of the backend stand-in: the endpoints of the app's Push area (the message fetch a "message" push asks for,
// and the call state the phone-state receiver reports).
package backend;

import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class PushEndpoints {

    private PushEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
        routes.put("OffLineMessages2", p -> StartEndpoints.messages(p, "Success"));
        routes.put("AgentCalleState", PushEndpoints::agentCallState);
    }

    /**
     * A user's phone reports it took a call (oncall) or is off it (offcall, also when it rang and was never answered):
     * the account's live calls ("livecalls": {agentnumber, customernumber, virtualnumber}, agentnumber "" while the
     * call waits in the queue) follow. Taking a call picks up that customer's queued call if there is one.
     */
    static String agentCallState(Map<String, String> p) throws Exception {
        JSONObject agent = Backend.agentByPhone(p.get("agentnumber"));
        String state = String.valueOf(p.get("callstate"));
        if (agent == null) {
            return Backend.fail("unknown user");
        }
        if (!state.equals("oncall") && !state.equals("offcall")) {
            return Backend.fail("bad callstate");
        }
        JSONObject account = Backend.accountOf(agent);
        String me = Backend.number(agent.getString("phone"));
        String customer = Backend.number(p.get("customernumber"));
        JSONArray live = account.getJSONArray("livecalls");
        JSONArray kept = new JSONArray();
        String virtualnumber = "";
        for (int i = 0; i < live.length(); i++) {
            JSONObject call = live.getJSONObject(i);
            boolean mine = Backend.number(call.getString("agentnumber")).equals(me);
            boolean queued = call.getString("agentnumber").isEmpty() && Backend.number(call.getString("customernumber")).equals(customer);
            if (state.equals("oncall") && queued) {
                virtualnumber = call.getString("virtualnumber");
            } else if (!mine) {
                kept.put(call);
            }
        }
        if (state.equals("oncall")) {
            kept.put(new JSONObject().put("agentnumber", me).put("customernumber", customer).put("virtualnumber", virtualnumber));
        }
        account.put("livecalls", kept);
        return Backend.success();
    }
}
