// Stand-in for the SDK's push Transport model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.push;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** Where an observer's pushes go. */
public class Transport implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Type")
    private String type;
    @SerializedName("DeviceRegistrationId")
    private String deviceRegistrationId;

    /** The type of a transport to an Android device through Firebase Cloud Messaging. */
    private static final String TYPE_ANDROID = "Android";

    private Transport(String type, String deviceRegistrationId) {
        this.type = type;
        this.deviceRegistrationId = deviceRegistrationId;
    }

    /** A transport to the Android device registered with the given push (FCM) token. */
    public static Transport forAndroid(String deviceRegistrationId) {
        return new Transport(TYPE_ANDROID, deviceRegistrationId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Transport that = (Transport) o;
        return Objects.equals(type, that.type)
                && Objects.equals(deviceRegistrationId, that.deviceRegistrationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, deviceRegistrationId);
    }
}
