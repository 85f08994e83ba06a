// Stand-in for Zendesk SDK's FailureCallback (not served by the registry): only the members this app calls.
package zendesk.android;

/** Called with the error of a request that failed. */
public interface FailureCallback<E> {
    void onFailure(E error);
}
