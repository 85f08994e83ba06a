// Stand-in for the SDK's ListResponse (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.response;

/** A page of a listed resource; "Data" holds its items. */
public class ListResponse<T> extends DataResponse<T> {

    private static final long serialVersionUID = 1L;
}
