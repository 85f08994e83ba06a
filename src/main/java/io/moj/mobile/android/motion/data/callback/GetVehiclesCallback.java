package io.moj.mobile.android.motion.data.callback;

import java.util.List;

import io.moj.java.sdk.model.Vehicle;
import io.moj.java.sdk.model.response.ListResponse;
import io.moj.motion.base.analytics.Event;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of fetching a list of Vehicle objects to a fragment that also implements
 * {@link Listener}. A missing response or body reaches the listener as a null list; any refused
 * call (4xx or 5xx) goes to the error method, with no dialog shown by this callback.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GetVehiclesCallback<T extends BaseFragment & GetVehiclesCallback.Listener> extends BaseCallback<ListResponse<Vehicle>> {

    private final T listener;

    public GetVehiclesCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    public GetVehiclesCallback(T listener, int requestCode, boolean isUserTriggered, Event timeoutEvent) {
        super(listener, requestCode, isUserTriggered, timeoutEvent);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<ListResponse<Vehicle>> call, Response<ListResponse<Vehicle>> response) {
        ListResponse<Vehicle> body = response == null ? null : response.body();
        listener.onApiGetVehiclesSuccess(body == null ? null : body.getData());
    }

    @Override
    public void onResponseError(Call<ListResponse<Vehicle>> call, Response<ListResponse<Vehicle>> response) {
        listener.onApiGetVehiclesError(call, response);
    }

    public interface Listener {
        void onApiGetVehiclesSuccess(List<Vehicle> vehicles);

        void onApiGetVehiclesError(Call<ListResponse<Vehicle>> call, Response<ListResponse<Vehicle>> response);
    }
}
