package com.admin.linkedphone;

/** TEMPORARY until AppHost.signIn lands: the session keys sign-in leaves for the admin. */
final class OptionsFixture {
    static void signIn() {
        SessionManager s = new SessionManager(AppHost.context());
        s.setgreetingtype("profilekey", "acmedental-7c41");
        s.setgreetingtype("selectedvirtualnumber", "14155550100");
        s.setgreetingtype("selectedmenuname", "14155550100");
        s.setgreetingtype("14155550100openorclose", "open");
    }
}
