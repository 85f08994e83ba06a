// Stand-in for Intercom's Intercom (not served in a usable form by the registry): only the members this app calls.
// The Intercom service can't be reached here, so the calls only record state and show nothing.
package io.intercom.android.sdk;

import android.app.Application;

/** One shared client: initialize() records the app and keys, logout() forgets the user. */
public final class Intercom {
    public enum Visibility {
        VISIBLE,
        GONE
    }

    private static final Intercom client = new Intercom();

    private Application application;
    private String apiKey;
    private String appId;
    private Visibility inAppMessageVisibility = Visibility.VISIBLE;
    private boolean loggedIn;

    private Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client.application = application;
        client.apiKey = apiKey;
        client.appId = appId;
        client.loggedIn = true;
    }

    /** The shared client; before initialize() its calls only change local state. */
    public static Intercom client() {
        return client;
    }

    public synchronized void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
    }

    private int helpCenterShown;

    /** Shows nothing: the help center is an Intercom web service; the showing is counted. */
    public synchronized void displayHelpCenter() {
        helpCenterShown++;
    }

    /** How often the app asked to show the help center. */
    public synchronized int helpCenterShown() {
        return helpCenterShown;
    }

    public synchronized void logout() {
        loggedIn = false;
    }
}
