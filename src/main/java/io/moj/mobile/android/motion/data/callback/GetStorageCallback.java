package io.moj.mobile.android.motion.data.callback;

import java.util.List;

import io.moj.java.sdk.model.response.DataResponse;
import io.moj.java.sdk.model.values.StorageEntry;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the outcome of fetching storage entries to a fragment that also implements
 * {@link Listener}. A missing response or body reaches the listener as a null list; any refused
 * call (4xx or 5xx) goes to the error method, with no dialog shown by this callback.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GetStorageCallback<T extends BaseFragment & GetStorageCallback.Listener> extends BaseCallback<DataResponse<StorageEntry>> {

    private final T listener;

    public GetStorageCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<DataResponse<StorageEntry>> call, Response<DataResponse<StorageEntry>> response) {
        DataResponse<StorageEntry> body = response == null ? null : response.body();
        listener.onApiGetStorageSuccess(body == null ? null : body.getData());
    }

    @Override
    public void onResponseError(Call<DataResponse<StorageEntry>> call, Response<DataResponse<StorageEntry>> response) {
        listener.onApiGetStorageError(call, response);
    }

    public interface Listener {
        void onApiGetStorageSuccess(List<StorageEntry> storageEntries);

        void onApiGetStorageError(Call<DataResponse<StorageEntry>> call, Response<DataResponse<StorageEntry>> response);
    }
}
