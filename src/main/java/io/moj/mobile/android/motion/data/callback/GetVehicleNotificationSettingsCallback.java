package io.moj.mobile.android.motion.data.callback;

import io.moj.java.sdk.model.stream.Settings;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the notification (activity) settings of a vehicle to a fragment that also implements
 * {@link Listener}. A missing body reaches the listener as null.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GetVehicleNotificationSettingsCallback<T extends BaseFragment & GetVehicleNotificationSettingsCallback.Listener> extends BaseCallback<Settings> {

    private final T listener;

    public GetVehicleNotificationSettingsCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<Settings> call, Response<Settings> response) {
        listener.onApiGetVehicleNotificationSettingsSuccess(response == null ? null : response.body());
    }

    @Override
    public void onResponseError(Call<Settings> call, Response<Settings> response) {
        listener.onApiGetVehicleNotificationSettingsError(call, response);
    }

    public interface Listener {
        void onApiGetVehicleNotificationSettingsSuccess(Settings settings);

        void onApiGetVehicleNotificationSettingsError(Call<Settings> call, Response<Settings> response);
    }
}
