package com.jalvovio.findmyscout;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import trackerserver.TrackerServer;

/**
 * Shared by the tests: one backend stand-in on loopback for the whole run, the findmyscout.host
 * setting pointed at it before the app reads it, new users and trackers on it, and waiting on the
 * main looper for the app's asynchronous calls.
 */
public final class TestBackend {

    public static final TrackerServer SERVER = start();
    private static final AtomicInteger COUNT = new AtomicInteger();

    private static TrackerServer start() {
        try {
            TrackerServer server = new TrackerServer(0).start();
            System.setProperty("findmyscout.host", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new user with password "secret"; returns the email it signs in with. */
    public static String newUser() {
        String email = "user" + COUNT.incrementAndGet() + "@example.com";
        SERVER.loadSeed("{\"users\": [{\"email\": \"" + email + "\", \"password\": \"secret\"}]}");
        return email;
    }

    /** Seeds a tracker with the given JSON body (attrs, fixes, alerts); returns its new ident. */
    public static String newTracker(String trackerJson) {
        String ident = String.format("T%03d-ABCD-EFGH", COUNT.incrementAndGet());
        SERVER.loadSeed("{\"trackers\": {\"" + ident + "\": " + trackerJson + "}}");
        return ident;
    }

    /** Signs the user in on the backend, as the sign-in screen does, and returns the key. */
    public static String login(String email) {
        return send("POST", "login", "username=" + encode(email) + "&password=secret").get("key").getAsString();
    }

    /** Adds the tracker to the user's scouts, as the add-scout screen does. */
    public static void addScout(String email, String key, String ident, String name) {
        request("POST", "device", email, key, "ident=" + encode(ident) + "&name=" + encode(name));
    }

    /** The tab-bar activity of a signed-in user, started as the sign-in screen starts it. */
    public static ActivityController<BaseTabBarActivity> tabBar(String email, String key) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BaseTabBarActivity.class)
                .putExtra("username", email)
                .putExtra("key", key);
        ActivityController<BaseTabBarActivity> controller =
                Robolectric.buildActivity(BaseTabBarActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Any call on the backend as the user (body null: no body); returns the JSON answer, or null. */
    public static JsonObject request(String method, String path, String email, String key, String body) {
        return send(method, path + auth(email, key), body);
    }

    /** The map a map fragment hands its callers, once it is ready. */
    public static GoogleMap map(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            idle();
        }
    }

    /** Lets pending calls and their callbacks finish: half a second of main-looper turns. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String auth(String email, String key) {
        return "?username=" + encode(email) + "&api_key=" + encode(key);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject send(String method, String pathAndQuery, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.url() + pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? null : new JsonParser().parse(text).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
