package com.torneren.ads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.stubs.StandInAdServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/**
 * Shared by the modules' tests: one stand-in server per test JVM, the device's network, and
 * waiting for work that other threads post to the main looper.
 */
public final class TestSupport {

    /**
     * Resolved against the test JVM's working directory, so tests must run from a folder that has
     * this relative path.
     */
    public static final File DATA = new File("../stubs/server-data");

    private static StandInAdServer server;
    /**
     * Stays 0 until the first start and is kept by stopServer, so every later start asks for the
     * same port.
     */
    private static int port;

    private TestSupport() {
    }

    /**
     * Starts the stand-in server on its data folder once and points the SDK at it.
     */
    public static synchronized StandInAdServer server() {
        return server == null ? serve(DATA) : server;
    }

    /**
     * (Re)starts the server on the data folder, on the port it had before, so that the SDK's
     * remembered host stays right.
     */
    public static synchronized StandInAdServer serve(File dataDir) {
        // Stopping first frees the old instance's port before the new one binds it.
        stopServer();
        try {
            server = StandInAdServer.start(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        port = Integer.parseInt(server.getBaseUrl().substring(server.getBaseUrl().lastIndexOf(':') + 1));
        // Set after every start so the SDK's API URL property always names the running server.
        System.setProperty(WebServiceConfig.PROPERTY_API_URL, server.getBaseUrl());
        return server;
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * An activity on a device with a connected network, with the stand-in server running.
     */
    public static Activity startActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        connectNetwork(activity);
        server();
        return activity;
    }

    /**
     * The device's part: the activity that `from` started is created from its intent and runs.
     */
    public static <T extends Activity> T awaitStartedActivity(Activity from, Class<T> type) {
        // Peeking leaves the intent queued; the get below removes it, so each started activity is
        // taken once.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void connectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the main looper until the condition holds; fails after 15 seconds.
     */
    public static void await(BooleanSupplier condition) {
        // 750 rounds of a 20 ms sleep give the 15 seconds. Idling and checking add to that, so the
        // real wait is a bit longer.
        for (int i = 0; ; i++) {
            // Runs whatever other threads posted since the last round, before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (i == 750) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the server has seen a request line that contains the text.
     */
    public static String awaitRequest(String text) {
        // Returns the first matching line in getRequests order, not necessarily the newest.
        await(() -> requestCount(text) > 0);
        for (String line : server().getRequests()) {
            if (line.contains(text)) {
                return line;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * How many request lines the server has seen that contain the text.
     */
    public static int requestCount(String text) {
        int n = 0;
        for (String line : server().getRequests()) {
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * The first view of the type in the tree, depth first, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        // The root itself is checked first, so a view of the type returns itself.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
