// Stand-in for the SDK's EngineOil model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Objects;

/** The engine oil reading. */
public class EngineOil implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Timestamp")
    private String timestamp;

    /** The oil level warning as the server names it (VeryLow, Low, High); null when the level is fine. */
    @SerializedName("LevelWarning")
    private String levelWarning;

    /** True when the oil pressure is reported low. */
    @SerializedName("PressureWarning")
    private Boolean pressureWarning;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLevelWarning() {
        return levelWarning;
    }

    public void setLevelWarning(String levelWarning) {
        this.levelWarning = levelWarning;
    }

    /** The level warning as a constant; null when absent or not one of the known values. */
    public LevelWarning getLevelWarningVal() {
        if (levelWarning == null) {
            return null;
        }
        for (LevelWarning value : LevelWarning.values()) {
            if (value.name().equalsIgnoreCase(levelWarning)) {
                return value;
            }
        }
        return null;
    }

    public Boolean getPressureWarning() {
        return pressureWarning;
    }

    public void setPressureWarning(Boolean pressureWarning) {
        this.pressureWarning = pressureWarning;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EngineOil that = (EngineOil) o;
        return Objects.equals(timestamp, that.timestamp)
                && Objects.equals(levelWarning, that.levelWarning)
                && Objects.equals(pressureWarning, that.pressureWarning);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, levelWarning, pressureWarning);
    }

    /** The oil level warnings, named as the server names them. */
    public enum LevelWarning {
        VeryLow, Low, High
    }
}
