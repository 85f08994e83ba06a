// Stand-in for Zendesk SDK's Zendesk (not served by the registry): only the members this app calls.
// The Zendesk service can't be reached here, so nothing is sent anywhere: the calls just record
// state and report success.
package zendesk.android;

import android.content.Context;
import zendesk.android.messaging.Messaging;
import zendesk.android.messaging.MessagingFactory;

/** One shared instance; initialize() records the channel, loginUser/logoutUser the signed-in user. */
public final class Zendesk {
    /** Read from Kotlin as Zendesk.instance. */
    public static final Zendesk instance = new Zendesk();

    private int messagingShown;
    /** The support screen cannot be had here, so showing it only counts the showing. */
    private final Messaging messaging = context -> {
        synchronized (this) {
            messagingShown++;
        }
    };
    private Context context;
    private String channelKey;
    private MessagingFactory messagingFactory;
    private String userJwt;

    private Zendesk() {
    }

    /** Fails (IllegalArgumentException) on a missing context or a blank channel key. */
    public static void initialize(Context context, String channelKey, SuccessCallback<Zendesk> successCallback,
                                  FailureCallback<Throwable> failureCallback, MessagingFactory messagingFactory) {
        if (context == null || channelKey == null || channelKey.trim().isEmpty()) {
            failureCallback.onFailure(new IllegalArgumentException("A context and a channel key are required"));
            return;
        }
        synchronized (instance) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance.channelKey = channelKey;
            instance.messagingFactory = messagingFactory;
        }
        successCallback.onSuccess(instance);
    }

    /** How often the app asked to show the support screen. */
    public synchronized int messagingShown() {
        return messagingShown;
    }

    public Messaging getMessaging() {
        return messaging;
    }

    /** Succeeds with the JWT it signed in with; fails on a blank JWT. */
    public void loginUser(String jwt, SuccessCallback<String> successCallback, FailureCallback<Throwable> failureCallback) {
        if (jwt == null || jwt.trim().isEmpty()) {
            failureCallback.onFailure(new IllegalArgumentException("A JWT is required"));
            return;
        }
        synchronized (this) {
            userJwt = jwt;
        }
        successCallback.onSuccess(jwt);
    }

    /** Forgets the signed-in user; the result value is always null. */
    public void logoutUser(SuccessCallback<Void> successCallback, FailureCallback<Throwable> failureCallback) {
        synchronized (this) {
            userJwt = null;
        }
        successCallback.onSuccess(null);
    }
}
