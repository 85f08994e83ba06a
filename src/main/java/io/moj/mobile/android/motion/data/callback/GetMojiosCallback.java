package io.moj.mobile.android.motion.data.callback;

import java.util.List;

import io.moj.java.sdk.model.Mojio;
import io.moj.java.sdk.model.response.ListResponse;
import io.moj.motion.base.analytics.Event;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of fetching a list of Mojio objects to a fragment that also implements
 * {@link Listener}. A missing response or body reaches the listener as a null list; any refused
 * call (4xx or 5xx) goes to the error method, with no dialog shown by this callback.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GetMojiosCallback<T extends BaseFragment & GetMojiosCallback.Listener> extends BaseCallback<ListResponse<Mojio>> {

    private final T listener;

    public GetMojiosCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    public GetMojiosCallback(T listener, int requestCode, boolean isUserTriggered, Event timeoutEvent) {
        super(listener, requestCode, isUserTriggered, timeoutEvent);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<ListResponse<Mojio>> call, Response<ListResponse<Mojio>> response) {
        ListResponse<Mojio> body = response == null ? null : response.body();
        listener.onApiGetMojiosSuccess(body == null ? null : body.getData());
    }

    @Override
    public void onResponseError(Call<ListResponse<Mojio>> call, Response<ListResponse<Mojio>> response) {
        listener.onApiGetMojiosError(call, response);
    }

    public interface Listener {
        void onApiGetMojiosSuccess(List<Mojio> mojios);

        void onApiGetMojiosError(Call<ListResponse<Mojio>> call, Response<ListResponse<Mojio>> response);
    }
}
