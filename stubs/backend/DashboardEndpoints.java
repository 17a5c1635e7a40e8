// Part of the backend stand-in: the endpoints of the app's Dashboard area.
package backend;

import java.util.Map;

final class DashboardEndpoints {

    private DashboardEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
    }
}
