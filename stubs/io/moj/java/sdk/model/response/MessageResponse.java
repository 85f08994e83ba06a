// Stand-in for the SDK's MessageResponse (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A response that only carries a message, e.g. the body of an error. */
public class MessageResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Message")
    private String message;
    /** Validation errors: the messages of each invalid field, keyed by field (e.g. "request.Name"). */
    @SerializedName("ModelState")
    private Map<String, List<String>> modelState;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, List<String>> getModelState() {
        return modelState;
    }

    public void setModelState(Map<String, List<String>> modelState) {
        this.modelState = modelState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageResponse that = (MessageResponse) o;
        return Objects.equals(message, that.message)
                && Objects.equals(modelState, that.modelState);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message, modelState);
    }
}
