// Part of the backend stand-in: the endpoints of the app's Options area.
package backend;

import java.util.Map;

final class OptionsEndpoints {

    private OptionsEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
    }
}
