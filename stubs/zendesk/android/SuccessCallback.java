// Stand-in for Zendesk SDK's SuccessCallback (not served by the registry): only the members this app calls.
package zendesk.android;

/** Called with the result of a request that succeeded. */
public interface SuccessCallback<T> {
    void onSuccess(T value);
}
