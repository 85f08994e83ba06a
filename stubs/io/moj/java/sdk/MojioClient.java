// Stand-in for the SDK's MojioClient (the SDK is not available): only what the app calls.
package io.moj.java.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moj.java.sdk.auth.AccessToken;
import io.moj.java.sdk.auth.AuthInterceptor;
import io.moj.java.sdk.auth.Authenticator;
import io.moj.java.sdk.auth.Client;
import io.moj.java.sdk.auth.DeviceIdProvider;
import io.moj.java.sdk.auth.OnAccessTokenExpiredListener;
import io.moj.java.sdk.logging.LoggingInterceptor;
import io.moj.java.sdk.model.User;
import io.moj.java.sdk.model.interfaces.Base64Decoder;
import io.moj.java.sdk.model.response.AuthResponse;
import io.moj.java.sdk.websocket.MojioWebSocket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * HTTP client of the platform: builds OkHttp and Retrofit for an {@link Environment}.
 * <ul>
 * <li>Every call gets "User-Agent" and "X-Device-Id" ({@link MojioInterceptor}), then the
 * interceptor given to the Builder, then, with logging on, a {@link LoggingInterceptor}.</li>
 * <li>Authenticated calls (every API a subclass makes in
 * {@link #initAuthenticatedApis(Retrofit.Builder)}, and the web socket streams) also get the
 * access token of the {@link Authenticator} ({@link AuthInterceptor}); a 401 answer is reported
 * to the {@link OnAccessTokenExpiredListener}.</li>
 * <li>{@link #login(String, String)} asks the accounts server for a token (password grant,
 * {@code <accountsUrl>/oauth2/token}), accepts it only for an accepted tenant (the "tenant" claim
 * of the JWT), stores it through the Authenticator and answers with the user
 * ({@code GET <apiUrl>/me}).</li>
 * </ul>
 */
public class MojioClient {

    private static final String TAG = "MojioClient";
    private static final String GRANT_TYPE_PASSWORD = "password";
    private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    private static final String LOGIN_SCOPE = "full";
    private static final String CLAIM_TENANT = "tenant";
    private static final String CLAIM_EXPIRY = "exp";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Environment environment;
    private final Client client;
    private final Gson gson;
    private final Base64Decoder base64Decoder;
    private final Authenticator authenticator;
    private final Interceptor clientInterceptor;
    private final List<String> acceptedTenants;
    private final Executor callbackExecutor;
    private final Dispatcher dispatcher;
    private final OkHttpClient httpClient;
    private final OkHttpClient authenticatedHttpClient;

    private volatile OnAccessTokenExpiredListener onAccessTokenExpiredListener;
    private MojioAuthApi authApi;
    private UserApi userApi;
    private MojioWebSocket webSocket;

    /**
     * @param environment      the server URLs (required)
     * @param client           client id and secret, needed by {@link #login(String, String)}
     * @param gson             JSON (de)serializer; a plain Gson when null
     * @param base64Decoder    decodes the token payload; java.util.Base64 when null
     * @param authenticator    token store; an in-memory store when null
     * @param interceptor      added to every call after the client's own headers; may be null
     * @param requestExecutor  runs the HTTP calls; OkHttp's own pool when null
     * @param callbackExecutor runs the Retrofit callbacks; the main thread when null
     * @param logging          logs every call through Log
     * @param timeout          connect, read and write timeout in milliseconds; OkHttp's default when null
     * @param acceptedTenants  tenants whose users may log in; any tenant when null or empty
     * @param userAgent        sent as "User-Agent"; may be null
     * @param deviceIdProvider sent as "X-Device-Id"; may be null
     */
    protected MojioClient(Environment environment, Client client, Gson gson, Base64Decoder base64Decoder,
                          Authenticator authenticator, Interceptor interceptor,
                          ExecutorService requestExecutor, Executor callbackExecutor, boolean logging,
                          Integer timeout, List<String> acceptedTenants, String userAgent,
                          DeviceIdProvider deviceIdProvider) {
        if (environment == null) {
            throw new IllegalArgumentException("environment must not be null");
        }
        this.environment = environment;
        this.client = client;
        this.gson = gson != null ? gson : new Gson();
        this.base64Decoder = base64Decoder;
        this.authenticator = authenticator != null ? authenticator : new InMemoryAuthenticator();
        this.clientInterceptor = interceptor;
        this.acceptedTenants = acceptedTenants;
        this.callbackExecutor = callbackExecutor;
        this.dispatcher = requestExecutor != null ? new Dispatcher(requestExecutor) : new Dispatcher();

        OkHttpClient.Builder builder = new OkHttpClient.Builder().dispatcher(dispatcher);
        if (timeout != null && timeout > 0) {
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        builder.addInterceptor(new MojioInterceptor(userAgent, deviceIdProvider));
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        if (logging) {
            builder.addInterceptor(new LoggingInterceptor(TAG));
        }
        this.httpClient = builder.build();

        // Same stack (dispatcher, pool, timeouts) with the token added right after the headers.
        OkHttpClient.Builder authenticatedBuilder = httpClient.newBuilder();
        authenticatedBuilder.interceptors().add(1,
                new AuthInterceptor(this.authenticator, this::notifyAccessTokenExpired, this::refreshAccessToken));
        this.authenticatedHttpClient = authenticatedBuilder.build();

        initAuthenticatedApis(newRetrofitBuilder(authenticatedHttpClient));
    }

    /**
     * Hook for subclasses to create their authenticated Retrofit APIs, called once at the end of
     * the constructor. The builder already has the authenticated OkHttp client, the Gson
     * converter and the callback executor; it has no base URL yet. It is shared: set a base URL
     * before each build().
     */
    protected void initAuthenticatedApis(Retrofit.Builder retrofitBuilder) {
    }

    /** The environment whose URLs this client uses. */
    public Environment getEnvironment() {
        return environment;
    }

    /** The token store. */
    public Authenticator getAuthenticator() {
        return authenticator;
    }

    /** The interceptor given to the Builder, or null. */
    public Interceptor getClientInterceptor() {
        return clientInterceptor;
    }

    /** Sets who is told when the server refuses an authenticated call with 401; null to stop. */
    public void setOnAccessTokenExpiredListener(OnAccessTokenExpiredListener listener) {
        this.onAccessTokenExpiredListener = listener;
    }

    /** The accounts (identity) API: token, register, forgot and reset password. */
    public synchronized MojioAuthApi auth() {
        if (authApi == null) {
            authApi = newRetrofitBuilder(httpClient)
                    .baseUrl(withTrailingSlash(environment.getAccountsUrl()))
                    .build()
                    .create(MojioAuthApi.class);
        }
        return authApi;
    }

    /**
     * Logs a user in with the password grant. On success the token is stored through the
     * Authenticator and the call answers with the user. It fails with the token endpoint's error
     * answer, or with 403 {"error": "invalid_tenant"} when the token's tenant is not accepted (the
     * token is then not stored).
     *
     * @param username e-mail address or phone number
     */
    public Call<User> login(String username, String password) {
        if (client == null) {
            throw new IllegalStateException("login needs the client id and secret");
        }
        return new LoginCall(auth().login(GRANT_TYPE_PASSWORD, username, password,
                client.getKey(), client.getSecret(), LOGIN_SCOPE));
    }

    /** The live streams over web sockets (always the same object for this client). */
    public synchronized MojioWebSocket webSocket() {
        if (webSocket == null) {
            webSocket = new MojioWebSocket(
                    authenticatedHttpClient.newBuilder().pingInterval(30, TimeUnit.SECONDS).build(),
                    environment, authenticator);
        }
        return webSocket;
    }

    /** Cancels every queued and running call of this client. */
    public void cancelAll() {
        dispatcher.cancelAll();
    }

    /** Number of queued and running calls. */
    public int getPendingCallCount() {
        return dispatcher.queuedCallsCount() + dispatcher.runningCallsCount();
    }

    /**
     * A new token for the refresh token of an invalidated one (refresh token grant), stored through
     * the Authenticator; null when there is no client or the accounts server refuses it.
     */
    private AccessToken refreshAccessToken(String refreshToken) throws IOException {
        if (client == null) {
            return null;
        }
        return acceptToken(auth().refresh(GRANT_TYPE_REFRESH_TOKEN, refreshToken,
                client.getKey(), client.getSecret()).execute()).token;
    }

    private void notifyAccessTokenExpired() {
        OnAccessTokenExpiredListener listener = onAccessTokenExpiredListener;
        if (listener != null) {
            listener.onAccessTokenExpired();
        }
    }

    private Retrofit.Builder newRetrofitBuilder(OkHttpClient okHttpClient) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson));
        // As on Android: without an executor of their own, callbacks run on the main thread.
        builder.callbackExecutor(callbackExecutor != null ? callbackExecutor
                : new android.os.Handler(android.os.Looper.getMainLooper())::post);
        return builder;
    }

    private synchronized UserApi userApi() {
        if (userApi == null) {
            userApi = newRetrofitBuilder(httpClient)
                    .baseUrl(withTrailingSlash(environment.getApiUrl()))
                    .build()
                    .create(UserApi.class);
        }
        return userApi;
    }

    private static String withTrailingSlash(String url) {
        if (url == null) {
            throw new IllegalStateException("The environment has no URL for this API");
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Checks a token answer. Returns the token, now stored through the Authenticator, or the
     * error answer to give to the login caller.
     */
    private TokenResult acceptToken(Response<AuthResponse> response) {
        if (!response.isSuccessful()) {
            ResponseBody errorBody = response.errorBody();
            return new TokenResult(null, Response.error(
                    errorBody != null ? errorBody : ResponseBody.create(JSON, "{}"), response.raw()));
        }
        AuthResponse body = response.body();
        if (body == null || body.getAccessToken() == null || body.getAccessToken().isEmpty()) {
            return new TokenResult(null, errorResponse(response, 502, "Bad Gateway", "invalid_response",
                    "The token endpoint gave no access token"));
        }
        JsonObject claims = readJwtClaims(body.getAccessToken());
        if (acceptedTenants != null && !acceptedTenants.isEmpty()) {
            String tenant = claims == null ? null : stringClaim(claims, CLAIM_TENANT);
            if (!isAccepted(tenant)) {
                return new TokenResult(null, errorResponse(response, 403, "Forbidden", "invalid_tenant",
                        "Tenant not accepted: " + tenant));
            }
        }
        long expiration = 0;
        Long expiresIn = body.getExpiresIn();
        if (expiresIn != null && expiresIn > 0) {
            expiration = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expiresIn);
        } else if (claims != null && claims.has(CLAIM_EXPIRY)) {
            try {
                expiration = TimeUnit.SECONDS.toMillis(claims.get(CLAIM_EXPIRY).getAsLong());
            } catch (RuntimeException ignored) {
                // not a number: expiry unknown
            }
        }
        AccessToken token = new AccessToken(body.getAccessToken(), body.getRefreshToken(), expiration);
        authenticator.setAccessToken(token);
        return new TokenResult(token, null);
    }

    /** Either the accepted token or the error answer of a login. */
    private static final class TokenResult {
        final AccessToken token;
        final Response<User> error;

        TokenResult(AccessToken token, Response<User> error) {
            this.token = token;
            this.error = error;
        }
    }

    private boolean isAccepted(String tenant) {
        if (tenant == null) {
            return false;
        }
        for (String accepted : acceptedTenants) {
            if (accepted != null && accepted.trim().equalsIgnoreCase(tenant.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String stringClaim(JsonObject claims, String name) {
        JsonElement element = claims.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return element.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The payload of a JWT, or null when the token is not a readable JWT. */
    private JsonObject readJwtClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        // JWTs use the URL-safe alphabet without padding; the decoder takes standard Base64.
        StringBuilder payload = new StringBuilder(parts[1].replace('-', '+').replace('_', '/'));
        while (payload.length() % 4 != 0) {
            payload.append('=');
        }
        try {
            byte[] bytes = base64Decoder != null
                    ? base64Decoder.decode(payload.toString())
                    : Base64.getDecoder().decode(payload.toString());
            JsonElement json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Response<User> errorResponse(Response<?> cause, int code, String message,
                                                String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        Request request = cause.raw().request();
        okhttp3.Response raw = new okhttp3.Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message(message)
                .build();
        return Response.error(ResponseBody.create(JSON, json.toString()), raw);
    }

    /** GET the signed-in user, with the token of the login just made. */
    interface UserApi {
        @GET("me")
        Call<User> getMe(@Header("Authorization") String authorization);
    }

    /** The token request followed by the user request, seen as one call. */
    private final class LoginCall implements Call<User> {

        private final Call<AuthResponse> tokenCall;
        private volatile Call<User> userCall;
        private volatile boolean canceled;
        private boolean executed;

        LoginCall(Call<AuthResponse> tokenCall) {
            this.tokenCall = tokenCall;
        }

        @Override
        public Response<User> execute() throws IOException {
            markExecuted();
            TokenResult result = acceptToken(tokenCall.execute());
            if (result.error != null) {
                return result.error;
            }
            if (canceled) {
                throw new IOException("Canceled");
            }
            userCall = userApi().getMe(bearer(result.token));
            return userCall.execute();
        }

        @Override
        public void enqueue(final Callback<User> callback) {
            if (callback == null) {
                throw new IllegalArgumentException("callback must not be null");
            }
            markExecuted();
            tokenCall.enqueue(new Callback<AuthResponse>() {
                @Override
                public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                    TokenResult result;
                    try {
                        result = acceptToken(response);
                    } catch (RuntimeException e) {
                        callback.onFailure(LoginCall.this, e);
                        return;
                    }
                    if (result.error != null) {
                        callback.onResponse(LoginCall.this, result.error);
                        return;
                    }
                    if (canceled) {
                        callback.onFailure(LoginCall.this, new IOException("Canceled"));
                        return;
                    }
                    userCall = userApi().getMe(bearer(result.token));
                    userCall.enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> userResponse) {
                            callback.onResponse(LoginCall.this, userResponse);
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            callback.onFailure(LoginCall.this, t);
                        }
                    });
                }

                @Override
                public void onFailure(Call<AuthResponse> call, Throwable t) {
                    callback.onFailure(LoginCall.this, t);
                }
            });
        }

        private String bearer(AccessToken token) {
            return "Bearer " + token.getAccessToken();
        }

        private synchronized void markExecuted() {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
            tokenCall.cancel();
            Call<User> current = userCall;
            if (current != null) {
                current.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new LoginCall(tokenCall.clone());
        }

        @Override
        public Request request() {
            return tokenCall.request();
        }

        @Override
        public Timeout timeout() {
            return tokenCall.timeout();
        }
    }

    /** Token store used when the Builder was given no Authenticator. */
    private static final class InMemoryAuthenticator implements Authenticator {
        private volatile AccessToken accessToken;

        @Override
        public AccessToken getAccessToken() {
            return accessToken;
        }

        @Override
        public void setAccessToken(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public synchronized void invalidateAccessToken(AccessToken accessToken) {
            if (this.accessToken == accessToken) {
                this.accessToken = null;
            }
        }
    }

    /** Collects the options of a MojioClient; the client id and secret are required. */
    public static class Builder {

        protected Client client;
        protected Environment environment;
        protected Gson gson;
        protected Base64Decoder base64Decoder;
        protected Authenticator authenticator;
        protected Interceptor interceptor;
        protected ExecutorService requestExecutor;
        protected Executor callbackExecutor;
        protected boolean logging;
        protected Integer timeout;
        protected List<String> acceptedTenants;
        protected String userAgent;
        protected DeviceIdProvider deviceIdProvider;

        public Builder(String clientKey, String clientSecret) {
            if (clientKey == null || clientKey.isEmpty() || clientSecret == null || clientSecret.isEmpty()) {
                throw new IllegalArgumentException("client id and secret are required");
            }
            this.client = new Client(clientKey, clientSecret);
        }

        public Builder environment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder gson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public Builder base64Decoder(Base64Decoder base64Decoder) {
            this.base64Decoder = base64Decoder;
            return this;
        }

        public Builder authenticator(Authenticator authenticator) {
            this.authenticator = authenticator;
            return this;
        }

        public Builder interceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder requestExecutor(ExecutorService requestExecutor) {
            this.requestExecutor = requestExecutor;
            return this;
        }

        public Builder callbackExecutor(Executor callbackExecutor) {
            this.callbackExecutor = callbackExecutor;
            return this;
        }

        public Builder logging(boolean logging) {
            this.logging = logging;
            return this;
        }

        /** Connect, read and write timeout in milliseconds. */
        public Builder timeout(Integer timeout) {
            this.timeout = timeout;
            return this;
        }

        /** Only users of these tenants may log in (null or empty: any tenant). */
        public Builder acceptedTenants(List<String> acceptedTenants) {
            this.acceptedTenants = acceptedTenants;
            return this;
        }

        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder deviceIdProvider(DeviceIdProvider deviceIdProvider) {
            this.deviceIdProvider = deviceIdProvider;
            return this;
        }

        public MojioClient build() {
            if (environment == null) {
                throw new IllegalStateException("environment is required");
            }
            return new MojioClient(environment, client, gson, base64Decoder, authenticator, interceptor,
                    requestExecutor, callbackExecutor, logging, timeout, acceptedTenants, userAgent,
                    deviceIdProvider);
        }
    }
}
