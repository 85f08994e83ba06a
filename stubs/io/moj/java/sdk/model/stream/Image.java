// Stand-in for the SDK's Image model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.stream;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** An icon; its name is one of IconType's keys. */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Image that = (Image) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
