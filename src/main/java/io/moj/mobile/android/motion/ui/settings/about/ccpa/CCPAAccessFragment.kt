/*
 * Access-request screen: it shows the access markdown page under the Access title. On a button tap
 * it records an analytics event and asks the view model to post an access request. The
 * confirmation text embeds the user's default email, read from the UserInteractor that is resolved
 * through the application's Koin container.
 */
package io.moj.mobile.android.motion.ui.settings.about.ccpa

import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.interactor.user.UserInteractor
import io.moj.mobile.android.motion.util.extension.getApp
import io.moj.mobile.module.utility.android.mojio.UserUtils
import io.moj.motion.base.analytics.Event
import org.koin.android.ext.android.getKoin

class CCPAAccessFragment : BaseMarkdownButtonFragment() {

    override fun getScreenTitleResId() = R.string.access

    override fun getMdLink() = R.string.privacy_center_ccpa_access_url

    override fun getActionButtonTextResId() = R.string.privacy_center_ccpa_request_access

    override fun getRequestDialogTitleResId() = R.string.privacy_center_ccpa_request_dialog_title

    override fun requestDialogText(): String {
        // The lookup runs when the dialog is built, so the email shown is the one for the user at
        // the moment the request succeeds.
        val email = UserUtils.getDefaultEmail(requireContext().getApp().getKoin().get<UserInteractor>().user)
        return getString(R.string.privacy_center_ccpa_request_access_dialog_msg, email)
    }

    override fun onActionButtonClicked() {
        trackEvent(Event.PRIVACY_CENTER_CCPA_REQUEST_ACCESS_TAPPED)
        viewModel.postAccessRequest()
    }

    companion object {
        fun newInstance(): CCPAAccessFragment {
            return CCPAAccessFragment()
        }
    }
}
