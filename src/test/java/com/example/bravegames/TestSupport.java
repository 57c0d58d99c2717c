package com.example.bravegames;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.bravegames.api.RetrofitClient;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Shared test plumbing: the in-process backend stand-in, sign-in, the clock and waiting. */
final class TestSupport {
    static final String PHONE = "9876543210";
    static final String PASSWORD = "secret123";

    private TestSupport() {
    }

    /**
     * Starts the stand-in once per JVM on 127.0.0.1:8000 (RetrofitClient's base URL) and resets its
     * data. Robolectric loads test classes anew in each sandbox, so the one server is kept in the
     * system properties and driven by reflection.
     */
    static void backend() throws Exception {
        Object server = System.getProperties().get("bravegames.backend");
        if (server == null) {
            server = BackendStub.start(8000);
            System.getProperties().put("bravegames.backend", server);
        }
        backend("reset");
    }

    /** Calls one of the stand-in's methods: reset, setStarlineClosed, setContactInfo. */
    static void backend(String method, Object... args) throws Exception {
        Object server = System.getProperties().get("bravegames.backend");
        for (Method m : server.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(server, args);
            }
        }
    }

    /** Sets this JVM's default time zone so that the local wall clock (app and stand-in) reads hh:mm now. */
    static void setClock(int hour, int minute) {
        long nowMillis = System.currentTimeMillis();
        long utcMillisOfDay = Math.floorMod(nowMillis, 86_400_000L);
        long wantedMillisOfDay = LocalTime.of(hour, minute).toSecondOfDay() * 1000L;
        // Rounded up to whole minutes, so the clock reads hh:mm and some seconds.
        long offsetMinutes = (Math.floorMod(wantedMillisOfDay - utcMillisOfDay, 86_400_000L) + 59_999) / 60_000;
        if (offsetMinutes > 12 * 60) {
            offsetMinutes -= 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offsetMinutes * 60)));
    }

    /** Signs the seeded user in through the app's own API and stores the prefs LoginActivity stores. */
    static String signIn() throws Exception {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("phone", PHONE);
        credentials.addProperty("password", PASSWORD);
        JsonObject reply = RetrofitClient.getApiService().login(credentials).execute().body();
        String token = reply.get("token").getAsString();
        prefs().edit()
                .putBoolean("is_logged_in", true)
                .putString("auth_token", token)
                .putString("name", reply.get("name").getAsString())
                .putString("phone", reply.get("phone").getAsString())
                .commit();
        return token;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), failing after 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 5 s");
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
