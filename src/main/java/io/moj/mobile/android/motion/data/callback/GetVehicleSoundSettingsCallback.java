package io.moj.mobile.android.motion.data.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.moj.mobile.android.motion.data.model.VehicleSound;
import io.moj.motion.base.core.BaseFragment;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Reads the stored notification sounds of every vehicle ("Motion.Sound.Vehicles", a JSON map from
 * vehicle id to sounds) and passes them to a fragment that also implements {@link Listener}. A
 * missing or unreadable value reaches the listener as null.
 *
 * Written in Java so that implementers may declare the listener parameters nullable or not.
 */
public class GetVehicleSoundSettingsCallback<T extends BaseFragment & GetVehicleSoundSettingsCallback.Listener> extends BaseCallback<String> {

    private static final Type MAP_TYPE = new TypeToken<HashMap<String, VehicleSound>>() {
    }.getType();

    private final T listener;

    public GetVehicleSoundSettingsCallback(T listener, int requestCode, boolean isUserTriggered) {
        super(listener, requestCode, isUserTriggered);
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(Call<String> call, Response<String> response) {
        String value = response == null ? null : response.body();
        Map<String, VehicleSound> vehicleSounds = null;
        if (value != null) {
            try {
                vehicleSounds = new Gson().fromJson(value, MAP_TYPE);
            } catch (JsonParseException e) {
                vehicleSounds = null;
            }
        }
        listener.onApiGetVehicleSoundSettingsSuccess(vehicleSounds);
    }

    @Override
    public void onResponseError(Call<String> call, Response<String> response) {
        listener.onApiGetVehicleSoundSettingsError(call, response);
    }

    public interface Listener {
        void onApiGetVehicleSoundSettingsSuccess(Map<String, VehicleSound> vehicleSounds);

        void onApiGetVehicleSoundSettingsError(Call<String> call, Response<String> response);
    }
}
