package io.moj.mobile.android.motion.data.callback;

import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of deleting an entity on the server (a vehicle, a document, ...) to a
 * fragment that also implements {@link Listener}, with the request code of the call.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class DeleteEntityCallback<T extends BaseFragment & DeleteEntityCallback.Listener> extends BaseCallback<Void> {

    private final T listener;
    private final int requestCode;

    public DeleteEntityCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public void onResponseSuccess(Call<Void> call, Response<Void> response) {
        listener.onApiDeleteSuccess(requestCode, response);
    }

    @Override
    public void onResponseError(Call<Void> call, Response<Void> response) {
        listener.onApiDeleteError(requestCode, response);
    }

    public interface Listener {
        void onApiDeleteSuccess(int requestCode, Response<Void> response);

        void onApiDeleteError(int requestCode, Response<Void> response);
    }
}
