package io.moj.mobile.android.motion.data.callback;

import io.moj.java.sdk.model.Mojio;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of a call answering one Mojio to a fragment that also implements
 * {@link Listener}. A missing response or body reaches the listener as null; any refused call
 * (4xx or 5xx) goes to the error method, with no dialog shown by this callback.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GetMojioCallback<T extends BaseFragment & GetMojioCallback.Listener> extends BaseCallback<Mojio> {

    private final T listener;

    public GetMojioCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<Mojio> call, Response<Mojio> response) {
        listener.onApiGetMojioSuccess(response == null ? null : response.body());
    }

    @Override
    public void onResponseError(Call<Mojio> call, Response<Mojio> response) {
        listener.onApiGetMojioError(call, response);
    }

    public interface Listener {
        void onApiGetMojioSuccess(Mojio mojio);

        void onApiGetMojioError(Call<Mojio> call, Response<Mojio> response);
    }
}
