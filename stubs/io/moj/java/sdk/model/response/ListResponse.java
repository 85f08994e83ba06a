// Stand-in for the SDK's ListResponse (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/** A page of a listed resource; "Data" holds its items. */
public class ListResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Data")
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ListResponse<?> that = (ListResponse<?>) o;
        return Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(data);
    }
}
