// Stand-in for Intercom's commons DeviceUtils (not served by the registry): only the members this app calls.
package io.intercom.android.sdk.commons.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Device and app details. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The app's versionName from PackageManager, or "" when it has none or can't be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
