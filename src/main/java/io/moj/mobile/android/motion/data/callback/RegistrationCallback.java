package io.moj.mobile.android.motion.data.callback;

import io.moj.java.sdk.model.response.RegistrationResponse;
import io.moj.motion.base.analytics.Event;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of an account call of the identity server (sign-up, password reset) to a
 * fragment that also implements {@link Listener}; a time-out is tracked as the given event.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class RegistrationCallback<T extends BaseFragment & RegistrationCallback.Listener> extends BaseCallback<RegistrationResponse> {

    private final T listener;

    public RegistrationCallback(T listener, int requestCode, boolean isUserTriggered, Event timeoutEvent) {
        super(listener, requestCode, isUserTriggered, timeoutEvent);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
        listener.onApiRegistrationSuccess();
    }

    @Override
    public void onResponseError(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
        listener.onApiRegistrationError(call, response);
    }

    public interface Listener {
        void onApiRegistrationSuccess();

        void onApiRegistrationError(Call<RegistrationResponse> call, Response<RegistrationResponse> response);
    }
}
