package io.moj.mobile.android.motion.data.callback;

import io.moj.motion.base.core.BaseFragment;
import io.moj.motion.base.core.model.values.Image;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of uploading an image to a fragment that also implements {@link Listener}.
 * A missing body reaches the listener as null.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class SaveImageCallback<T extends BaseFragment & SaveImageCallback.Listener> extends BaseCallback<Image> {

    private final T listener;

    public SaveImageCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<Image> call, Response<Image> response) {
        listener.onApiSaveImageSuccess(response == null ? null : response.body());
    }

    @Override
    public void onResponseError(Call<Image> call, Response<Image> response) {
        listener.onApiSaveImageError(call, response);
    }

    public interface Listener {
        void onApiSaveImageSuccess(Image image);

        void onApiSaveImageError(Call<Image> call, Response<Image> response);
    }
}
