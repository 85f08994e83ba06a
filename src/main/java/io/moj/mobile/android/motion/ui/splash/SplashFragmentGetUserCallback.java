package io.moj.mobile.android.motion.ui.splash;

import io.moj.java.sdk.model.User;
import io.moj.mobile.android.motion.data.callback.BaseCallback;
import io.moj.motion.base.analytics.Event;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of the splash screen's user fetch to {@link Listener}. A missing response or
 * body reaches the listener as a null user; any refused call (4xx or 5xx) goes to the error
 * method, with no dialog shown by this callback. A failed call is first handled by
 * {@link BaseCallback} (error dialog for a user-started call) and then reported to the listener.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class SplashFragmentGetUserCallback extends BaseCallback<User> {

    private final Listener listener;

    public SplashFragmentGetUserCallback(BaseFragment fragment, Listener listener, int requestCode,
                                         boolean isUserTriggered, Event timeoutEvent) {
        super(fragment, requestCode, isUserTriggered, timeoutEvent);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<User> call, Response<User> response) {
        listener.onApiGetUserSuccess(response == null ? null : response.body());
    }

    @Override
    public void onResponseError(Call<User> call, Response<User> response) {
        listener.onApiGetUserError(call, response);
    }

    @Override
    public void onCallbackFailure(Call<User> call, Throwable t) {
        super.onCallbackFailure(call, t);
        listener.onApiGetUserFailure(call, t);
    }

    public interface Listener {
        void onApiGetUserSuccess(User user);

        void onApiGetUserError(Call<User> call, Response<User> response);

        void onApiGetUserFailure(Call<User> call, Throwable t);
    }
}
