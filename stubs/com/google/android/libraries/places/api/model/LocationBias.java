// Stand-in for Google Places' LocationBias (not served in a fitting form by the registry): only the members this app calls.
package com.google.android.libraries.places.api.model;

/** An area that search results should favour. */
public interface LocationBias {
}
