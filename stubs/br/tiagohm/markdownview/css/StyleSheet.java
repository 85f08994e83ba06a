// Stand-in for MarkdownView's StyleSheet (not served by the registry): only the members this app calls.
package br.tiagohm.markdownview.css;

/** Base type of the style sheets a MarkdownView keeps. */
public abstract class StyleSheet {
}
