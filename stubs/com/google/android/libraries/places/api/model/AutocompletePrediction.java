// Stand-in for Google Places' AutocompletePrediction (not served in a fitting form by the registry): only the members this app calls.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import java.util.Locale;

/** One search suggestion: a place id and its full text. */
public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final String query;

    /** query is the text searched for; its occurrences are the parts getFullText styles. */
    public AutocompletePrediction(String placeId, String fullText, String query) {
        this.placeId = placeId;
        this.fullText = fullText != null ? fullText : "";
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The full text, with the given style (if any) on each occurrence of the query. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(fullText);
        if (matchStyle == null || query == null || query.isEmpty()) {
            return text;
        }
        String haystack = fullText.toLowerCase(Locale.ROOT);
        String needle = query.toLowerCase(Locale.ROOT);
        for (int at = haystack.indexOf(needle); at >= 0; at = haystack.indexOf(needle, at + needle.length())) {
            text.setSpan(CharacterStyle.wrap(matchStyle), at, at + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
