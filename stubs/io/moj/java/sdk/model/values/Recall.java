// Stand-in for the SDK's Recall model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** A manufacturer recall. */
public class Recall implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("RecalledComponentId")
    private String recalledComponentId;
    @SerializedName("DefectSummary")
    private String defectSummary;
    @SerializedName("CorrectiveAction")
    private String correctiveAction;
    /** When the manufacturer announced the recall, as an ISO date ("2019-05-21T00:00:00Z"). */
    @SerializedName("NotificationDate")
    private String notificationDate;

    public String getRecalledComponentId() {
        return recalledComponentId;
    }

    public void setRecalledComponentId(String recalledComponentId) {
        this.recalledComponentId = recalledComponentId;
    }

    public String getDefectSummary() {
        return defectSummary;
    }

    public void setDefectSummary(String defectSummary) {
        this.defectSummary = defectSummary;
    }

    public String getCorrectiveAction() {
        return correctiveAction;
    }

    public void setCorrectiveAction(String correctiveAction) {
        this.correctiveAction = correctiveAction;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Recall that = (Recall) o;
        return Objects.equals(recalledComponentId, that.recalledComponentId)
                && Objects.equals(defectSummary, that.defectSummary)
                && Objects.equals(correctiveAction, that.correctiveAction);
    }

    @Override
    public int hashCode() {
        return Objects.hash(recalledComponentId, defectSummary, correctiveAction);
    }
}
