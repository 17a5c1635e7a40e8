// Part of the backend stand-in: the endpoints of the app's CallMenu area.
package backend;

import java.util.Map;

final class CallMenuEndpoints {

    private CallMenuEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
    }
}
