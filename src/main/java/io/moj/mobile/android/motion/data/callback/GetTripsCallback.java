package io.moj.mobile.android.motion.data.callback;

import java.util.List;

import io.moj.java.sdk.model.Trip;
import io.moj.java.sdk.model.response.ListResponse;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of fetching a list of Trip objects to a fragment that also implements
 * {@link Listener}. A missing response or body reaches the listener as a null list; any refused
 * call (4xx or 5xx) goes to the error method, with no dialog shown by this callback.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GetTripsCallback<T extends BaseFragment & GetTripsCallback.Listener> extends BaseCallback<ListResponse<Trip>> {

    private final T listener;

    public GetTripsCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<ListResponse<Trip>> call, Response<ListResponse<Trip>> response) {
        ListResponse<Trip> body = response == null ? null : response.body();
        listener.onApiGetTripsSuccess(body == null ? null : body.getData());
    }

    @Override
    public void onResponseError(Call<ListResponse<Trip>> call, Response<ListResponse<Trip>> response) {
        listener.onApiGetTripsError(call, response);
    }

    public interface Listener {
        void onApiGetTripsSuccess(List<Trip> trips);

        void onApiGetTripsError(Call<ListResponse<Trip>> call, Response<ListResponse<Trip>> response);
    }
}
