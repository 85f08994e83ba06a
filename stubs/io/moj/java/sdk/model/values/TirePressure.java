// Stand-in for the SDK's TirePressure model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

public class TirePressure implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("TirePressureWarning")
    private Boolean tirePressureWarning;
    @SerializedName("LeftFrontTirePressureStatus")
    private TirePressureStatus leftFrontTirePressureStatus;
    @SerializedName("LeftRearTirePressureStatus")
    private TirePressureStatus leftRearTirePressureStatus;
    @SerializedName("LeftRearOuterTirePressureStatus")
    private TirePressureStatus leftRearOuterTirePressureStatus;
    @SerializedName("RightFrontTirePressureStatus")
    private TirePressureStatus rightFrontTirePressureStatus;
    @SerializedName("RightRearTirePressureStatus")
    private TirePressureStatus rightRearTirePressureStatus;
    @SerializedName("RightRearOuterTirePressureStatus")
    private TirePressureStatus rightRearOuterTirePressureStatus;
    @SerializedName("Timestamp")
    private String timestamp;

    public Boolean getTirePressureWarning() {
        return tirePressureWarning;
    }

    public void setTirePressureWarning(Boolean tirePressureWarning) {
        this.tirePressureWarning = tirePressureWarning;
    }

    public TirePressureStatus getLeftFrontTirePressureStatus() {
        return leftFrontTirePressureStatus;
    }

    public void setLeftFrontTirePressureStatus(TirePressureStatus leftFrontTirePressureStatus) {
        this.leftFrontTirePressureStatus = leftFrontTirePressureStatus;
    }

    public TirePressureStatus getLeftRearTirePressureStatus() {
        return leftRearTirePressureStatus;
    }

    public void setLeftRearTirePressureStatus(TirePressureStatus leftRearTirePressureStatus) {
        this.leftRearTirePressureStatus = leftRearTirePressureStatus;
    }

    public TirePressureStatus getLeftRearOuterTirePressureStatus() {
        return leftRearOuterTirePressureStatus;
    }

    public void setLeftRearOuterTirePressureStatus(TirePressureStatus leftRearOuterTirePressureStatus) {
        this.leftRearOuterTirePressureStatus = leftRearOuterTirePressureStatus;
    }

    public TirePressureStatus getRightFrontTirePressureStatus() {
        return rightFrontTirePressureStatus;
    }

    public void setRightFrontTirePressureStatus(TirePressureStatus rightFrontTirePressureStatus) {
        this.rightFrontTirePressureStatus = rightFrontTirePressureStatus;
    }

    public TirePressureStatus getRightRearTirePressureStatus() {
        return rightRearTirePressureStatus;
    }

    public void setRightRearTirePressureStatus(TirePressureStatus rightRearTirePressureStatus) {
        this.rightRearTirePressureStatus = rightRearTirePressureStatus;
    }

    public TirePressureStatus getRightRearOuterTirePressureStatus() {
        return rightRearOuterTirePressureStatus;
    }

    public void setRightRearOuterTirePressureStatus(TirePressureStatus rightRearOuterTirePressureStatus) {
        this.rightRearOuterTirePressureStatus = rightRearOuterTirePressureStatus;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TirePressure that = (TirePressure) o;
        return Objects.equals(tirePressureWarning, that.tirePressureWarning)
                && Objects.equals(leftFrontTirePressureStatus, that.leftFrontTirePressureStatus)
                && Objects.equals(leftRearTirePressureStatus, that.leftRearTirePressureStatus)
                && Objects.equals(leftRearOuterTirePressureStatus, that.leftRearOuterTirePressureStatus)
                && Objects.equals(rightFrontTirePressureStatus, that.rightFrontTirePressureStatus)
                && Objects.equals(rightRearTirePressureStatus, that.rightRearTirePressureStatus)
                && Objects.equals(rightRearOuterTirePressureStatus, that.rightRearOuterTirePressureStatus)
                && Objects.equals(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tirePressureWarning, leftFrontTirePressureStatus, leftRearTirePressureStatus,
                leftRearOuterTirePressureStatus, rightFrontTirePressureStatus,
                rightRearTirePressureStatus, rightRearOuterTirePressureStatus, timestamp);
    }
}
