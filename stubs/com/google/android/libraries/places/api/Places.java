// Stand-in for Google Places' Places (not served in a fitting form by the registry): only the members this app calls.
// Google's Places server can't be reached here: the client answers searches from the platform
// Geocoder (when present) and looks up only places it has itself returned.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entry point: initialize with the app context and key, then createClient. */
public final class Places {
    private static Context appContext;
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The key is stored, but no request uses it, whereas the real client sends it to Google's
        // servers.
        apiKey = key;
    }

    /** Throws IllegalStateException when initialize has not been called. */
    public static synchronized PlacesClient createClient(Context context) {
        if (appContext == null) {
            throw new IllegalStateException("Places.initialize must be called first");
        }
        Context c = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Each call makes a new client with its own remembered places, so an id returned by one
        // client is unknown to another, unlike real place ids.
        return new GeocoderPlacesClient(c);
    }

    /** Answers searches from Geocoder and lookups from the places it has returned. */
    private static final class GeocoderPlacesClient implements PlacesClient {
        private static final int MAX_RESULTS = 5;

        private final Context context;
        /** The places this client has returned, by id, so fetchPlace can find them. */
        private final Map<String, Place> knownPlaces = new ConcurrentHashMap<>();

        GeocoderPlacesClient(Context context) {
            this.context = context;
        }

        /** On API 33+ the Geocoder answers through a listener; older ones answer at once. */
        @Override
        @SuppressWarnings("deprecation")
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery();
            if (query == null || query.trim().isEmpty() || !Geocoder.isPresent()) {
                return Tasks.forResult(new FindAutocompletePredictionsResponse(new ArrayList<>()));
            }
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
                    geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            source.trySetResult(toResponse(request, addresses));
                        }

                        @Override
                        public void onError(String errorMessage) {
                            source.trySetException(new IOException(errorMessage));
                        }
                    });
                    return source.getTask();
                }
                return Tasks.forResult(toResponse(request, geocoder.getFromLocationName(query, MAX_RESULTS)));
            } catch (IOException | IllegalArgumentException e) {
                return Tasks.forException(e);
            }
        }

        /** Turns Geocoder addresses into predictions and remembers them as places. */
        private FindAutocompletePredictionsResponse toResponse(FindAutocompletePredictionsRequest request, List<Address> found) {
            List<Address> addresses = found != null ? new ArrayList<>(found) : new ArrayList<>();
            // The bias favours nearer results: sort by distance to the centre of the bounds.
            if (request.getLocationBias() instanceof RectangularBounds) {
                RectangularBounds b = (RectangularBounds) request.getLocationBias();
                double lat = (b.getSouthwest().latitude + b.getNortheast().latitude) / 2;
                double lng = (b.getSouthwest().longitude + b.getNortheast().longitude) / 2;
                addresses.sort(Comparator.comparingDouble(a -> a.hasLatitude() && a.hasLongitude()
                        ? Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng) : Double.MAX_VALUE));
            }
            String country = request.getCountry();
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Address a : addresses) {
                if (!a.hasLatitude() || !a.hasLongitude()) {
                    continue;
                }
                if (country != null && a.getCountryCode() != null && !country.equalsIgnoreCase(a.getCountryCode())) {
                    continue;
                }
                String text = addressText(a);
                LatLng latLng = new LatLng(a.getLatitude(), a.getLongitude());
                // Ids are built from coordinates rounded to six decimals, so two addresses at the
                // same rounded point share one id, and the later one replaces the earlier.
                String id = String.format(Locale.US, "geocoder:%.6f,%.6f", latLng.latitude, latLng.longitude);
                String name = a.getFeatureName() != null ? a.getFeatureName() : text;
                knownPlaces.put(id, new Place(id, name, latLng, text));
                predictions.add(new AutocompletePrediction(id, text, request.getQuery()));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        }

        /** Fails with an ApiException for an id this client never returned. */
        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            // Unlike the real client, which looks up any valid place id, this one finds only ids
            // it has itself produced.
            Place known = request.getPlaceId() != null ? knownPlaces.get(request.getPlaceId()) : null;
            if (known == null) {
                return Tasks.forException(new ApiException(
                        new Status(CommonStatusCodes.ERROR, "Unknown place id: " + request.getPlaceId())));
            }
            List<Place.Field> fields = request.getPlaceFields();
            return Tasks.forResult(new FetchPlaceResponse(new Place(
                    fields.contains(Place.Field.ID) ? known.getId() : null,
                    fields.contains(Place.Field.NAME) ? known.getName() : null,
                    fields.contains(Place.Field.LAT_LNG) ? known.getLatLng() : null,
                    fields.contains(Place.Field.ADDRESS) ? known.getAddress() : null)));
        }

        private static String addressText(Address a) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                if (a.getAddressLine(i) != null) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(a.getAddressLine(i));
                }
            }
            if (sb.length() == 0 && a.getFeatureName() != null) {
                sb.append(a.getFeatureName());
            }
            return sb.toString();
        }
    }
}
