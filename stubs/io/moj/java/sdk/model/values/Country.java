// Stand-in for the SDK's Country model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** A country and its phone calling code. */
public class Country implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Name")
    private String name;
    @SerializedName("Code")
    private Integer code;
    @SerializedName("IsoCode")
    private String isoCode;

    public Country() {
    }

    public Country(String name, Integer code, String isoCode) {
        this.name = name;
        this.code = code;
        this.isoCode = isoCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    @Override
    public String toString() {
        return "Country{name=" + name + ", code=" + code + ", isoCode=" + isoCode + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Country that = (Country) o;
        return Objects.equals(name, that.name)
                && Objects.equals(code, that.code)
                && Objects.equals(isoCode, that.isoCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, code, isoCode);
    }
}
