// Stand-in for Intercom's IntercomPushClient (not served in a usable form by the registry): only the members this app calls.
// The Intercom service can't be reached here: a push is Intercom's when its "receiver" is
// "intercom_sdk", handling it shows nothing, and the token is only kept.
package io.intercom.android.sdk.push;

import android.app.Application;
import java.util.Map;

/** Recognises Intercom pushes and keeps the push token. */
public class IntercomPushClient {
    static final String RECEIVER_KEY = "receiver";
    static final String INTERCOM_RECEIVER = "intercom_sdk";

    private static volatile String pushToken;

    public IntercomPushClient() {
    }

    public boolean isIntercomPush(Map<String, String> message) {
        return message != null && INTERCOM_RECEIVER.equals(message.get(RECEIVER_KEY));
    }

    /** Shows nothing: the conversation it points to is on Intercom's servers. */
    public void handlePush(Application application, Map<String, String> message) {
    }

    public void sendTokenToIntercom(Application application, String token) {
        pushToken = token;
    }
}
