package com.admin.linkedphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for tests and the start command: the backend stand-in (loaded once per JVM by the system class
 * loader, so every Robolectric sandbox talks to the same server), the main looper run as the app would, and the
 * activities the app starts brought up in turn.
 */
public final class AppHost {

    private AppHost() {
    }

    private static Class<?> backend() throws Exception {
        return ClassLoader.getSystemClassLoader().loadClass("backend.Backend");
    }

    /** Starts the backend stand-in if nothing serves yet, and puts its state back to its data file. */
    public static void resetBackend() {
        try {
            backend().getMethod("start").invoke(null);
            backend().getMethod("reset").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs this while the backend holds back its replies, so that each reply arrives after it. */
    public static void whileBackendWaits(Runnable steps) {
        try {
            synchronized (backend()) {
                steps.run();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend's state as JSON text. */
    public static String backendState() {
        try {
            return (String) backend().getMethod("state").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's clock as the lists show a time of today ("hh:mm a"). */
    public static String clock() {
        return new java.text.SimpleDateFormat("hh:mm a").format(new java.util.Date());
    }

    /** Runs the main looper (and the clock) in small steps, letting background threads work, until done or 10 s. */
    public static boolean runUntil(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Runs the main looper for this long of app time. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates, starts and resumes an activity as the system would for this intent. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            installProviders();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app has asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits (background work running) until the app asks for an activity; null when none is asked for within 10 s. */
    public static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Waits until the app asks for an activity, and brings it up; null when none is asked for within 10 s. */
    public static Activity follow() {
        Intent next = awaitStarted();
        return next == null ? null : launch(next);
    }

    /** The texts of the views shown on this activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs a user in through the app's own screens: phonenumber (types the number, taps Send Code), then AccessCode
     * with the code the backend stand-in texted (taps Confirm). Returns the screen the app then asks for
     * (HelpActivity or AdminProfile), not yet started; session and database are as the app leaves them.
     */
    public static Intent signIn(String phone) {
        AccessCode code = codeScreen(phone);
        ((android.widget.EditText) code.findViewById(R.id.accesscode)).setText(sentCode(phone));
        code.findViewById(R.id.confirm_rl).performClick();
        Intent next = awaitStarted();
        if (next == null) {
            throw new IllegalStateException("sign-in of " + phone + " opened no screen");
        }
        return next;
    }

    /** The first half of signIn: the phonenumber screen asks for a code for this phone; returns AccessCode, shown. */
    public static AccessCode codeScreen(String phone) {
        while (nextStarted() != null) {
            // screens asked for before this sign-in are not its own
        }
        Activity entry = launch(new Intent(context(), phonenumber.class));
        ((android.widget.EditText) entry.findViewById(R.id.phonenumberview)).setText(phone);
        entry.findViewById(R.id.sendcode_rl).performClick();
        Activity code = follow();
        if (!(code instanceof AccessCode)) {
            throw new IllegalStateException("no AccessCode after sending the code to " + phone);
        }
        return (AccessCode) code;
    }

    /** The verification code the backend stand-in last texted to this phone. */
    public static String sentCode(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        try {
            return new org.json.JSONObject(backendState()).getJSONObject("signin").getJSONObject("verificationcodes")
                    .getString(digits.length() == 10 ? "1" + digits : digits);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("no code was texted to " + phone, e);
        }
    }

    private static android.app.Application providersOf;

    /**
     * Creates the manifest's content providers once per application, as Android does when the app's process starts
     * (Robolectric creates them only when queried); FirebaseInitProvider so initialises FirebaseApp.
     */
    @SuppressWarnings("unchecked")
    private static void installProviders() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (app == providersOf) {
            return;
        }
        providersOf = app;
        try {
            for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(p.name), p.authority);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces the backend's state with this JSON text (e.g. backendState() with a value changed). */
    public static void setBackendState(String json) {
        try {
            Class<?> b = backend();
            java.lang.reflect.Field state = b.getDeclaredField("state");
            state.setAccessible(true);
            state.set(null, b.getClassLoader().loadClass("org.json.JSONObject").getConstructor(String.class).newInstance(json));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets the local broadcast receivers: LocalBroadcastManager keeps one instance for the process, so screens of an
     * earlier test would otherwise still receive this test's broadcasts.
     */
    public static void resetLocalBroadcasts() {
        try {
            java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
