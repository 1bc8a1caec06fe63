package com.syvonex.player.core;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.syvonex.player.core.api.ApiClientFactory;
import com.syvonex.player.core.api.environment.ApiHelperImpl;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.util.SharedPrefsSettings;

import io.realm.Realm;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;

/**
 * Test fixture for the core layer: the app's default Realm (emptied), the application object and
 * component the core reaches through SyvonexApplicationCore.getInstance(), and a backend on
 * 127.0.0.1 reached through the custom server url the app stores, as the app's own services are.
 */
public final class CoreFixture {

    private CoreFixture() {
    }

    /** The default Realm as SyvonexApplicationCore.onCreate sets it up, with nothing stored. */
    public static Realm realm() {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(RealmDbHelper.INSTANCE.getRealmConfig());
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(Realm::deleteAll);
        return realm;
    }

    /** Installs the application object; its component gives the device's DownloadManager. */
    public static ServiceLocator app() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceLocator locator = (ServiceLocator) Proxy.newProxyInstance(ServiceLocator.class.getClassLoader(),
                new Class<?>[]{ServiceLocator.class}, (proxy, method, args) ->
                        method.getName().equals("getDownloadManager") ? context.getSystemService(Context.DOWNLOAD_SERVICE) : null);
        new SyvonexApplicationCore() {
            {
                instance = this;
                component = locator;
            }
            @Override protected void configure() { }
            @Override public ErrorProcessor getBuildConfig() { return null; }
            @Override public String getServerUrl() { return "test"; }
            @Override public String getAnalyticsToken() { return "test"; }
            @Override public String getMixpanelToken() { return "test"; }
            @Override public boolean isDebugBuild() { return false; }
            @Override public String getBaseUrl() { return "test"; }
            @Override public String getStoragePath() { return "PROD"; }
            @Override public String getCdnUrl() { return "test"; }
            @Override public void setUpDependencies() { }
        };
        return locator;
    }

    /** A backend answering each request with reply(decoded path and query), recording each in requests. */
    public static HttpServer backend(List<String> requests, Function<String, String> reply) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String request = exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
            requests.add(request);
            byte[] body = reply.apply(request).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The app's service for the backend (custom url http://127.0.0.1:port/club/), built as the presenters build theirs. */
    public static <S> S api(Class<S> service, HttpServer backend) {
        ApiHelperImpl apiHelper = new ApiHelperImpl(SharedPrefsSettings.create(RuntimeEnvironment.getApplication()),
                Collections.emptyMap());
        apiHelper.setCustomUrl("http://127.0.0.1:" + backend.getAddress().getPort() + "/club/");
        return new ApiClientFactory(false).createApi(apiHelper, service, "token", GsonHolder.INSTANCE.getGson());
    }
}
