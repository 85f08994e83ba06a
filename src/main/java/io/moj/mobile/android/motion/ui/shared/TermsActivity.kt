/*
 * Hosts one terms-style fragment, whose class name and argument bundle arrive as intent extras,
 * and reports the user's choice back as an activity result. The companion's newIntent overloads
 * fill those extras. Each public builder picks a fragment class (GenericTermsFragment, the
 * roadside assistance terms or privacy policy, PrivacyTermsFragment or
 * DataCollectionUsageFragment) and builds its arguments through that class's own newArguments.
 * onTermsAccepted and onTermsDeclined set RESULT_OK or RESULT_CANCELED with an empty Intent and
 * then finish the activity.
 */
package io.moj.mobile.android.motion.ui.shared

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.login.DataCollectionUsageFragment
import io.moj.mobile.android.motion.ui.privacy.PrivacyTermsFragment
import io.moj.motion.base.core.BaseActivity

class TermsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val extras = intent.getBundleExtra(EXTRA_DATA_BUNDLE)
            // The fragment name is required: a launch without it fails here with a
            // NullPointerException.
            val className = intent.getStringExtra(EXTRA_FRAGMENT_NAME)!!
            // Fragment.instantiate creates the class by reflection through its no-argument
            // constructor and sets the extras as its arguments. The named class must therefore be
            // a Fragment with such a constructor.
            val fragment = Fragment.instantiate(
                this, className, extras)
            addFragment(FRAGMENT_CONTAINER_RES_ID, fragment, false, false)
        }
    }

    fun onTermsAccepted() {
        // The result carries no extras, so callers learn the outcome only from the result code.
        setResult(Activity.RESULT_OK, Intent());
        finish()
    }

    fun onTermsDeclined() {
        setResult(Activity.RESULT_CANCELED, Intent());
        finish()
    }

    companion object {
        private const val EXTRA_TOS_ACCEPTED = "EXTRA_TOS_ACCEPTED"

        private const val EXTRA_DATA_BUNDLE = "EXTRA_DATA_BUNDLE"
        private const val EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME"

        /**
         * Both public newIntent overloads host GenericTermsFragment; this one passes no decline
         * dialog IDs.
         */
        fun newIntent(context: Context, url: String, subtitle: String): Intent {
            return newIntent(context,
                GenericTermsFragment::class.java.name,
                GenericTermsFragment.newArguments(url, subtitle))
        }

        fun newIntent(context: Context,
                      url: String,
                      subtitle: String,
                      declineDialogTitleResId: Int?,
                      declineDialogMessageResId: Int?): Intent {
            return newIntent(context,
                GenericTermsFragment::class.java.name,
                GenericTermsFragment.newArguments(url, subtitle, declineDialogTitleResId, declineDialogMessageResId))
        }

        private fun newIntent(context: Context, fragmentName: String, dataBundle: Bundle): Intent {
            val intent = Intent(context, TermsActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            intent.putExtra(EXTRA_DATA_BUNDLE, dataBundle)
            return intent
        }

        /**
         * Builds the same extras as the three-argument overload, plus the EXTRA_TOS_ACCEPTED flag.
         */
        private fun newIntent(context: Context,
                              fragmentName: String,
                              dataBundle: Bundle,
                              tosAccepted: Boolean): Intent {
            val intent = Intent(context, TermsActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NAME, fragmentName)
            intent.putExtra(EXTRA_DATA_BUNDLE, dataBundle)
            intent.putExtra(EXTRA_TOS_ACCEPTED, tosAccepted)
            return intent
        }

        fun newTermsIntentForRoadsideAssistance(context: Context,
                                                declineDialogTitleResId: Int? = null,
                                                declineDialogMessageResId: Int? = null): Intent {
            // The subtitle comes from a string resource, and the fragment's own newArguments adds
            // the terms URL.
            val subtitle = context.getString(R.string.roadside_assistance_subtitle)
            val arguments = RoadsideAssistanceTermsFragment.newArguments(context,
                subtitle,
                declineDialogTitleResId,
                declineDialogMessageResId)
            return newIntent(context,
                RoadsideAssistanceTermsFragment::class.java.name,
                arguments,
                false)
        }

        fun newPrivacyPolicyIntentForRoadsideAssistance(context: Context): Intent {
            val subtitle = context.getString(R.string.roadside_assistance_privacy_policy_subtitle)
            val arguments = RoadsideAssistancePrivacyPolicyFragment.newArguments(context, subtitle)
            return newIntent(context,
                RoadsideAssistancePrivacyPolicyFragment::class.java.name,
                arguments,
                false)
        }

        fun newIntentForPrivacyTerms(context: Context, isAccepted: Boolean?): Intent {
            val subtitle = context.getString(R.string.tos_marketing_opt_in)
            // isAccepted is passed on unchanged, null included, to PrivacyTermsFragment.
            val arguments = PrivacyTermsFragment.newArguments(context, subtitle, isAccepted)
            return newIntent(context,
                PrivacyTermsFragment::class.java.name,
                arguments,
                false)
        }

        fun newIntentForDataCollectionUsage(context: Context): Intent {
            val dcuBodyText = context.getString(R.string.sign_up_legal_check_dcu_hyperlink)
            // The URL is left empty, and the hyperlink text resource is passed in as the subtitle.
            val arguments = TermsFragment.newArguments(
                url = "",
                subtitle = dcuBodyText
            )
            return newIntent(
                context = context,
                fragmentName = DataCollectionUsageFragment::class.java.name,
                dataBundle = arguments,
                tosAccepted = false,
            )
        }

        /**
         * The view in activity_container that receives the hosted fragment.
         */
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
    }
}
