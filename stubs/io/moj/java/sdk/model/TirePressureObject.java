// Stand-in for the SDK's TirePressureObject model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** Tire pressure statuses of a timeline event, one per tire (left/right, front/rear/rear outer), each the name of a TirePressureStatus.Status. */
public class TirePressureObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("LftpSt")
    private String lftpSt;
    @SerializedName("LrtpSt")
    private String lrtpSt;
    @SerializedName("LrotpSt")
    private String lrotpSt;
    @SerializedName("RftpSt")
    private String rftpSt;
    @SerializedName("RrtpSt")
    private String rrtpSt;
    @SerializedName("RrotpSt")
    private String rrotpSt;

    public String getLftpSt() {
        return lftpSt;
    }

    public void setLftpSt(String lftpSt) {
        this.lftpSt = lftpSt;
    }

    public String getLrtpSt() {
        return lrtpSt;
    }

    public void setLrtpSt(String lrtpSt) {
        this.lrtpSt = lrtpSt;
    }

    public String getLrotpSt() {
        return lrotpSt;
    }

    public void setLrotpSt(String lrotpSt) {
        this.lrotpSt = lrotpSt;
    }

    public String getRftpSt() {
        return rftpSt;
    }

    public void setRftpSt(String rftpSt) {
        this.rftpSt = rftpSt;
    }

    public String getRrtpSt() {
        return rrtpSt;
    }

    public void setRrtpSt(String rrtpSt) {
        this.rrtpSt = rrtpSt;
    }

    public String getRrotpSt() {
        return rrotpSt;
    }

    public void setRrotpSt(String rrotpSt) {
        this.rrotpSt = rrotpSt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TirePressureObject that = (TirePressureObject) o;
        return Objects.equals(lftpSt, that.lftpSt)
                && Objects.equals(lrtpSt, that.lrtpSt)
                && Objects.equals(lrotpSt, that.lrotpSt)
                && Objects.equals(rftpSt, that.rftpSt)
                && Objects.equals(rrtpSt, that.rrtpSt)
                && Objects.equals(rrotpSt, that.rrotpSt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lftpSt, lrtpSt, lrotpSt, rftpSt, rrtpSt, rrotpSt);
    }
}
