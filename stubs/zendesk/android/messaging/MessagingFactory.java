// Stand-in for Zendesk SDK's MessagingFactory (not served by the registry): only the members this app calls.
package zendesk.android.messaging;

/** The kind of messaging Zendesk.initialize sets up; the app passes DefaultMessagingFactory. */
public interface MessagingFactory {
}
