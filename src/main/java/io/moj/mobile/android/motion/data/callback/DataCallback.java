package io.moj.mobile.android.motion.data.callback;

import android.content.Context;
import io.moj.mobile.module.utility.android.io.db.Selection;
import android.database.SQLException;
import android.os.AsyncTask;

import io.moj.java.sdk.logging.Log;
import io.moj.java.sdk.model.response.DataResponse;
import io.moj.java.sdk.model.response.ListResponse;
import io.moj.mobile.android.motion.data.DataPersistenceManager;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Stores the body of a successful response, then hands the response to the wrapped callback.
 *
 * The body is turned into what is stored by {@link #onTransform}, then {@link #onBackground} may
 * change it further; both run on a background thread, followed by the write. The wrapped callback
 * gets the response right away, or, when built with deliverAfterWrite, on the main thread once
 * the write is done (so it sees the stored data and any change onBackground made to the body).
 * Failed calls, errors and empty bodies are only handed on. Nothing is stored once the context is
 * gone.
 *
 * @param <T> the type of the response body
 * @param <R> the type that is stored
 */
public abstract class DataCallback<T, R> extends LoggingCallback<T> {

    private static final String TAG = DataCallback.class.getSimpleName();

    private final LoggingCallback<T> wrapped;
    private final boolean deliverAfterWrite;
    private Class<?> deleteClass;
    private Selection deleteSelection;

    public DataCallback(Context context, LoggingCallback<T> wrapped) {
        this(context, wrapped, false);
    }

    public DataCallback(Context context, LoggingCallback<T> wrapped, boolean deliverAfterWrite) {
        this(context, null, wrapped, deliverAfterWrite);
    }

    protected DataCallback(Context context, String screenName, LoggingCallback<T> wrapped, boolean deliverAfterWrite) {
        super(context, screenName, true);
        this.wrapped = wrapped;
        this.deliverAfterWrite = deliverAfterWrite;
    }

    /**
     * The stored rows of the given type are replaced by what this response brings: when the
     * stored data is a list (or a response holding one), every row of that type is deleted before
     * it is written. A single entity already replaces the row with its id.
     */
    public DataCallback<T, R> withDelete(Class<?> clazz) {
        this.deleteClass = clazz;
        return this;
    }

    /**
     * Like {@link #withDelete(Class)}, but only the stored rows of that type matching the
     * selection are deleted first.
     */
    public DataCallback<T, R> withDelete(Selection selection, Class<?> clazz) {
        this.deleteClass = clazz;
        this.deleteSelection = selection;
        return this;
    }

    /** Turns the response body into what is stored. Runs on a background thread. */
    protected abstract R onTransform(T data);

    /**
     * Last step before the write, on a background thread; returns what is stored. Unchanged by
     * default.
     */
    protected R onBackground(R data) {
        return data;
    }

    @Override
    public String getName() {
        return wrapped != null ? wrapped.getName() : null;
    }

    @Override
    public void onCallbackResponse(Call<T> call, Response<T> response) {
        Context context = getCxt();
        T body = response.body();
        if (!response.isSuccessful() || body == null || context == null) {
            deliver(call, response);
            return;
        }

        if (!deliverAfterWrite) {
            deliver(call, response);
        }
        new PersistTask<>(this, new DataPersistenceManager(context), call, response, body).execute();
    }

    @Override
    public void onCallbackFailure(Call<T> call, Throwable t) {
        if (wrapped != null) {
            wrapped.onFailure(call, t);
        }
    }

    private void deliver(Call<T> call, Response<T> response) {
        if (wrapped != null) {
            wrapped.onResponse(call, response);
        }
    }

    private void persist(DataPersistenceManager manager, T body) {
        R data = onBackground(onTransform(body));
        if (data == null) {
            return;
        }
        if (deleteClass != null && isList(data)) {
            if (deleteSelection != null) {
                String[] args = new String[deleteSelection.getArgs().length];
                for (int i = 0; i < args.length; i++) {
                    args[i] = deleteSelection.getArgs()[i];
                }
                manager.delete(deleteClass, deleteSelection.getStatement(), args);
            } else {
                manager.delete(deleteClass, null, null);
            }
        }
        manager.write(data);
    }

    private static boolean isList(Object data) {
        return data instanceof Iterable
                || data instanceof Object[]
                || data instanceof DataResponse
                || data instanceof ListResponse;
    }

    /**
     * Runs the transformation and the write in the background, one response at a time in the
     * order they arrive, then delivers the response when the callback waits for the write.
     */
    private static class PersistTask<T, R> extends AsyncTask<Void, Void, Void> {

        private final DataCallback<T, R> callback;
        private final DataPersistenceManager manager;
        private final Call<T> call;
        private final Response<T> response;
        private final T body;

        PersistTask(DataCallback<T, R> callback, DataPersistenceManager manager, Call<T> call, Response<T> response, T body) {
            this.callback = callback;
            this.manager = manager;
            this.call = call;
            this.response = response;
            this.body = body;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                callback.persist(manager, body);
            } catch (SQLException e) {
                // A failed write leaves the stored data as it was; the response is still
                // delivered.
                Log.e(TAG, "Could not store the response of " + callback.getName(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            if (callback.deliverAfterWrite) {
                callback.deliver(call, response);
            }
        }
    }
}
