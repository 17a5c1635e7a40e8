// Part of the backend stand-in: the endpoints of the app's Signin area.
package backend;

import java.util.Map;

final class SigninEndpoints {

    private SigninEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
    }
}
