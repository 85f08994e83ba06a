// Stand-in for the SDK's DiagnosticCode model (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.values;

import com.google.gson.annotations.SerializedName;
import io.moj.java.sdk.model.enums.RiskSeverity;
import java.io.Serializable;
import java.util.Objects;

/** A diagnostic trouble code. */
public class DiagnosticCode implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Code")
    private String code;
    @SerializedName("Description")
    private String description;
    @SerializedName("Instructions")
    private String instructions;
    @SerializedName("Severity")
    private RiskSeverity severity;
    @SerializedName("Timestamp")
    private String timestamp;
    @SerializedName("Ignored")
    private Boolean ignored;
    /** True for codes the app builds from other readings (oil, tires...). */
    @SerializedName("ExtraCode")
    private Boolean extraCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public RiskSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(RiskSeverity severity) {
        this.severity = severity;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getIgnored() {
        return ignored;
    }

    public void setIgnored(Boolean ignored) {
        this.ignored = ignored;
    }

    public Boolean isExtraCode() {
        return extraCode;
    }

    public void setExtraCode(Boolean extraCode) {
        this.extraCode = extraCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiagnosticCode that = (DiagnosticCode) o;
        return Objects.equals(code, that.code)
                && Objects.equals(description, that.description)
                && Objects.equals(instructions, that.instructions)
                && Objects.equals(severity, that.severity)
                && Objects.equals(timestamp, that.timestamp)
                && Objects.equals(ignored, that.ignored)
                && Objects.equals(extraCode, that.extraCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, description, instructions, severity, timestamp, ignored, extraCode);
    }
}
