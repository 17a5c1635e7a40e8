package com.admin.linkedphone;

/** TEMPORARY until AppHost.signIn lands. */
final class PushSignIn {
    static void signIn(String phone) {
        if (com.google.firebase.FirebaseApp.getApps(AppHost.context()).isEmpty()) {
            org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.admin.linkedphone.firebaseinitprovider");
        }
        SessionManager s = new SessionManager(AppHost.context());
        s.createLoginSession(phone, "12345");
        s.setgreetingtype("profilekey", "acmedental-7c41");
        s.createcompany("Acme Dental");
        s.setgreetingtype("agentid", "1");
        s.setgreetingtype("accountvirtualnumbers", "{\"virtualnumbers\":[\"14155550100\",\"14155550110\"]}");
        s.setgreetingtype("selectedvirtualnumber", "14155550100");
        com.admin.linkedphone.util.AppDatabaseHelper h = new com.admin.linkedphone.util.AppDatabaseHelper(AppHost.context());
        h.setagents("1", "Alice", "Adams", "false", "", "", "", "", "", "Acme Dental", "Enabled", "", "", "101", "agent", "Alice", "Adams");
        h.setagentphonenumbers("1", "14155550101", "1", "mobile", "", "101", "Enabled", "mobile");
        h.setagents("2", "Bob", "Baker", "false", "", "", "", "", "", "Acme Dental", "Enabled", "", "", "102", "agent", "Bob", "Baker");
        h.setagentphonenumbers("2", "14155550102", "2", "mobile", "", "102", "Enabled", "mobile");
        h.setcustomers("101", "Dan", "Diaz", "false", "", "", "", "", "", "", "contacts");
        h.setcustomerphonenumbers("101", "14155550201", "1", "mobile", "offcall", "");
    }
}
