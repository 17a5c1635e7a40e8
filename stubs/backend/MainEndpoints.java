// Part of the backend stand-in: the endpoints of the app's Main area.
package backend;

import java.util.Map;

final class MainEndpoints {

    private MainEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
    }
}
