// Stand-in for the SDK's websocket.MojioWebSocketListener (the SDK is not available): only what the app calls.
package io.moj.java.sdk.websocket;

import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Receives the messages of one web socket stream opened with MojioWebSocket. Each text message
 * (one JSON object) goes to {@link #onResponse(String)}. The OkHttp callbacks are mapped here and
 * cannot be overridden.
 */
public abstract class MojioWebSocketListener extends WebSocketListener {

    /** The socket is open; {@code headers} are those of the upgrade response. */
    public abstract void onConnected(Map<String, List<String>> headers);

    /** One message of the stream. */
    public abstract void onResponse(String text);

    /** The socket was closed (by either side). */
    public abstract void onDisconnected();

    /** The socket failed; it is closed afterwards. */
    public abstract void onError(Exception e);

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        onConnected(response.headers().toMultimap());
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        onResponse(text);
    }

    @Override
    public final void onMessage(WebSocket webSocket, ByteString bytes) {
        onResponse(bytes.utf8());
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code == 1005 || code == 1006 || code == 1015 ? 1000 : code, null);
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        onDisconnected();
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        onError(t instanceof Exception ? (Exception) t : new Exception(t));
    }
}
