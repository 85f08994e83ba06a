// Stand-in for Zendesk messaging's DefaultMessagingFactory (not served by the registry): only the members this app calls.
package zendesk.messaging.android;

import zendesk.android.messaging.MessagingFactory;

/** The default messaging kind. */
public class DefaultMessagingFactory implements MessagingFactory {
    public DefaultMessagingFactory() {
    }
}
