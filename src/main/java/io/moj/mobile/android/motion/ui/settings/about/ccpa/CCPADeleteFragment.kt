/*
 * Deletion-request screen: it shows the delete markdown page under the Delete title. On a button
 * tap it records an analytics event and asks the view model to post a delete request.
 */
package io.moj.mobile.android.motion.ui.settings.about.ccpa

import io.moj.mobile.android.motion.R
import io.moj.motion.base.analytics.Event

class CCPADeleteFragment : BaseMarkdownButtonFragment() {

    override fun getScreenTitleResId() = R.string.delete

    override fun getMdLink() = R.string.privacy_center_ccpa_delete_url

    override fun getActionButtonTextResId() = R.string.privacy_center_ccpa_request_delete

    override fun getRequestDialogTitleResId() = R.string.privacy_center_ccpa_request_dialog_title

    /**
     * The confirmation message is formatted with the deletion period in days, read from an integer
     * resource.
     */
    override fun requestDialogText() = getString(R.string.privacy_center_ccpa_request_delete_dialog_msg,
            resources.getInteger(R.integer.privacy_center_ccpa_deletion_days_period))

    override fun onActionButtonClicked() {
        trackEvent(Event.PRIVACY_CENTER_CCPA_REQUEST_DETETION_TAPPED)
        viewModel.postDeleteRequest()
    }

    companion object {
        fun newInstance(): CCPADeleteFragment {
            return CCPADeleteFragment()
        }
    }
}
