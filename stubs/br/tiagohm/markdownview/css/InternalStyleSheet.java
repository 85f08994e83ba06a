// Stand-in for MarkdownView's InternalStyleSheet (not served by the registry): only the members this app calls.
package br.tiagohm.markdownview.css;

import java.util.LinkedHashMap;
import java.util.Map;

/** A style sheet held in memory as a map from selector to its declarations. */
public class InternalStyleSheet extends StyleSheet {
    private final Map<String, Map<String, String>> rules = new LinkedHashMap<>();

    public InternalStyleSheet() {
    }

    /** Removes the rule for the given selector, e.g. ".scrollup". */
    public void removeRule(String selector) {
        rules.remove(selector);
    }
}
