/*
 * Hosts the login flow in one container. It starts with the landing screen and then adds the
 * sign-up, sign-in or forgot-password fragment on request. It opens the terms, roadside terms,
 * data collection and privacy policy screens for a result, and onActivityResult turns each answer
 * into an acceptance flag. Accepting the terms can lead straight into the roadside terms. The
 * terms URL is either read from a string resource or pulled from a remote XML document by a
 * background task. onSuccess returns the sign-up flag, and the roadside answer if there is one, to
 * the caller and then finishes.
 */
package io.moj.mobile.android.motion.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle

import androidx.fragment.app.Fragment

import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.featureNavigation.SignUpFragmentFeatureNavigator
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.RoadsideAssistanceActivity
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.util.weak
import io.moj.mobile.android.motion.util.extension.getBoolean
import io.moj.motion.base.core.BaseActivity
import io.moj.motion.base.core.BaseFragment

import java.net.URL

import javax.xml.parsers.DocumentBuilderFactory

import org.xml.sax.InputSource

/**
 * Activity to manage all the things regarding user authentication.
 */
class LoginActivity : BaseActivity() {

    companion object {
        private val TAG = LoginActivity::class.java.simpleName
        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
        /**
         * Each launched screen has its own request code, so onActivityResult can tell which answer
         * came back.
         */
        private const val REQUEST_CODE_ACCEPTED_TERMS = 0x0
        private const val REQUEST_CODE_ROADSIDE_ACCEPTED_TERMS = 0x1
        private const val REQUEST_CODE_ACCEPTED_DATA_COLLECTION = 0x2
        private const val REQUEST_CODE_PRIVACY_POLICY = 0x3
        const val EXTRA_TERMS_ACCEPTED = "EXTRA_TERMS_ACCEPTED"
        const val EXTRA_DCU_ACCEPTED = "EXTRA_DCU_ACCEPTED"
        const val RESULT_KEY_SIGN_UP = "RESULT_KEY_SIGN_UP"
        const val RESULT_KEY_RA_ACCEPTANCE = "RESULT_KEY_RA_ACCEPTANCE"

        fun newIntent(context: Context): Intent =
                Intent(context, LoginActivity::class.java)
    }

    var isTermsAccepted: Boolean = false

    /**
     * A null value means the roadside terms were never answered, and onSuccess then leaves that
     * extra out.
     */
    var isRAAccepted: Boolean? = null

    var isDCUAccepted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // Only the terms and data collection flags are kept in the saved state, so isRAAccepted
        // returns to null after the activity is recreated.
        if (savedInstanceState != null) {
            isTermsAccepted = savedInstanceState.getBoolean(EXTRA_TERMS_ACCEPTED)
            isDCUAccepted = savedInstanceState.getBoolean(EXTRA_DCU_ACCEPTED)
        }

        // The landing fragment is added only on a fresh start. After recreation, the fragment
        // manager restores the fragments it already held.
        if (savedInstanceState == null) {
            addFragment(FRAGMENT_CONTAINER_RES_ID, LandingFragment.newInstance(), false, false)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume() from calling activity: ${callingActivity?.shortClassName}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_ACCEPTED_TERMS -> {
                // Only RESULT_OK counts as acceptance, so a cancelled terms screen sets the flag
                // back to false.
                isTermsAccepted = (resultCode == Activity.RESULT_OK)
                val terms = (resultCode == Activity.RESULT_OK)
                // The roadside terms open only after the terms are accepted and the
                // sign_up_show_roadside_tos resource is true.
                if (terms && getBoolean(R.bool.sign_up_show_roadside_tos)) {
                    openRATos()
                }
            }
            REQUEST_CODE_ROADSIDE_ACCEPTED_TERMS -> {
                isRAAccepted = (resultCode == Activity.RESULT_OK)
            }
            REQUEST_CODE_ACCEPTED_DATA_COLLECTION -> {
                isDCUAccepted = (resultCode == Activity.RESULT_OK)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Gets and returns the current fragment that is being displayed in the container.
     */
    override fun getFragment(): BaseFragment =
        supportFragmentManager.findFragmentById(R.id.container_content) as BaseFragment

    fun onStartSignUp() {
        // Each new sign-up attempt starts with the terms not yet accepted, so they must be
        // accepted again.
        isTermsAccepted = false

        // The class of the sign-up fragment comes from the navigator's entry point name, and it is
        // created with empty arguments.
        val signUpFragment = Fragment.instantiate(
            this@LoginActivity,
            SignUpFragmentFeatureNavigator(this@LoginActivity).entryPointClassName,
            Bundle.EMPTY
        )
        addFragment(FRAGMENT_CONTAINER_RES_ID, signUpFragment, true, true)
    }

    fun onStartSignIn() {
        addFragment(FRAGMENT_CONTAINER_RES_ID, SignInFragment.newInstance(), true, true)
    }

    /**
     * Display the forgot password screen
     */
    fun onStartForgotPassword() {
        addFragment(FRAGMENT_CONTAINER_RES_ID, ForgotPasswordFragment.newInstance(), true, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EXTRA_DCU_ACCEPTED, isDCUAccepted)
        outState.putBoolean(EXTRA_TERMS_ACCEPTED, isTermsAccepted)
        super.onSaveInstanceState(outState)
    }

    fun onTosRequired() {
        // A resource flag decides whether the terms URL is fetched from an XML document in the
        // background or read directly from a string resource.
        if (getBoolean(R.bool.sign_up_terms_url_parse_xml_for_url)) {
            val xmlTosUrl = getString(R.string.sign_up_terms_url_xml)
            ParseXmlForUrlAsyncTask(this).execute(xmlTosUrl)
        } else {
            openTos(getString(R.string.sign_up_terms_url))
        }
    }

    fun openTos(url: String) {
        val startIntent = TermsActivity.newIntent(this@LoginActivity, url, getString(R.string.tos_subtitle, getString(R.string.sign_up_tos_subtitle)))
        startActivityForResult(startIntent, REQUEST_CODE_ACCEPTED_TERMS)
    }

    fun openRATos() {
        val startIntent = RoadsideAssistanceActivity.newRoadsideAssistanceIntent(this, null, null, false, true, true)
        startActivityForResult(startIntent, REQUEST_CODE_ROADSIDE_ACCEPTED_TERMS)
    }

    fun openPrivacyPolicy(url: String) {
        val startIntent = TermsActivity.newIntent(
            this@LoginActivity,
            url,
            getString(R.string.privacy_policy_subtitle, getString(R.string.sign_up_tos_subtitle)),
            R.string.privacy_policy_decline_dialog_title,
            R.string.privacy_policy_decline_dialog_message
        )
        // Its own request code: a privacy policy answer neither accepts the terms nor opens
        // roadside terms.
        startActivityForResult(startIntent, REQUEST_CODE_PRIVACY_POLICY)
    }

    fun onDataCollectionClicked() {
        val startIntent = TermsActivity.newIntentForDataCollectionUsage(this)
        startActivityForResult(startIntent, REQUEST_CODE_ACCEPTED_DATA_COLLECTION)
    }

    fun onSuccess(signUp: Boolean) {
        // RESULT_KEY_RA_ACCEPTANCE is added only when the roadside terms feature is on and the
        // user gave an answer. Callers must handle that extra being absent.
        val intent = Intent().apply {
            putExtra(RESULT_KEY_SIGN_UP, signUp)
            if (getBoolean(R.bool.sign_up_show_roadside_tos)) {
                isRAAccepted?.let {
                    putExtra(RESULT_KEY_RA_ACCEPTANCE, it)
                }
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private class ParseXmlForUrlAsyncTask(parent: LoginActivity) : AsyncTask<String, Void, String?>() {
        /**
         * Held as a weak reference, so the task does not keep the activity in memory. If the
         * activity is gone, parent is null and nothing opens.
         */
        private val parent: LoginActivity? by weak(parent)

        /**
         * Downloads the XML at params[0], finds the first "url" element and returns the value of
         * that element's first child node, which is its text. For example, a document whose first
         * url element holds a single text node returns that text. Any exception, including a
         * missing url element or child node, is logged and returns null.
         */
        override fun doInBackground(vararg params: String): String? {
            try {
                val url = URL(params[0])
                val dbf = DocumentBuilderFactory.newInstance()
                // Entity references are left unexpanded while the document is parsed.
                dbf.isExpandEntityReferences = false
                val db = dbf.newDocumentBuilder()
                val doc = db.parse(InputSource(url.openStream()))
                doc.documentElement.normalize()
                val rootNode = doc.getElementsByTagName("url")
                val rootLine = rootNode.item(0)
                val nodeList = rootLine.childNodes
                val node = nodeList.item(0)
                return node.nodeValue
            } catch (e: Exception) {
                Log.d(TAG, "XML Pasing Excpetion = $e")
                return null
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A failed fetch or a null node value opens nothing.
            result?.let {
                parent?.openTos(it)
            }
        }
    }


}
