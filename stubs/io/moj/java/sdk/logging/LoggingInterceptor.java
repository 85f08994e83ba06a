// Stand-in for the SDK's logging.LoggingInterceptor (the SDK is not available): only what the app calls.
package io.moj.java.sdk.logging;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each call through {@link Log} (debug level) under the given tag: method, URL, headers
 * (Authorization values hidden), status and time, and, unless turned off, text bodies up to
 * 64 KiB.
 */
public class LoggingInterceptor implements Interceptor {

    private static final long MAX_BODY_BYTES = 64 * 1024;

    private final String tag;
    private final boolean logBodies;

    public LoggingInterceptor(String tag) {
        this(tag, true);
    }

    /**
     * @param tag       the Log tag
     * @param logBodies false to log only the request line, headers and status (e.g. for images)
     */
    public LoggingInterceptor(String tag, boolean logBodies) {
        this.tag = tag;
        this.logBodies = logBodies;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder out = new StringBuilder()
                .append("--> ").append(request.method()).append(' ').append(request.url()).append('\n');
        appendHeaders(out, request.headers());
        RequestBody requestBody = request.body();
        if (logBodies && requestBody != null && isText(requestBody.contentType())) {
            long length = requestBody.contentLength();
            if (length >= 0 && length <= MAX_BODY_BYTES) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                out.append(buffer.readString(charset(requestBody.contentType()))).append('\n');
            } else {
                out.append("(body of ").append(length).append(" bytes not logged)\n");
            }
        }
        Log.d(tag, out.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(tag, "<-- FAILED " + request.url() + ": " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        StringBuilder in = new StringBuilder()
                .append("<-- ").append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url())
                .append(" (").append(tookMs).append(" ms)\n");
        appendHeaders(in, response.headers());
        ResponseBody body = response.body();
        // 101 is a web socket upgrade: its body is the socket stream and must not be read here.
        if (logBodies && body != null && response.code() != 101 && isText(body.contentType())) {
            ResponseBody peeked = response.peekBody(MAX_BODY_BYTES);
            in.append(new String(peeked.bytes(), charset(body.contentType()))).append('\n');
        }
        Log.d(tag, in.toString());
        return response;
    }

    private static void appendHeaders(StringBuilder out, Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            String value = "Authorization".equalsIgnoreCase(name) ? "(hidden)" : headers.value(i);
            out.append(name).append(": ").append(value).append('\n');
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }

    private static Charset charset(MediaType type) {
        Charset charset = type == null ? null : type.charset(StandardCharsets.UTF_8);
        return charset == null ? StandardCharsets.UTF_8 : charset;
    }
}
