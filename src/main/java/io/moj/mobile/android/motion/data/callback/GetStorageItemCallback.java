package io.moj.mobile.android.motion.data.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Reads a value of the user's storage (a JSON string written by the app) as an item of the given
 * class and passes it to a fragment that also implements {@link Listener}. A missing or unreadable
 * value reaches the listener as null.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 *
 * @param <I> the type of the stored item
 */
public class GetStorageItemCallback<I, T extends BaseFragment & GetStorageItemCallback.Listener<I>> extends BaseCallback<String> {

    private final T listener;
    private final Class<I> itemClass;

    public GetStorageItemCallback(T listener, Class<I> itemClass, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
        this.itemClass = itemClass;
    }

    @Override
    public void onResponseSuccess(Call<String> call, Response<String> response) {
        String value = response == null ? null : response.body();
        I item = null;
        if (value != null) {
            try {
                item = new Gson().fromJson(value, itemClass);
            } catch (JsonParseException e) {
                item = null;
            }
        }
        listener.onApiGetStorageItemSuccess(item);
    }

    @Override
    public void onResponseError(Call<String> call, Response<String> response) {
        listener.onApiGetStorageItemError(call, response);
    }

    public interface Listener<I> {
        void onApiGetStorageItemSuccess(I item);

        void onApiGetStorageItemError(Call<String> call, Response<String> response);
    }
}
