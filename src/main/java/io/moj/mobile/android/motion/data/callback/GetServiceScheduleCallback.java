package io.moj.mobile.android.motion.data.callback;

import io.moj.motion.base.core.BaseFragment;
import io.moj.motion.base.core.model.ServiceSchedule;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the service schedule of a vehicle to a fragment that also implements {@link Listener}. A
 * missing body reaches the listener as null. The schedule is fetched in the background, so a
 * failure shows no dialog.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GetServiceScheduleCallback<T extends BaseFragment & GetServiceScheduleCallback.Listener> extends BaseCallback<ServiceSchedule> {

    private final T listener;

    public GetServiceScheduleCallback(T listener, int requestCode) {
        super(listener, requestCode, false);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<ServiceSchedule> call, Response<ServiceSchedule> response) {
        listener.onApiGetServiceScheduleSuccess(response == null ? null : response.body());
    }

    @Override
    public void onResponseError(Call<ServiceSchedule> call, Response<ServiceSchedule> response) {
        listener.onApiGetServiceScheduleError(call, response);
    }

    public interface Listener {
        void onApiGetServiceScheduleSuccess(ServiceSchedule serviceSchedule);

        void onApiGetServiceScheduleError(Call<ServiceSchedule> call, Response<ServiceSchedule> response);
    }
}
