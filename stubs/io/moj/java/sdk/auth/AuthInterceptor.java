// Stand-in for the SDK's auth.AuthInterceptor (the SDK is not available): only what the app calls.
package io.moj.java.sdk.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Bearer &lt;token&gt;" to each call, taking the token from the
 * Authenticator, and tells the OnAccessTokenExpiredListener when the server refuses the call with
 * HTTP 401. A call that already carries an Authorization header is sent as it is. Without a token
 * the call goes out without the header, for the server to refuse (nobody is signed in, so no token
 * expired and the listener is not told). A token that was invalidated but keeps its refresh token
 * is first replaced through the {@link Refresher}. {@link #NO_ACCESS_TOKEN_MSG} is the message the app reads
 * as "sign in again" in a failure's cause.
 */
public class AuthInterceptor implements Interceptor {

    public static final String NO_ACCESS_TOKEN_MSG = "No access token available";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final int HTTP_UNAUTHORIZED = 401;

    private final Authenticator authenticator;
    private final OnAccessTokenExpiredListener listener;
    private final Refresher refresher;

    /** Gets and stores a new token for a refresh token; null when refused. */
    public interface Refresher {
        AccessToken refresh(String refreshToken) throws IOException;
    }

    /**
     * @param authenticator where the token is read from
     * @param listener      told about refused calls; may be null
     * @param refresher     replaces an invalidated token; may be null
     */
    public AuthInterceptor(Authenticator authenticator, OnAccessTokenExpiredListener listener, Refresher refresher) {
        if (authenticator == null) {
            throw new IllegalArgumentException("authenticator must not be null");
        }
        this.authenticator = authenticator;
        this.listener = listener;
        this.refresher = refresher;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header(HEADER_AUTHORIZATION) != null) {
            return chain.proceed(request);
        }

        AccessToken token = authenticator.getAccessToken();
        if (token != null && isEmpty(token.getAccessToken()) && token.getRefreshToken() != null && refresher != null) {
            synchronized (this) {
                token = authenticator.getAccessToken();
                if (token != null && isEmpty(token.getAccessToken())) {
                    token = refresher.refresh(token.getRefreshToken());
                }
            }
        }
        String value = token == null ? null : token.getAccessToken();
        if (value == null || value.isEmpty()) {
            return chain.proceed(request);
        }

        Response response = chain.proceed(request.newBuilder()
                .header(HEADER_AUTHORIZATION, "Bearer " + value)
                .build());
        if (response.code() == HTTP_UNAUTHORIZED && listener != null) {
            listener.onAccessTokenExpired();
        }
        return response;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
