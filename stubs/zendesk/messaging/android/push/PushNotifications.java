// Stand-in for Zendesk messaging's PushNotifications (not served by the registry): only the members this app calls.
// The Zendesk service can't be reached here: a push counts as Zendesk's when its data has the
// key "zendesk_messaging", and nothing is shown for it.
package zendesk.messaging.android.push;

import android.content.Context;
import java.util.Map;

/** Sorts incoming push data and keeps the push token. */
public final class PushNotifications {
    /** Data key that marks a push as coming from Zendesk messaging. */
    static final String MESSAGING_MARKER_KEY = "zendesk_messaging";

    private static volatile String pushToken;

    private PushNotifications() {
    }

    /** Zendesk pushes are always to be shown, because the messaging screen is never open here. */
    public static PushResponsibility shouldBeDisplayed(Map<String, String> messageData) {
        if (messageData == null || !messageData.containsKey(MESSAGING_MARKER_KEY)) {
            return PushResponsibility.NOT_FROM_MESSAGING;
        }
        return PushResponsibility.MESSAGING_SHOULD_DISPLAY;
    }

    /** Shows nothing: there is no messaging conversation to open from it here. */
    public static void displayNotification(Context context, Map<String, String> messageData) {
    }

    public static void updatePushNotificationToken(String token) {
        pushToken = token;
    }
}
