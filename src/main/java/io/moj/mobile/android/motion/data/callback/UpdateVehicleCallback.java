package io.moj.mobile.android.motion.data.callback;

import io.moj.java.sdk.model.Vehicle;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of a call answering one Vehicle to a fragment that also implements
 * {@link Listener}. A missing response or body reaches the listener as null; any refused call
 * (4xx or 5xx) goes to the error method, with no dialog shown by this callback.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class UpdateVehicleCallback<T extends BaseFragment & UpdateVehicleCallback.Listener> extends BaseCallback<Vehicle> {

    private final T listener;

    public UpdateVehicleCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<Vehicle> call, Response<Vehicle> response) {
        listener.onApiUpdateVehicleSuccess(response == null ? null : response.body());
    }

    @Override
    public void onResponseError(Call<Vehicle> call, Response<Vehicle> response) {
        listener.onApiUpdateVehicleError(call, response);
    }

    public interface Listener {
        void onApiUpdateVehicleSuccess(Vehicle vehicle);

        void onApiUpdateVehicleError(Call<Vehicle> call, Response<Vehicle> response);
    }
}
