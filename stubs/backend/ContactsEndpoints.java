// Part of the backend stand-in: the endpoints of the app's Contacts area.
package backend;

import java.util.Map;

final class ContactsEndpoints {

    private ContactsEndpoints() {
    }

    static void register(Map<String, Backend.Endpoint> routes) {
    }
}
