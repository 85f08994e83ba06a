package io.moj.motion.util.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The keys of the services the app talks to. The Mojio client id and secret are mandatory; the
 * others are optional and null when the build has none.
 *
 * <p>Kept as a Java interface: Kotlin callers read the keys both as properties
 * ({@code keysProvider.mojioClientId}) and as getters ({@code keysProvider.getMojioClientId()}),
 * and both forms only resolve against Java getters.</p>
 */
public interface KeysProvider {

    @NonNull
    String getMojioClientId();

    @NonNull
    String getMojioClientSecret();

    @Nullable
    String getIntercomClientId();

    @Nullable
    String getIntercomClientSecret();

    @Nullable
    String getZendeskChannelKey();

    @Nullable
    String getZendeskMessagingAppId();

    @Nullable
    String getZendeskMessagingAppSecret();

    @Nullable
    String getFirebaseAppId();

    @Nullable
    String getFirebaseApiKey();
}
