package io.moj.mobile.android.motion.data.callback;

import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of sending the emergency (SOS) message to a fragment that also implements
 * {@link Listener}, with the request code of the call. A call that failed without an answer is
 * reported to the listener as an error with no response, after the base handling.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class SendSosCallback<T extends BaseFragment & SendSosCallback.Listener> extends BaseCallback<Void> {

    private final T listener;
    private final int requestCode;

    public SendSosCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public void onResponseSuccess(Call<Void> call, Response<Void> response) {
        listener.onApiSendSosSuccess(requestCode, response);
    }

    @Override
    public void onResponseError(Call<Void> call, Response<Void> response) {
        listener.onApiSendSosError(requestCode, response);
    }

    @Override
    public void onCallbackFailure(Call<Void> call, Throwable t) {
        super.onCallbackFailure(call, t);
        listener.onApiSendSosError(requestCode, null);
    }

    public interface Listener {
        void onApiSendSosSuccess(int requestCode, Response<Void> response);

        void onApiSendSosError(int requestCode, Response<Void> response);
    }
}
