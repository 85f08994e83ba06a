package io.moj.mobile.android.motion.data.callback;

import io.moj.java.sdk.model.response.MessageResponse;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of saving the notification (activity) settings of a vehicle to a fragment
 * that also implements {@link Listener}. A missing body reaches the listener as null.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class UpdateVehicleNotificationSettingsCallback<T extends BaseFragment & UpdateVehicleNotificationSettingsCallback.Listener> extends BaseCallback<MessageResponse> {

    private final T listener;

    public UpdateVehicleNotificationSettingsCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<MessageResponse> call, Response<MessageResponse> response) {
        listener.onApiUpdateVehicleNotificationSettingsSuccess(response == null ? null : response.body());
    }

    @Override
    public void onResponseError(Call<MessageResponse> call, Response<MessageResponse> response) {
        listener.onApiUpdateVehicleNotificationSettingsError(call, response);
    }

    public interface Listener {
        void onApiUpdateVehicleNotificationSettingsSuccess(MessageResponse response);

        void onApiUpdateVehicleNotificationSettingsError(Call<MessageResponse> call, Response<MessageResponse> response);
    }
}
