// Stand-in for Google Places' AutocompleteSessionToken (not served in a fitting form by the registry): only the members this app calls.
package com.google.android.libraries.places.api.model;

import java.util.UUID;

/** Groups the requests of one search session; each token is a random id. */
public final class AutocompleteSessionToken {
    private final String id;

    private AutocompleteSessionToken(String id) {
        this.id = id;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return id;
    }
}
