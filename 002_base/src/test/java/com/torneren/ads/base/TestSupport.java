package com.torneren.ads.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torneren.stubs.StandInAdServer;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared by the modules' tests: one stand-in server per test JVM, the device's network, and
 * waiting for work that other threads post to the main looper.
 */
public final class TestSupport {

    private static StandInAdServer server;
    private static int port;

    private TestSupport() {
    }

    /**
     * Starts the stand-in server on its data folder once and points the SDK at it.
     */
    public static synchronized StandInAdServer server() throws IOException {
        if (server == null) {
            server = StandInAdServer.start(port, new File("../stubs/server-data"));
            port = Integer.parseInt(server.getBaseUrl().substring(server.getBaseUrl().lastIndexOf(':') + 1));
            System.setProperty(WebServiceConfig.PROPERTY_API_URL, server.getBaseUrl());
        }
        return server;
    }

    /**
     * Stops the server; the next server() call starts it again on the same port.
     */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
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
        for (int i = 0; ; i++) {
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
    public static String awaitRequest(String text) throws IOException {
        StandInAdServer adServer = server();
        await(() -> find(adServer, text) != null);
        return find(adServer, text);
    }

    private static String find(StandInAdServer adServer, String text) {
        for (String line : adServer.getRequests()) {
            if (line.contains(text)) {
                return line;
            }
        }
        return null;
    }
}
