// Part of the backend stand-in: the endpoints of the app's Push area.
package backend;

import java.util.Map;

final class PushEndpoints {

    private PushEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
    }
}
