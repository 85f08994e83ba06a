package io.moj.mobile.android.motion.data.callback;

import io.moj.java.sdk.model.values.PhoneNumber;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of adding or updating the user's phone number (the server then sends a PIN
 * to it by SMS) to a fragment that also implements {@link Listener}. A missing body reaches the
 * listener as null.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class AddUpdatePhoneSendPinCallback<T extends BaseFragment & AddUpdatePhoneSendPinCallback.Listener> extends BaseCallback<PhoneNumber> {

    private final T listener;

    public AddUpdatePhoneSendPinCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<PhoneNumber> call, Response<PhoneNumber> response) {
        listener.onApiAddUpdatePhoneSendPinSuccess(response == null ? null : response.body());
    }

    @Override
    public void onResponseError(Call<PhoneNumber> call, Response<PhoneNumber> response) {
        listener.onApiAddUpdatePhoneSendPinError(call, response);
    }

    public interface Listener {
        void onApiAddUpdatePhoneSendPinSuccess(PhoneNumber phoneNumber);

        void onApiAddUpdatePhoneSendPinError(Call<PhoneNumber> call, Response<PhoneNumber> response);
    }
}
