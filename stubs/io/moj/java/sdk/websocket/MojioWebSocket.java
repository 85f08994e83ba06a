// Stand-in for the SDK's web socket entry point, MojioClient.webSocket() (the SDK is not available): only what the app calls.
package io.moj.java.sdk.websocket;

import io.moj.java.sdk.Environment;
import io.moj.java.sdk.auth.AccessToken;
import io.moj.java.sdk.auth.AuthInterceptor;
import io.moj.java.sdk.auth.Authenticator;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * Opens the live streams of the signed-in user over OkHttp web sockets, at
 * {@code <wsUrl>/vehicles} and {@code <wsUrl>/mojios} (wsUrl read from the environment at each
 * opening). The given client is the authenticated one,
 * so the handshake carries "Authorization: Bearer &lt;token&gt;". One socket per listener:
 * opening a stream for a listener closes the listener's previous socket.
 */
public class MojioWebSocket {

    static final String PATH_VEHICLES = "vehicles";
    static final String PATH_MOJIOS = "mojios";

    private static final int NORMAL_CLOSURE = 1000;

    private final OkHttpClient client;
    private final Environment environment;
    private final Authenticator authenticator;
    private final Map<MojioWebSocketListener, WebSocket> sockets = new ConcurrentHashMap<>();

    public MojioWebSocket(OkHttpClient client, Environment environment, Authenticator authenticator) {
        this.client = client;
        this.environment = environment;
        this.authenticator = authenticator;
    }

    /** Streams every change of the user's vehicles (one Vehicle JSON object per message). */
    public void getVehicles(MojioWebSocketListener listener) throws IOException {
        open(PATH_VEHICLES, listener);
    }

    /** Streams every change of the user's devices (one Mojio JSON object per message). */
    public void getMojios(MojioWebSocketListener listener) throws IOException {
        open(PATH_MOJIOS, listener);
    }

    /** Closes the listener's socket; nothing happens if it has none. */
    public void removeListener(MojioWebSocketListener listener) {
        if (listener == null) {
            return;
        }
        WebSocket socket = sockets.remove(listener);
        if (socket != null) {
            socket.close(NORMAL_CLOSURE, "Listener removed");
        }
    }

    private void open(String path, MojioWebSocketListener listener) throws IOException {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        AccessToken token = authenticator == null ? null : authenticator.getAccessToken();
        if (token == null || token.getAccessToken() == null || token.getAccessToken().isEmpty()) {
            throw new IOException(AuthInterceptor.NO_ACCESS_TOKEN_MSG);
        }
        String wsUrl = environment.getWsUrl();
        if (wsUrl == null || wsUrl.isEmpty()) {
            throw new IOException("No web socket URL in the environment");
        }
        Request request;
        try {
            request = new Request.Builder().url(join(wsUrl, path)).build();
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid web socket URL: " + wsUrl, e);
        }
        removeListener(listener);
        sockets.put(listener, client.newWebSocket(request, listener));
    }

    private static String join(String base, String path) {
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
