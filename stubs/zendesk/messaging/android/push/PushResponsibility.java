// Stand-in for Zendesk messaging's PushResponsibility (not served by the registry): only the members this app calls.
package zendesk.messaging.android.push;

/** Whether a push belongs to Zendesk messaging and whether it should be shown. */
public enum PushResponsibility {
    MESSAGING_SHOULD_DISPLAY,
    MESSAGING_SHOULD_NOT_DISPLAY,
    NOT_FROM_MESSAGING
}
