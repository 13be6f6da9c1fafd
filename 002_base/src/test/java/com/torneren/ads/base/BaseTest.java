/*
 * Robolectric tests for the SDK config provider, the choice of web service config, and
 * SimpleHttpClient against the server that TestSupport controls. The config tests read an
 * asynchronously delivered SdkConfig and check each of its fields, caching and where the plugin
 * name comes from. The HTTP tests check that a 404 still arrives as a success carrying a posted
 * body, and that a refused connection arrives as an error.
 */
package com.torneren.ads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.torneren.http.Callback;
import com.torneren.http.Error;
import com.torneren.http.Request;
import com.torneren.http.Response;
import com.torneren.http.SimpleHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The provider delivers its config through a callback, so this waits until the callback has
     * stored it and then returns it.
     */
    private SdkConfig getConfig(SdkConfigProvider<SdkConfig> provider) {
        AtomicReference<SdkConfig> config = new AtomicReference<>();
        provider.get(config::set);
        TestSupport.await(() -> config.get() != null);
        return config.get();
    }

    @Test
    public void configCarriesKeyPlatformPluginBundleAdIdAndUserAgentAndIsCached() {
        DefaultSdkConfigProvider provider = new DefaultSdkConfigProvider(context, "key-1", null,
            new AndroidAdIdService(context));
        SdkConfig config = getConfig(provider);

        assertEquals("key-1", config.getKey());
        assertEquals("android", config.getPlatform());
        assertEquals("android", config.getPlugin());
        // The bundle is the package name of the application under test.
        assertEquals("com.torneren.ads.base", config.getBundle());
        // The ad id is the one that AdvertisingIdClient returns for the same context.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), config.getAdId());
        assertNotNull(config.getUserAgent());
        // A second get from the same provider returns the very same instance, so the config is
        // built only once.
        assertSame(config, getConfig(provider));
    }

    @Test
    public void pluginComesFromTheCallerElseTheManifestMetaData() {
        Bundle metaData = new Bundle();
        metaData.putString("torneren.sdk.plugin", "unity");
        // Puts the plugin name into the application's manifest meta-data, where the provider looks
        // when no plugin is passed in.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
            .applicationInfo.metaData = metaData;

        // With a null plugin the value "unity" is read from the meta-data.
        assertEquals("unity", getConfig(new DefaultSdkConfigProvider(context, "k", null,
            new AndroidAdIdService(context))).getPlugin());
        // A plugin passed by the caller wins over the meta-data.
        assertEquals("xamarin", getConfig(new DefaultSdkConfigProvider(context, "k", SdkPlugin.XAMARIN,
            new AndroidAdIdService(context))).getPlugin());
    }

    @Test
    public void preferredConfigIsTheStandInServerNamedByTheSetting() throws Exception {
        String url = TestSupport.server().getBaseUrl();
        AtomicReference<WebServiceConfig> chosen = new AtomicReference<>();
        WebServiceConfig.getPreferredConfig(chosen::set);
        TestSupport.await(() -> chosen.get() != null);

        assertEquals(url, chosen.get().getScheme() + "://" + chosen.get().getHost());
    }

    @Test
    public void anyHttpAnswerIsSuccessAndABodyIsPosted() throws Exception {
        AtomicReference<Response> response = new AtomicReference<>();
        // A body with no method makes this a POST; the path does not exist on the server, so the
        // reply is 404.
        new SimpleHttpClient().executeAsync(
            new Request.Builder(TestSupport.server().getBaseUrl() + "/missing").body("hello").build(),
            new Callback() {
                @Override
                public void onSuccess(Response r) {
                    response.set(r);
                }

                @Override
                public void onError(Error error) {
                }
            });
        TestSupport.await(() -> response.get() != null);

        // The 404 arrives through onSuccess, because only a transport failure is an error.
        assertEquals(404, response.get().getHttpCode());
        // The server saw the method, the path and the body "hello".
        assertNotNull(TestSupport.awaitRequest("POST /missing hello"));
    }

    @Test
    public void closedPortEndsInOnError() throws Exception {
        AtomicReference<Error> error = new AtomicReference<>();
        AtomicReference<Response> response = new AtomicReference<>();
        // Binding to port 0 gets a free port, and closing the socket at once leaves nothing
        // listening on it.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        new SimpleHttpClient().executeAsync(new Request.Builder("http://127.0.0.1:" + port + "/").build(),
            new Callback() {
                @Override
                public void onSuccess(Response r) {
                    response.set(r);
                }

                @Override
                public void onError(Error e) {
                    error.set(e);
                }
            });
        TestSupport.await(() -> error.get() != null);

        // A refused connection never reaches onSuccess.
        assertNull(response.get());
        // The exception's toString carries the operating system's "Connection refused" text.
        assertTrue(error.get().toString().contains("Connection refused"));
    }
}
