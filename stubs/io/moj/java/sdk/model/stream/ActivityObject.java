// Stand-in for the SDK's ActivityObject model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.stream;

import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/** An activity (a notification): who did what to which object. */
public class ActivityObject extends BaseActivityObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("Actor")
    private BaseActivityObject actor;
    @SerializedName("Object")
    private BaseActivityObject object;
    @SerializedName("Target")
    private BaseActivityObject target;
    @SerializedName("Origin")
    private BaseActivityObject origin;
    @SerializedName("Result")
    private BaseActivityObject result;
    /** Epoch milliseconds. */
    @SerializedName("Published")
    private Long published;
    /** Epoch milliseconds. */
    @SerializedName("StartTime")
    private Long startTime;
    /** Epoch milliseconds. */
    @SerializedName("EndTime")
    private Long endTime;
    @SerializedName("Icon")
    private Image icon;

    public BaseActivityObject getActor() {
        return actor;
    }

    public void setActor(BaseActivityObject actor) {
        this.actor = actor;
    }

    public BaseActivityObject getObject() {
        return object;
    }

    public void setObject(BaseActivityObject object) {
        this.object = object;
    }

    public BaseActivityObject getTarget() {
        return target;
    }

    public void setTarget(BaseActivityObject target) {
        this.target = target;
    }

    public BaseActivityObject getOrigin() {
        return origin;
    }

    public void setOrigin(BaseActivityObject origin) {
        this.origin = origin;
    }

    public BaseActivityObject getResult() {
        return result;
    }

    public void setResult(BaseActivityObject result) {
        this.result = result;
    }

    public Long getPublished() {
        return published;
    }

    public void setPublished(Long published) {
        this.published = published;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ActivityObject that = (ActivityObject) o;
        return Objects.equals(actor, that.actor)
                && Objects.equals(object, that.object)
                && Objects.equals(target, that.target)
                && Objects.equals(origin, that.origin)
                && Objects.equals(result, that.result)
                && Objects.equals(published, that.published)
                && Objects.equals(startTime, that.startTime)
                && Objects.equals(endTime, that.endTime)
                && Objects.equals(icon, that.icon) && super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), actor, object, target, origin, result, published, startTime, endTime, icon);
    }
}
