// Stand-in for Zendesk SDK's Messaging (not served by the registry): only the members this app calls.
package zendesk.android.messaging;

import android.content.Context;

/** Opens the messaging screen. */
public interface Messaging {
    void showMessaging(Context context);
}
