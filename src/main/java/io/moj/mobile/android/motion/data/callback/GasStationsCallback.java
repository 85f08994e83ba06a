package io.moj.mobile.android.motion.data.callback;

import java.util.ArrayList;
import java.util.List;

import io.moj.motion.base.core.BaseFragment;
import io.moj.motion.base.core.model.opis.GasStation;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes the gas stations found around a place to a fragment that also implements
 * {@link Listener}. The service answers with groups of stations; the listener gets them as one
 * list, in order (empty when there is no body). The call is not one the user started, so a failure
 * shows no dialog; a refused call goes to the error method.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GasStationsCallback<T extends BaseFragment & GasStationsCallback.Listener> extends BaseCallback<List<List<GasStation>>> {

    private final T listener;

    public GasStationsCallback(T listener, int requestCode) {
        super(listener, requestCode, false);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<List<List<GasStation>>> call, Response<List<List<GasStation>>> response) {
        List<List<GasStation>> body = response == null ? null : response.body();
        List<GasStation> gasStations = new ArrayList<>();
        if (body != null) {
            for (List<GasStation> group : body) {
                if (group == null) {
                    continue;
                }
                for (GasStation gasStation : group) {
                    if (gasStation != null) {
                        gasStations.add(gasStation);
                    }
                }
            }
        }
        listener.onGasStationsSuccess(gasStations);
    }

    @Override
    public void onResponseError(Call<List<List<GasStation>>> call, Response<List<List<GasStation>>> response) {
        listener.onGasStationsError(call, response);
    }

    public interface Listener {
        void onGasStationsSuccess(List<GasStation> gasStations);

        void onGasStationsError(Call<List<List<GasStation>>> call, Response<List<List<GasStation>>> response);
    }
}
