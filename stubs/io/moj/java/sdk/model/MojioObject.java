// Stand-in for the SDK's base of its resource models (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** Fields shared by the server resources (vehicles, devices, trips, users). */
public class MojioObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private String id;
    /** Epoch milliseconds. */
    @SerializedName("CreatedOn")
    private Long createdOn;
    @SerializedName("Deleted")
    private Boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Long createdOn) {
        this.createdOn = createdOn;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MojioObject that = (MojioObject) o;
        return Objects.equals(id, that.id)
                && Objects.equals(createdOn, that.createdOn)
                && Objects.equals(deleted, that.deleted);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, createdOn, deleted);
    }
}
