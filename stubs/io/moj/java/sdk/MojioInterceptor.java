// Stand-in for the SDK's MojioInterceptor (the SDK is not available): only what the app calls.
package io.moj.java.sdk;

import io.moj.java.sdk.auth.DeviceIdProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the client's identification headers to every call: "User-Agent" and, when a
 * DeviceIdProvider is given, "X-Device-Id".
 */
public class MojioInterceptor implements Interceptor {

    static final String HEADER_USER_AGENT = "User-Agent";
    static final String HEADER_DEVICE_ID = "X-Device-Id";

    private final String userAgent;
    private final DeviceIdProvider deviceIdProvider;

    public MojioInterceptor(String userAgent) {
        this(userAgent, null);
    }

    public MojioInterceptor(String userAgent, DeviceIdProvider deviceIdProvider) {
        this.userAgent = asciiHeaderValue(userAgent);
        this.deviceIdProvider = deviceIdProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (userAgent != null && !userAgent.isEmpty()) {
            builder.header(HEADER_USER_AGENT, userAgent);
        }
        if (deviceIdProvider != null) {
            String deviceId = deviceIdProvider.getId();
            if (deviceId != null && !deviceId.isEmpty()) {
                builder.header(HEADER_DEVICE_ID, deviceId);
            }
        }
        return chain.proceed(builder.build());
    }

    /** OkHttp accepts only printable ASCII in header values; anything else becomes '?'. */
    private static String asciiHeaderValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            out.append(c == '\t' || (c >= 0x20 && c < 0x7f) ? c : '?');
        }
        return out.toString();
    }
}
