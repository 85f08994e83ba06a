/*
 * Hosts the geofence screens in a single content container and picks the first one from the launch
 * intent: an edit form when a geofence id is given, the add form when the intro is switched off,
 * otherwise the intro. The companion's newIntent variants build those intents, and the public
 * methods let hosted fragments swap what the container shows. It also supplies
 * SearchHistoryRepository with this activity, a preference key and a capacity for stored address
 * searches.
 */
package io.moj.mobile.android.motion.ui.settings.geofence

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.shared.addressPicker.SearchHistoryRepository
import io.moj.motion.base.analytics.Event
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.setupActionBar

class GeofenceActivity : AuthenticatedActivity(), SearchHistoryRepository {

    override val appCompatActivity: AppCompatActivity
        get() = this

    override val searchHistoryStoringPreference: Preference
        get() = Preference.GEOFENCE_SEARCH_HISTORY

    /**
     * Capacity of 5 handed to SearchHistoryRepository for the address search history.
     */
    override val capacity: Int get() {
        return HISTORY_QUEUE_CAPACITY
    }

    private lateinit var toolbar: Toolbar
    private var geofenceId: String? = null

    override fun getThemeRes(): Int? {
        return R.style.BrandTheme_Branded_WhiteActionMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setting layout
        setContentView(R.layout.activity_geofence)

        toolbar = findViewById(io.moj.motion.data.R.id.toolbar)

        // Null when launched through newIntent or newIntentNoIntro, since neither puts this extra.
        geofenceId = intent?.getStringExtra(EXTRA_GEOFENCE_ID)

        toolbar.setupActionBar(this, true, null)

        // On recreation the fragment manager restores the current fragment, so the first screen is
        // added only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            when {
                // geofenceId is a mutable property, so Kotlin cannot smart-cast it and the branch
                // uses !! after this null check.
                geofenceId != null -> {
                    addFragment(
                        FRAGMENT_CONTAINER_RES_ID,
                        GeofenceAddEditFragment.newInstanceForEditGeofence(geofenceId!!),
                        false,
                        false
                    )
                }
                // The default is true, so a missing extra leads to the intro; only
                // newIntentNoIntro, which stores false, reaches the add form directly, kept off
                // the back stack because it is the first screen.
                intent?.getBooleanExtra(EXTRA_SHOW_INTRO_GEOFENCE, true) == false -> {
                    onAddGeofence(isAddToBackStack = false)
                }
                else -> {
                    launchIntroScreen()
                }
            }
        }
    }

    /**
     * Needs a fragment already in the container, since the unchecked cast fails on null.
     */
    override fun getFragment(): BaseFragment {
        return supportFragmentManager.findFragmentById(FRAGMENT_CONTAINER_RES_ID) as BaseFragment
    }

    /**
     * Logs the tap, then shows the add form; onCreate calls it with isAddToBackStack false because
     * the form is the first screen, while other callers keep the default true.
     */
    fun onAddGeofence(isOnboarding: Boolean = false, isAddToBackStack: Boolean = true) {
        trackEvent(Event.CREATE_SAFE_ZONE_TAPPED)
        addFragment(
            FRAGMENT_CONTAINER_RES_ID,
            GeofenceAddEditFragment.newInstanceForAddGeofence(isOnboarding),
            isAddToBackStack,
            false
        )
    }

    fun onEditGeofence(geofenceId: String) {
        trackEvent(Event.GEOFENCES_EDIT_TAPPED)
        addFragment(
            FRAGMENT_CONTAINER_RES_ID,
            GeofenceAddEditFragment.newInstanceForEditGeofence(geofenceId),
            true,
            false
        )
    }

    fun launchIntroScreen() {
        addFragment(FRAGMENT_CONTAINER_RES_ID, GeofenceIntroFragment.newInstance(), false, false)
    }

    fun launchGeofenceList() {
        addFragment(FRAGMENT_CONTAINER_RES_ID, GeofenceListFragment.newInstance(), false, false)
    }

    fun onSetupOnboardingGeofence(backEnabled: Boolean) {
        addFragment(FRAGMENT_CONTAINER_RES_ID, GeofenceAddEditFragment.newInstanceForAddGeofence(true), backEnabled, false)
    }

    companion object {
        private const val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
        private const val EXTRA_GEOFENCE_ID = "EXTRA_GEOFENCE_ID"
        private const val EXTRA_HAS_GEOFENCES = "EXTRA_HAS_GEOFENCES"
        private const val EXTRA_SHOW_INTRO_GEOFENCE = "EXTRA_SHOW_INTRO_GEOFENCE"

        private const val HISTORY_QUEUE_CAPACITY = 5

        fun newIntent(context: Context, hasGeofence: Boolean?): Intent {
            val intent = Intent(context, GeofenceActivity::class.java)
            intent.putExtra(EXTRA_HAS_GEOFENCES, hasGeofence)
            return intent
        }

        fun newIntentNoIntro(context: Context, hasGeofence: Boolean?): Intent {
            val intent = Intent(context, GeofenceActivity::class.java)
            intent.putExtra(EXTRA_HAS_GEOFENCES, hasGeofence)
            intent.putExtra(EXTRA_SHOW_INTRO_GEOFENCE, false)
            return intent
        }

        fun newIntentForEdit(context: Context, geofenceId: String): Intent {
            val intent = Intent(context, GeofenceActivity::class.java)
            intent.putExtra(EXTRA_GEOFENCE_ID, geofenceId)
            return intent
        }
    }
}
