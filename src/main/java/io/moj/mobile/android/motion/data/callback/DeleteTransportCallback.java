package io.moj.mobile.android.motion.data.callback;

import io.moj.java.sdk.model.response.MessageResponse;
import io.moj.motion.base.analytics.Event;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Reports to {@link Listener} that a push transport was deleted, telling which stored instance id
 * (FCM or the older GCM one) it was made from. A refused call or a failure is handled by
 * {@link BaseCallback} (retry or error dialog for a user-started call); the listener hears only of
 * success.
 */
public class DeleteTransportCallback extends BaseCallback<MessageResponse> {

    private final Listener listener;
    private final boolean instanceTypeFCM;

    public DeleteTransportCallback(BaseFragment fragment, Listener listener, int requestCode,
                                   boolean isUserTriggered, boolean instanceTypeFCM, Event timeoutEvent) {
        super(fragment, requestCode, isUserTriggered, timeoutEvent);
        this.listener = listener;
        this.instanceTypeFCM = instanceTypeFCM;
    }

    @Override
    public void onResponseSuccess(Call<MessageResponse> call, Response<MessageResponse> response) {
        listener.onRemoved(instanceTypeFCM);
    }

    public interface Listener {
        /** @param instanceTypeFCM true when the deleted transport was made from the FCM id, false for the GCM id */
        void onRemoved(boolean instanceTypeFCM);
    }
}
