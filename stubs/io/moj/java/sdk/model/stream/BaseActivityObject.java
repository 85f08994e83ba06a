// Stand-in for the SDK's BaseActivityObject model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.stream;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/** An object of an activity stream (a vehicle, a trip, a user...); maps are keyed by language code. */
public class BaseActivityObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private String id;
    @SerializedName("Type")
    private String type;
    @SerializedName("Name")
    private String name;
    @SerializedName("NameMap")
    private Map<String, String> nameMap;
    @SerializedName("SummaryMap")
    private Map<String, String> summaryMap;
    @SerializedName("Location")
    private Place location;
    @SerializedName("AttributedTo")
    private BaseActivityObject attributedTo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getNameMap() {
        return nameMap;
    }

    public void setNameMap(Map<String, String> nameMap) {
        this.nameMap = nameMap;
    }

    public Map<String, String> getSummaryMap() {
        return summaryMap;
    }

    public void setSummaryMap(Map<String, String> summaryMap) {
        this.summaryMap = summaryMap;
    }

    public Place getLocation() {
        return location;
    }

    public void setLocation(Place location) {
        this.location = location;
    }

    public BaseActivityObject getAttributedTo() {
        return attributedTo;
    }

    public void setAttributedTo(BaseActivityObject attributedTo) {
        this.attributedTo = attributedTo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseActivityObject that = (BaseActivityObject) o;
        return Objects.equals(id, that.id)
                && Objects.equals(type, that.type)
                && Objects.equals(name, that.name)
                && Objects.equals(nameMap, that.nameMap)
                && Objects.equals(summaryMap, that.summaryMap)
                && Objects.equals(location, that.location)
                && Objects.equals(attributedTo, that.attributedTo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, name, nameMap, summaryMap, location, attributedTo);
    }
}
