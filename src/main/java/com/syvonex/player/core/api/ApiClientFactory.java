/*
 * Builds and caches Retrofit service implementations for the API interfaces in this package. Each
 * build path creates an OkHttpClient that adds client identification, API version and optional
 * Authorization headers, logs through a shared logger and uses a shared connection pool. The
 * result is stored in serviceCache under a ServiceCacheKey. createCachedServiceWithGson uses the
 * API URL and the RxJava call adapter so Observable methods work, while buildService uses
 * apiHelper.getUrl(secure) without that adapter. The other public methods only pick one of these
 * paths and fill in defaults, and a later call with an equal key returns the stored instance
 * without building anything.
 */
package com.syvonex.player.core.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.di.ServiceLocator;
import okhttp3.logging.HttpLoggingInterceptor;
import com.syvonex.player.core.util.SystemUtils;

public class ApiClientFactory {
    public static final String TAG = "l";
    /**
     * Holds one service per distinct key across both build paths. No method here removes entries,
     * so each new token adds an entry that stays for the factory's lifetime.
     */
    private final Map<ServiceCacheKey, Object> serviceCache = new HashMap<>();
    /**
     * Shared by every client built here. Its level is set once in the constructor, so body logging
     * cannot differ per service.
     */
    private HttpLoggingInterceptor httpLogger = new HttpLoggingInterceptor();
    /**
     * One pool for all clients this factory builds, so services that reach the same host reuse
     * connections instead of each opening their own.
     */
    private ConnectionPool connectionPool;

    public ApiClientFactory(boolean isDebugMode) {
        // BODY logs full request and response headers and bodies in debug mode, and NONE turns
        // logging off.
        httpLogger.setLevel(isDebugMode ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Keeps at most 20 idle connections and evicts any connection that has been idle longer
        // than 60 seconds.
        connectionPool = new ConnectionPool(20, 60, TimeUnit.SECONDS);
    }

    /**
     * Takes the Rx path with a null Gson, so responses are parsed by a default Gson instance.
     */
    public <S> S createCachedService(ApiHelper apiHelper, Class<S> serviceClass, String authToken) {
        return createCachedServiceWithGson(apiHelper, serviceClass, authToken, null);
    }

    /**
     * Reads the API helper and the current access token from the locator at call time. A changed
     * token therefore gives a different cache key and a newly built service.
     */
    public <S> S createService(ServiceLocator serviceLocator, Class<S> serviceClass) {
        return createCachedService(serviceLocator.getApiHelper(), serviceClass, serviceLocator.getAuthStorage().getAccessToken());
    }

    /**
     * Looks up the cache first and builds only on a miss. Example: two calls with EventApi.class
     * and token "t1" build once and return the same object, and a third call with "t2" builds and
     * caches a second instance.
     */
    public <S> S createCachedServiceWithGson(final ApiHelper apiHelper, Class<S> serviceClass, final String authToken, Gson gson) {
        S result;
        // secure and fresh are always true here. fresh=true keeps entries from this Rx path apart
        // from buildService entries, which use fresh=false, even when every other field matches.
        // The version string goes into the field named baseUrl.
        ServiceCacheKey key = new ServiceCacheKey(
                apiHelper.getVersionString(),
                gson,
                serviceClass,
                true,
                authToken,
                true,
                apiHelper.getApiUrl()
        );
        // The unchecked cast holds because equal keys require an equal serviceClass, and the
        // stored value was created from that same interface.
        result = (S) serviceCache.get(key);

        if (result != null) {
            return result;
        }

        // The header interceptor is added before the logger, and application interceptors run in
        // the order added, so logged requests already carry the added headers.
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder()
                        .addInterceptor(
                                new Interceptor() {
                                    // Adds the client identification headers and, if present, the authorization token.
                                    @Override
                                    public Response intercept(Interceptor.Chain chain) throws IOException {
                                        Request request = chain.request();
                                        // header() replaces any value a service method already set
                                        // under these names, while method(...) keeps the original
                                        // verb and body.
                                        Request.Builder requestBuilder = request.newBuilder()
                                                .header("User-Agent", SystemUtils.buildUserAgent())
                                                .header("Accept-Language", SystemUtils.acceptLanguageHeader())
                                                .header("X-Syvonex-API-Version", apiHelper.getVersionString())
                                                .header("X-Syvonex-App-Name", SystemUtils.getAuthToken())
                                                .method(request.method(), request.body());
                                        // The token is sent verbatim, with no scheme prefix added
                                        // here. A null token leaves the request without an
                                        // Authorization header.
                                        if (authToken != null) {
                                            requestBuilder.header("Authorization", authToken);
                                        }
                                        return chain.proceed(requestBuilder.build());
                                    }
                                }
                        )
                        .addInterceptor(httpLogger)
                        .connectionPool(connectionPool);

        OkHttpClient client = builder.build();

        // The Rx builder uses getApiUrl() as its base URL. Setting the client replaces Retrofit's
        // default one so the interceptors and the shared pool apply.
        result = newRxRetrofitBuilder(apiHelper, gson)
                .client(client)
                .build()
                .create(serviceClass);

        serviceCache.put(key, result);
        return result;
    }

    /**
     * Takes the non-Rx path with secure=true and a default Gson. Without the Rx call adapter,
     * Observable methods cannot be served by the result, so Call-based interfaces suit this path.
     */
    public <S> S createService(ApiHelper apiHelper, Class<S> serviceClass, String authToken) {
        return createServiceWithGson(apiHelper, serviceClass, authToken, null);
    }

    public <S> S createServiceWithGson(ApiHelper apiHelper, Class<S> serviceClass, String authToken, Gson gson) {
        return buildService(apiHelper, serviceClass, authToken, gson, true);
    }

    /**
     * Rx path, like createCachedServiceWithGson, so services returning Observable work too.
     */
    public <S> S createService(ApiHelper apiHelper, Class<S> serviceClass, String authToken, Gson gson) {
        return createCachedServiceWithGson(apiHelper, serviceClass, authToken, gson);
    }

    /**
     * Behaves exactly like the four-argument createService and takes the cached Rx path.
     */
    public <S> S createApi(ApiHelper apiHelper, Class<S> serviceClass, String authToken, Gson gson) {
        return createCachedServiceWithGson(apiHelper, serviceClass, authToken, gson);
    }

    /**
     * Follows the same lookup, build and store sequence as createCachedServiceWithGson, but the
     * key carries the caller's secure flag with fresh=false and the Retrofit has no Rx adapter.
     * Example: buildService(h, DeviceTokenApi.class, "t", null, true) and createCachedService(h,
     * DeviceTokenApi.class, "t") produce two cached instances because only fresh differs.
     */
    public <S> S buildService(final ApiHelper apiHelper, Class<S> serviceClass, final String authToken, Gson gson, boolean secure) {
        S result;
        // The key stores getApiUrl() rather than getUrl(secure), so the URL actually used is
        // represented in the key only through the secure flag.
        ServiceCacheKey key = new ServiceCacheKey(
                apiHelper.getVersionString(),
                gson,
                serviceClass,
                secure,
                authToken,
                false,
                apiHelper.getApiUrl()
        );
        result = (S) serviceCache.get(key);
        if (result != null) {
            return result;
        }

        OkHttpClient.Builder builder =
                new OkHttpClient.Builder()
                        .addInterceptor(
                                new Interceptor() {
                                    // Adds the client identification headers and, if present, the authorization token.
                                    @Override
                                    public Response intercept(Interceptor.Chain chain) throws IOException {
                                        Request request = chain.request();
                                        Request.Builder requestBuilder = request.newBuilder()
                                                .header("User-Agent", SystemUtils.buildUserAgent())
                                                .header("Accept-Language", SystemUtils.acceptLanguageHeader())
                                                .header("X-Syvonex-API-Version", apiHelper.getVersionString())
                                                .header("X-Syvonex-App-Name", SystemUtils.getAuthToken())
                                                .method(request.method(), request.body());
                                        if (authToken != null) {
                                            requestBuilder.header("Authorization", authToken);
                                        }
                                        return chain.proceed(requestBuilder.build());
                                    }
                                }
                        )
                        .connectionPool(connectionPool);

        // Added after the header interceptor, so, as on the Rx path, logging sees the final
        // headers.
        builder.addInterceptor(httpLogger);

        OkHttpClient client = builder.build();

        // The client set here replaces Retrofit's default one so headers, logging and the shared
        // pool apply.
        result = newRetrofitBuilder(apiHelper, gson, secure)
                .client(client)
                .build()
                .create(serviceClass);

        serviceCache.put(key, result);
        return result;
    }

    /**
     * Builds an uncached Retrofit with secure=false and no client. Retrofit then creates its own
     * default OkHttpClient, which has none of the headers, logger, shared pool or Rx adapter used
     * above.
     */
    public Retrofit buildRetrofit(ApiHelper apiHelper, Gson gson) {
        return newRetrofitBuilder(apiHelper, gson, false).build();
    }

    /**
     * A null gson falls back to GsonConverterFactory.create(), which uses a default Gson, while a
     * supplied instance keeps its custom settings.
     */
    private Retrofit.Builder newRetrofitBuilder(ApiHelper apiHelper, Gson gson, boolean secure) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(apiHelper.getUrl(secure));
        if (gson != null) {
            builder.addConverterFactory(GsonConverterFactory.create(gson));
        } else {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        return builder;
    }

    /**
     * Registers the RxJava call adapter so interface methods may return Observable. The converter
     * choice matches newRetrofitBuilder.
     */
    private Retrofit.Builder newRxRetrofitBuilder(ApiHelper apiHelper, Gson gson) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(apiHelper.getApiUrl())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        if (gson != null) {
            builder.addConverterFactory(GsonConverterFactory.create(gson));
        } else {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        return builder;
    }

    /**
     * Value key for serviceCache whose equality covers all seven fields, so any difference,
     * including the token or the fresh flag, maps to a separate service. baseUrl, serviceClass and
     * rxBaseUrl are dereferenced without null checks and must be non-null, while gson and
     * authToken may be null.
     */
    public static class ServiceCacheKey {

        public final String baseUrl;
        public final Gson gson;
        public final Class serviceClass;
        public final boolean secure;
        public final String authToken;
        /**
         * true for keys from the Rx path and false for keys from buildService.
         */
        public final boolean fresh;
        public final String rxBaseUrl;

        public ServiceCacheKey(String baseUrl, Gson gson, Class serviceClass, boolean secure, String authToken, boolean fresh, String rxBaseUrl) {
            this.baseUrl = baseUrl;
            this.gson = gson;
            this.serviceClass = serviceClass;
            this.secure = secure;
            this.authToken = authToken;
            this.fresh = fresh;
            this.rxBaseUrl = rxBaseUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ServiceCacheKey that = (ServiceCacheKey) o;
            if (secure != that.secure) return false;
            if (fresh != that.fresh) return false;
            if (!baseUrl.equals(that.baseUrl)) return false;
            // A null gson matches only a null gson, and otherwise Gson's own equals decides.
            if (gson != null ? !gson.equals(that.gson) : that.gson != null) return false;
            if (!serviceClass.equals(that.serviceClass)) return false;
            if (authToken != null ? !authToken.equals(that.authToken) : that.authToken != null)
                return false;
            return rxBaseUrl.equals(that.rxBaseUrl);
        }

        @Override
        public int hashCode() {
            // Combines the same seven fields as equals with the usual multiplier of 31, with null
            // and false contributing 0, so equal keys always hash alike.
            int result = baseUrl.hashCode();
            result = 31 * result + (gson != null ? gson.hashCode() : 0);
            result = 31 * result + serviceClass.hashCode();
            result = 31 * result + (secure ? 1 : 0);
            result = 31 * result + (authToken != null ? authToken.hashCode() : 0);
            result = 31 * result + (fresh ? 1 : 0);
            result = 31 * result + rxBaseUrl.hashCode();
            return result;
        }
    }
}
