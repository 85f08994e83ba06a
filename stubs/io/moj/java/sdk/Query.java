// Stand-in for the SDK's Query (the SDK is not available): only what the app calls.
package io.moj.java.sdk;

import io.moj.java.sdk.utils.TimeUtils;

import java.util.LinkedHashMap;

/**
 * Paging, ordering and time-window options of a list request. A Query is a
 * {@code Map<String, String>} of query parameters, so a Retrofit method can take it as a
 * {@code @QueryMap} argument: {@code top}, {@code orderBy}, {@code since} and {@code before}
 * (the two times as ISO-8601 UTC timestamps, e.g. 2024-05-01T00:00:00.000Z).
 */
public class Query extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    private static final String TOP = "top";
    private static final String ORDER_BY = "orderBy";
    private static final String SINCE = "since";
    private static final String BEFORE = "before";

    public Query() {
        super();
    }

    /** Limits the number of returned records. */
    public Query top(int top) {
        if (top < 0) {
            throw new IllegalArgumentException("top must not be negative: " + top);
        }
        put(TOP, Integer.toString(top));
        return this;
    }

    /** Orders the records by the given field expression (e.g. "CreatedOn" or "EndTimestamp desc"). */
    public Query orderBy(String orderBy) {
        setOrRemove(ORDER_BY, orderBy);
        return this;
    }

    /** Only records at or after this time (epoch milliseconds). */
    public Query since(long millis) {
        put(SINCE, TimeUtils.convertMillisToTimestamp(millis));
        return this;
    }

    /** Only records before this time (epoch milliseconds). */
    public Query before(long millis) {
        put(BEFORE, TimeUtils.convertMillisToTimestamp(millis));
        return this;
    }

    private void setOrRemove(String key, String value) {
        if (value == null || value.isEmpty()) {
            remove(key);
        } else {
            put(key, value);
        }
    }
}
