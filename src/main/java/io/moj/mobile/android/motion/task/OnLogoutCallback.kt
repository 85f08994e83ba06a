/*
 * Once logout completes, sends the fragment that registered it to the splash screen with the back
 * stack cleared. The fragment is held weakly, so a collected fragment is skipped.
 */
package io.moj.mobile.android.motion.task

import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.ui.featureNavigation.SplashActivityFeatureNavigator
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.os.IntentUtils
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.ILogoutCallback
import java.lang.ref.WeakReference

class OnLogoutCallback(parent: BaseFragment) :
    ILogoutCallback {

    private val parentRef: WeakReference<BaseFragment>

    init {
        this.parentRef = WeakReference(parent)
    }

    override fun onLogout() {
        val parent = this.parentRef.get()
        // Checking getContext first keeps requireContext from throwing for a detached fragment,
        // and an IllegalStateException from starting the activity is only logged.
        if (parent != null && parent.getContext() != null) {
            try {
                val intent = SplashActivityFeatureNavigator(context = parent.requireContext()).newIntent()
                if (intent != null) {
                    parent.startActivity(IntentUtils.addClearBackstackFlags(intent))
                }
            } catch (ise: IllegalStateException) {
                Log.e(TAG, "Exception while logout callback : " + ise.message)
            }

        }
    }
}
