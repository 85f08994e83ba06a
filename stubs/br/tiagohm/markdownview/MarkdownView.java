// Stand-in for MarkdownView's MarkdownView (not served by the registry): only the members this app calls.
package br.tiagohm.markdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import br.tiagohm.markdownview.css.StyleSheet;
import java.util.ArrayList;
import java.util.List;

/** A WebView that keeps the added style sheets and loads the markdown document's URL as is. */
public class MarkdownView extends WebView {
    private final List<StyleSheet> styleSheets = new ArrayList<>();

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addStyleSheet(StyleSheet sheet) {
        if (sheet != null && !styleSheets.contains(sheet)) {
            styleSheets.add(sheet);
        }
    }

    public void loadMarkdownFromUrl(String url) {
        loadUrl(url);
    }
}
