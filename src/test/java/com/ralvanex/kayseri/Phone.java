package com.ralvanex.kayseri;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the phone and its user do around the app in the tests: the transit server stand-in on this
 * machine, the manifest's providers, location, waiting for network answers, reading lists.
 */
public final class Phone {
    static final String SERVER = "http://127.0.0.1:8765";

    private Phone() {}

    /**
     * Starts the transit stand-in unless it already answers; names the app's process and creates the
     * manifest's providers, as Android does before the first activity.
     */
    public static void start() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    static synchronized void startServer() throws Exception {
        if (answers()) return;
        Process server = new ProcessBuilder("python3", "stubs/transit_server.py", "8765")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !answers(); i++) Thread.sleep(100);
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The stand-in's answer to a path, as a test's own check of what the app should show. */
    public static String get(String path) throws Exception {
        try (InputStream in = new URL(SERVER + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The stand-in's node of the first search hit for a stop or line code, as Gson would pass it. */
    public static String node(String code) throws Exception {
        return new org.json.JSONArray(get("/api/rest/search/" + code + "?cityId=6")).getJSONObject(0).getJSONObject("node").toString();
    }

    /** Opens a screen with string extras given as name, value pairs. */
    public static <T extends android.app.Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The resource an ImageView's drawable was made from. */
    public static int icon(View view, int id) {
        return shadowOf(((android.widget.ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Grants location and gives the phone a GPS fix. */
    public static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds; network answers come from Volley's threads. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the screen did not get its answer");
    }

    /** Lays out and returns the rows of a list, as the list would draw them. */
    public static List<View> rows(android.widget.AbsListView list) {
        List<View> rows = new ArrayList<>();
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    /** All texts a view shows, joined with "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text.length() > 0) out.append(text).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The screen class an intent names. */
    public static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, or null. */
    public static Intent started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
