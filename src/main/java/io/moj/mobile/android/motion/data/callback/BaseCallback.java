package io.moj.mobile.android.motion.data.callback;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import io.moj.motion.base.analytics.Event;
import io.moj.motion.base.core.BaseFragment;
import io.moj.motion.base.core.ErrorDialogHelper;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Callback of an API call made by a fragment. A successful answer goes to
 * {@link #onResponseSuccess}, a 5xx answer to {@link #onResponseServerError} and any other
 * refusal to {@link #onResponseError}. A call that failed is reported in the fragment's error
 * dialog (time-out or network error) when the user started it, with the request code, so that
 * Retry repeats it; a time-out is also tracked as the given event. The fragment is held weakly:
 * once it is gone or detached, failures are dropped.
 *
 * Written in Java so that subclasses may declare the response of onResponseSuccess nullable or not.
 */
public abstract class BaseCallback<T> extends LoggingCallback<T> {

    private static final int HTTP_SERVER_ERROR = 500;

    private final WeakReference<BaseFragment> fragmentRef;
    private final int requestCode;
    private final boolean isUserTriggered;
    private final Event timeoutEvent;

    public BaseCallback(BaseFragment fragment, int requestCode, boolean isUserTriggered) {
        this(fragment, requestCode, isUserTriggered, Event.TIMEOUT);
    }

    public BaseCallback(BaseFragment fragment, int requestCode, boolean isUserTriggered, Event timeoutEvent) {
        super(fragment.getContext(), fragment.getClass().getSimpleName(), true);
        this.fragmentRef = new WeakReference<>(fragment);
        this.requestCode = requestCode;
        this.isUserTriggered = isUserTriggered;
        this.timeoutEvent = timeoutEvent;
    }

    @Override
    public void onCallbackResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onResponseSuccess(call, response);
        } else if (response.code() >= HTTP_SERVER_ERROR) {
            onResponseServerError(call, response);
        } else {
            onResponseError(call, response);
        }
    }

    @Override
    public void onCallbackFailure(Call<T> call, Throwable t) {
        BaseFragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        boolean timedOut = t instanceof SocketTimeoutException;
        if (timedOut && timeoutEvent != null && fragment.getContext() != null) {
            timeoutEvent.track(fragment.getContext(), null);
        }
        ErrorDialogHelper dialogHelper = fragment.getDialogHelper();
        if (isUserTriggered && dialogHelper != null) {
            if (timedOut) {
                dialogHelper.showTimedOutError(true, requestCode);
            } else {
                dialogHelper.showNetworkError(true, requestCode);
            }
        }
    }

    /** The call succeeded (2xx). */
    public void onResponseSuccess(Call<T> call, @Nullable Response<T> response) {
    }

    /** The server refused the call (not 2xx); by default a user-started call offers a retry. */
    public void onResponseError(Call<T> call, Response<T> response) {
        BaseFragment fragment = fragmentRef.get();
        if (isUserTriggered && fragment != null && fragment.isAdded() && fragment.getDialogHelper() != null) {
            fragment.getDialogHelper().showRetryError(true, requestCode);
        }
    }

    /** The server failed (5xx); handled as any other refusal unless overridden. */
    public void onResponseServerError(Call<T> call, Response<T> response) {
        onResponseError(call, response);
    }
}
