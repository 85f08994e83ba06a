// Stand-in for the SDK's MojioEnvironment (the SDK is not available): only what the app calls.
package io.moj.java.sdk;

/**
 * The known server environments. The app wraps one of these in its own Environment
 * implementation, which builds the URLs from {@link #getPrefix()}. The first constant is the
 * default (production) environment; {@link #CUSTOM} is always the last one, because the app
 * hides the last entry unless debug info is on, and a CUSTOM environment takes its URLs from the
 * app's override settings.
 */
public enum MojioEnvironment {
    PRODUCTION(""),
    STAGING("staging"),
    TRIAL("trial"),
    DEVELOP("develop"),
    CUSTOM("custom");

    private final String prefix;

    MojioEnvironment(String prefix) {
        this.prefix = prefix;
    }

    /** Host name prefix of this environment; empty for production. */
    public String getPrefix() {
        return prefix;
    }
}
