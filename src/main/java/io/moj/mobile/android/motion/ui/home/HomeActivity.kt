/*
 * Hosts the signed-in home screen and picks one of three layouts: vehicle tabs, an add-asset
 * screen or a device selector, based on how the user's devices are connected. Each asset-device
 * map from HomeVM goes to onAssetDeviceMapLoaded. That method works out connected and connecting
 * flags and moves the integer mode through setMode. setMode swaps the content fragment and,
 * through updateNavDrawer, the drawer fragment. In normal mode the bottom tabs call showView,
 * which stores the visible screen in currentView so repeated taps and back presses know what is
 * shown. The companion's launch intents carry the starting mode and one-off requests, read by
 * onCreate or onNewIntent.
 */
package io.moj.mobile.android.motion.ui.home

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.moj.java.sdk.logging.Log
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.interactor.user.UserInteractor
import io.moj.mobile.android.motion.data.loader.AssetDeviceMapLoaderCallbacks
import io.moj.mobile.android.motion.data.model.AssetDeviceMap
import io.moj.mobile.android.motion.data.model.DeviceConnection
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.mobile.android.motion.ui.featureNavigation.OnboardingTutorialActivityFeatureNavigator
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.GloveBoxEntry
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.authentication.GloveBoxAuthenticationActivity
import io.moj.mobile.android.motion.ui.features.vehicles.repairpal.services.ServicesFragment
import io.moj.mobile.android.motion.ui.home.empty.HomeEmptyFragment
import io.moj.mobile.android.motion.ui.home.empty.HomeSelectorFragment
import io.moj.mobile.android.motion.ui.home.navdrawer.NavigationFragment
import io.moj.mobile.android.motion.ui.onboarding.devices.OnboardingDeviceActivity
import io.moj.mobile.android.motion.util.VehicleUtils
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.getDeviceConnectionList
import io.moj.mobile.module.utility.android.extension.visible
import io.moj.mobile.module.utility.android.os.IntentUtils
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.helper.FlavourManager
import io.moj.motion.base.helper.isGloveboxAuthenticationEnabled
import io.moj.motion.base.helper.timlineBizExpensingEnabled
import io.moj.motion.base.preferences.Preference
import io.moj.motion.timeline.view.fragment.TimelineHomeFragment
import io.moj.motion.timeline.view.fragment.TimelineHomeOldFragment
import io.moj.motion.util.providers.HomeActivityContract
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also serves as the drawer listener, the asset-map loader listener, the bottom-tab listener and
 * the HomeActivityContract, so fragments and the drawer call back into this activity directly.
 */
class HomeActivity : AuthenticatedActivity(), DrawerLayout.DrawerListener, AssetDeviceMapLoaderCallbacks.Listener, BottomNavigationView.OnNavigationItemSelectedListener, HomeActivityContract {
    /**
     * Source of the selected asset and the asset-device map. Both are observed in onCreate and
     * read synchronously through .value elsewhere.
     */
    private val homeVM: HomeVM by viewModel()

    /**
     * The tab screens showView can display in normal mode. The other modes leave currentView null
     * instead of using one of these.
     */
    private enum class ScreenType {
        VEHICLE_OVERVIEW,
        VEHICLE_TIMELINE,
        VEHICLE_GLOVEBOX,
        VEHICLE_SERVICES,
    }

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private lateinit var bottomNavigationView: BottomNavigationView

    /**
     * Read from the launch intent. It gates the tutorial, and setMode ignores every call while it
     * is true and the tutorial flag resource is on.
     */
    private var isFirstLogin = false
    /**
     * The last non-null connection list built from the asset map. updateNavDrawer reuses it to
     * tell whether any device is connected.
     */
    private var connectionStates: List<DeviceConnection>? = null
    /**
     * True only until the first map value reaches the observer, so onAssetDeviceMapLoaded gets
     * isFirstLoad = true exactly once per activity instance.
     */
    private var assetDeviceMapFirstLoad = true
    /**
     * Id of the asset the tab menu was last built for. onSelectedAssetChanged compares against it
     * so it rebuilds the menu only when the id really changes.
     */
    private var currentAssetId: String? = null
    /**
     * Null while the add-asset or selector screen is shown, or before any tab screen has been
     * opened. onBackPressed and showView branch on this.
     */
    private var currentView: ScreenType? = null

    /**
     * Starts at MODE_TBD, so the first asset map picks the real mode. setMode stores
     * MODE_PLUG_IN_DEVICE as MODE_SELECTOR, so this field never keeps value 4.
     */
    private var mode = MODE_TBD
    /**
     * The drawer menu variant last handed to NavigationFragment. -1 matches none of 0, 1 or 2, so
     * the first updateNavDrawer call always adds the fragment.
     */
    private var menu = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isFirstLogin = intent.getBooleanExtra(EXTRA_FIRST_LOGIN, false)
        // Runs before the layout is set, so the tutorial can start right away. If it launches,
        // isFirstLogin is cleared, and later setMode calls are no longer ignored.
        showTutorial()

        setContentView(R.layout.activity_home)

        // Set only by newNormalStateIntentForSummaryNotification.
        if (intent.getBooleanExtra(EXTRA_REMOVE_NOTIFICATIONS, false)) {
            removeNotificationsForSelectedAsset()
        }

        drawerLayout = findViewById(R.id.layout_drawer)
        drawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            R.string.nav_content_description_drawer_open,
            R.string.nav_content_description_drawer_close
        )
        // The toggle gets slide events through this activity's onDrawerSlide, not by being
        // registered as a listener itself.
        drawerLayout.addDrawerListener(this)

        bottomNavigationView = findViewById(R.id.layout_tabs)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)

        Preference.SHOW_VEHICLE_SCAN_FULL_SCREEN_ANIMATION.setValue(baseContext, true)

        // onSelectedAssetChanged reads homeVM.selectedAsset again rather than using the emitted
        // value.
        homeVM.selectedAsset.observe(this, Observer {
            onSelectedAssetChanged()
        })
        // The flag is cleared after the first delivery, so only that first call is marked as the
        // first load.
        homeVM.assetDeviceMap.observe(this, Observer {
            onAssetDeviceMapLoaded(it, assetDeviceMapFirstLoad)
            assetDeviceMapFirstLoad = false
        })

        // The local mode shadows the field. A launch without EXTRA_MODE defaults to MODE_NORMAL
        // and is not applied here; the field stays MODE_TBD until the first asset map arrives. The
        // mode is applied only on a fresh start, not on recreation.
        val mode = intent.getIntExtra(EXTRA_MODE, MODE_NORMAL)
        if (savedInstanceState == null && mode != MODE_NORMAL) {
            setMode(mode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Invalidates the map on every return to the foreground. Any new value reaches
        // onAssetDeviceMapLoaded through the observer set in onCreate, which re-derives the mode.
        homeVM.invalidateAssetDeviceMap()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after super has written to it, so nothing saved by the framework is
        // handed back on recreation.
        outState.clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // If the new intent carries the current mode (or no EXTRA_MODE), it is treated as a
        // one-off request. If it has no extras at all, the comparison is null == mode, which is
        // false, so the else branch runs.
        if (intent?.extras?.getInt(EXTRA_MODE, mode) == mode) {
            if (intent?.extras?.getBoolean(EXTRA_CANCEL_REQUEST, false) == true) {
                // Only acts if a HomeFragment tagged HomeFragment.TAG is attached. When
                // cancel-enabled is missing, it defaults to true.
                homeFragment?.doCancel(
                    intent?.extras?.getString(EXTRA_CANCEL_REQUEST_PHONE),
                    intent?.extras?.getString(EXTRA_CANCEL_REQUEST_PROVIDER_NAME),
                    intent?.extras?.getBoolean(EXTRA_CANCEL_REQUEST_ENABLED, true) ?: true
                )
            } else if (intent?.extras?.getBoolean(EXTRA_DRA_CONFIRMED_REQUEST) == true) {
                openOverview()
            }
        } else {
            // A different mode switches screens through setMode first. Only then is the overview
            // request honoured, so it applies to the new layout.
            setMode(intent?.extras?.getInt(EXTRA_MODE, mode) ?: mode)

            if (intent?.extras?.getBoolean(EXTRA_RETURN_OVERVIEW, false) == true) {
                openOverview()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The action bar home button opens the drawer instead of navigating up.
                drawerLayout.openDrawer(Gravity.START, true)

                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Passes 0 instead of slideOffset, so the toggle's drawable stays in its closed position
        // however far the drawer slides.
        drawerToggle.onDrawerSlide(drawerView, 0f)
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(drawerView: View) {
        // Each time the drawer closes, the navigation list scrolls back to its start.
        navigationFragment?.scrollToTop()
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    /**
     * Returning true marks the tapped tab as selected; returning false leaves the previous tab
     * checked. Tapping the tab already shown does nothing.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_timeline -> {
                if (currentView != ScreenType.VEHICLE_TIMELINE) {
                    showView(ScreenType.VEHICLE_TIMELINE)
                }
            }
            R.id.action_overview -> {
                openOverview()
            }
            R.id.action_glovebox -> {
                if (currentView != ScreenType.VEHICLE_GLOVEBOX) {
                    // The authentication screen appears only while SHOW_GLOVEBOX_AUTHENTICATION is
                    // still true. onActivityResult sets it to false after a successful result,
                    // then opens the glovebox and checks its tab itself.
                    if (isGloveboxAuthenticationEnabled(this) && Preference.SHOW_GLOVEBOX_AUTHENTICATION.getBooleanValue(this, true)) {
                        homeVM.selectedAsset.value?.vehicle?.vehicle?.let { vehicle ->
                            startActivityForResult(
                                GloveBoxAuthenticationActivity.newIntent(this, VehicleUtils.normalizeVehicleName(this, vehicle)),
                                REQUEST_CODE_GLOVEBOX_AUTHENTICATION
                            )
                            // False keeps the current tab checked while authentication runs. If
                            // there is no vehicle, nothing is launched and the tab also stays
                            // unchecked.
                            return false
                        }
                        return false
                    }

                    showView(ScreenType.VEHICLE_GLOVEBOX)
                }
            }
            R.id.action_services -> {
                if (currentView != ScreenType.VEHICLE_SERVICES) {
                    showView(ScreenType.VEHICLE_SERVICES)
                }
            }
        }
        return true
    }

    /**
     * Cancels every active notification whose group key contains the stored selected-asset id as a
     * case-sensitive substring. A null id is templated as the text "null". Notifications are
     * cancelled by id only, without their tag.
     */
    private fun removeNotificationsForSelectedAsset() {
        val assetId = Preference.SELECTED_ASSET.getValue(this)

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val activeNotifications: Array<StatusBarNotification> = mNotificationManager.activeNotifications
        for (sbn in activeNotifications.filter { it.groupKey.toString().contains("${assetId}", false) }) {
            mNotificationManager.cancel(sbn.id)
        }
    }

    /**
     * Back press order: an open drawer is closed first. A non-overview tab screen returns to the
     * overview. Otherwise the current fragment may consume the press, and only if it doesn't does
     * the activity handle it.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else if (currentView != ScreenType.VEHICLE_OVERVIEW && currentView != null) {
            showTutorial()
            addHomeFragment()
            // The overview tab is taken to be the first item in the inflated tab menu.
            val item = bottomNavigationView.menu.getItem(0)
            item.isChecked = true
            currentView = ScreenType.VEHICLE_OVERVIEW
        } else {
            if (getFragment()?.onBackPressed() != true) {
                super.onBackPressed()
            }
        }
    }

    /**
     * Counts assets in the latest map. A missing map or asset list counts as 0, so the result is
     * false.
     */
    fun hasMultipleAssets(): Boolean {
        return homeVM.assetDeviceMap.value?.assets?.size ?: 0 > 1
    }

    /**
     * Decides the next mode from the connection states. For example, in MODE_TBD, one UNPLUGGED
     * device and none CONNECTED gives hasConnecting true, so MODE_PLUG_IN_DEVICE is chosen; it is
     * stored as MODE_SELECTOR and opens device onboarding. isFirstLoad is not read here.
     */
    override fun onAssetDeviceMapLoaded(assetDeviceMap: AssetDeviceMap?, isFirstLoad: Boolean) {
        assetDeviceMap ?: return
        // If no connection list can be built, the previous connectionStates are kept and nothing
        // else changes.
        connectionStates = assetDeviceMap.getDeviceConnectionList(this) ?: return
        // Replaces the selected asset with the same id's entry from the fresh map, so location and
        // vehicle data stay current. The observer then calls onSelectedAssetChanged, which
        // rebuilds the tabs only if the id differs.
        homeVM.selectedAsset.value?.id?.let {
            homeVM.setSelectedAsset(assetDeviceMap.getAsset(it))
        }

        val hasConnected = connectionStates?.any { it.connectionState == DeviceConnection.ConnectionState.CONNECTED } ?: false
        val hasConnecting = connectionStates?.any {
            it.connectionState == DeviceConnection.ConnectionState.CONNECTING ||
                    it.connectionState == DeviceConnection.ConnectionState.ACQUIRING_LOCATION ||
                    it.connectionState == DeviceConnection.ConnectionState.UNPLUGGED
        } ?: false

        // Also called at the end of setMode below. The second call changes nothing unless the menu
        // variant differs.
        updateNavDrawer();

        when (mode) {
            MODE_TBD -> {
                if (hasConnected) {
                    setMode(MODE_NORMAL)
                } else if (hasConnecting){
                    setMode(MODE_PLUG_IN_DEVICE)
                } else {
                    setMode(MODE_ADD_ASSET)
                }
            }
            // MODE_ADD_ASSET with a device that is only connecting moves to the selector, not to
            // the plug-in onboarding chosen from MODE_TBD.
            MODE_ADD_ASSET -> {
                if (hasConnected) {
                    setMode(MODE_NORMAL)
                } else {
                    if (hasConnecting) {
                        setMode(MODE_SELECTOR)
                    } else {
                        setMode(MODE_ADD_ASSET)
                    }
                }
            }
            // Re-calling setMode with the same mode does not rebuild the screen, because setMode
            // compares against the stored mode.
            MODE_NORMAL -> {
                if (!hasConnected) {
                    if (hasConnecting) {
                        setMode(MODE_SELECTOR)
                    } else {
                        setMode(MODE_ADD_ASSET)
                    }
                } else {
                    setMode(MODE_NORMAL)
                }
            }
            // Once in the selector, a connected device keeps the selector; only losing every
            // connected and connecting device changes the mode, to add-asset.
            MODE_SELECTOR -> {
                if (hasConnected || hasConnecting) {
                    setMode(MODE_SELECTOR)
                } else {
                    setMode(MODE_ADD_ASSET)
                }
            }
        }
    }

    /**
     * Returns whatever is in the content container if it is a BaseFragment, else null.
     * onBackPressed uses it to let that fragment consume the press.
     */
    override fun getFragment(): BaseFragment? {
        return supportFragmentManager.findFragmentById(FRAGMENT_CONTAINER_RES_ID)?.let {
            if (it is BaseFragment) {
                it
            } else {
                null
            }
        }
    }

    private fun onSelectedAssetChanged() {
        // return@let leaves only the let block. When the asset id is unchanged, the menu is left
        // alone, but the currentView check below still runs.
        homeVM.selectedAsset.value?.let {
            if (currentAssetId == it.id) {
                return@let null
            } else {
                currentAssetId = it.id
            }

            // Re-inflating resets the tab menu. Glovebox and services are then removed according
            // to a resource flag and the injected FlavourManager.
            bottomNavigationView.menu.clear()
            bottomNavigationView.inflateMenu(R.menu.menu_navigation_tabs)

            if (!resources.getBoolean(R.bool.glovebox_enabled)) {
                bottomNavigationView.menu.removeItem(R.id.action_glovebox)
            }

            if (!get<FlavourManager>().supportServices()){
                bottomNavigationView.menu.removeItem(R.id.action_services)
            }
        }

        // With no screen recorded yet in normal mode, the home fragment added by setMode counts as
        // the overview. Without this, onBackPressed would skip its overview branch.
        if(currentView == null) {
            if(mode == MODE_NORMAL) {
                currentView = ScreenType.VEHICLE_OVERVIEW
            }
        }
    }

    fun onMenuPressed() {
        drawerLayout.openDrawer(Gravity.START, true)
    }

    fun onNavigation() {
        drawerLayout.closeDrawers()
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and stops swipes from opening it until it is
     * unlocked again.
     */
    fun enableNavDrawer(enabled: Boolean) {
        if(enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    private fun openOverview() {
        if (currentView != ScreenType.VEHICLE_OVERVIEW) {
            showView(ScreenType.VEHICLE_OVERVIEW)
        }
    }

    /**
     * Looked up from the fragment manager on every access, so it reflects whichever
     * NavigationFragment updateNavDrawer added last.
     */
    private val navigationFragment: NavigationFragment?
        get() = supportFragmentManager.findFragmentById(FRAGMENT_NAVIGATION_RES_ID) as? NavigationFragment

    /**
     * Looked up by tag, not by container, so it is null whenever HomeFragment.TAG isn't attached,
     * for example on another tab screen.
     */
    private val homeFragment: HomeFragment?
        get() = supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as? HomeFragment

    /**
     * Screens are swapped only on an actual mode change, but the drawer is refreshed on every
     * call. While the tutorial flag resource is on and isFirstLogin is true, nothing is done at
     * all.
     */
    private fun setMode(mode: Int) {
        if(resources.getBoolean(R.bool.menu_show_tutorial) && isFirstLogin) {
            return
        }

        if (this.mode != mode) {
            Log.d(TAG, "mode: $mode")
            this.mode = mode

            if (isFirstLogin && resources.getBoolean(R.bool.vehicle_image_enabled)) {
                Preference.FUEL_MISSING_IMAGE_FLOW_NEW_USER_SHOW.setValue(this, true)
            }

            when (mode) {
                MODE_NORMAL -> {
                    bottomNavigationView.visibility = View.VISIBLE
                    addHomeFragment()
                }
                MODE_ADD_ASSET -> {
                    bottomNavigationView.visibility = View.GONE
                    currentView = null
                    // Clears the first-login flag on the current intent. isFirstLogin is still
                    // passed to the empty fragment below.
                    intent.putExtra(EXTRA_FIRST_LOGIN, false)
                    addFragment(FRAGMENT_CONTAINER_RES_ID, HomeEmptyFragment.newInstance(isFirstLogin), false, false)
                }
                MODE_SELECTOR, MODE_PLUG_IN_DEVICE -> {
                    bottomNavigationView.visibility = View.GONE
                    currentView = null
                    // The plug-in mode shares the selector screen and is recorded as the selector.
                    // A later MODE_SELECTOR call therefore doesn't re-add the fragment, and a
                    // later MODE_PLUG_IN_DEVICE call shows it again and relaunches onboarding.
                    this.mode = MODE_SELECTOR
                    addFragment(FRAGMENT_CONTAINER_RES_ID, HomeSelectorFragment.newInstance(), false, false)
                    if (mode == MODE_PLUG_IN_DEVICE) {
                        // launch activity
                        val intent = OnboardingDeviceActivity.newIntentForPlugIn(baseContext)
                        startActivity(intent)
                    }
                }
            }
        }

        updateNavDrawer()
    }

    /**
     * Centres the home fragment on the selected asset only when both latitude and longitude are
     * present; otherwise the fragment is built without coordinates. The !! below rely on that
     * all-non-null check.
     */
    private fun addHomeFragment() {
        var fragment: HomeFragment? = null

        if (arrayOf(
                homeVM.selectedAsset.value?.location?.lat,
                homeVM.selectedAsset.value?.location?.lng
            ).all { it != null }
        ) {
            fragment = HomeFragment.newInstance(
                homeVM.selectedAsset.value?.location!!.lat!!.toDouble(),
                homeVM.selectedAsset.value?.location!!.lng!!.toDouble()
            )
        }

        fragment = fragment ?: HomeFragment.newInstance()

        addFragment(FRAGMENT_CONTAINER_RES_ID, fragment, false, false)
    }

    /**
     * Opens the timeline with the overlay flag, which also hides the bottom tabs, and checks the
     * second tab item by position.
     */
    fun navigateToTimelineWithTutorial() {
        showView(ScreenType.VEHICLE_TIMELINE, true)
        val item = bottomNavigationView.menu.getItem(1)
        item.isChecked = true
    }

    override fun showBottomNavigation(isVisible: Boolean) {
        bottomNavigationView.visible(isVisible)
    }

    /**
     * Showing the screen already recorded does nothing. The overlay flag hides the tabs and is
     * passed only to TimelineHomeFragment.
     */
    private fun showView(screenType: ScreenType, showOverlay: Boolean = false) {
        if (currentView == screenType) {
            return
        }

        // Tabs are shown again for any screen opened without an overlay, which undoes an earlier
        // overlay timeline.
        showBottomNavigation(!showOverlay)
        when (screenType) {
            ScreenType.VEHICLE_OVERVIEW -> {
                // Overview is reached through the back-press branch that re-adds the home
                // fragment. While currentView is still unset that branch is not taken, so the
                // home fragment is added directly instead.
                if (currentView == null) {
                    showTutorial()
                    addHomeFragment()
                    bottomNavigationView.menu.findItem(R.id.action_overview)?.isChecked = true
                } else {
                    onBackPressed()
                }
            }
            ScreenType.VEHICLE_TIMELINE -> {
                // Yields the vehicle only when it exists and has both id and createdOn; otherwise
                // no fragment is added. The !! calls below depend on this check.
                homeVM.selectedAsset.value?.let {
                    it.vehicle?.vehicle ?: return@let null
                    it.vehicle?.vehicle?.takeIf { v -> v.id != null && v.createdOn != null }
                }?.let { vehicle ->
                    val emailAddress = app.get<UserInteractor>().user?.emails?.firstOrNull()?.address

                    // A feature flag chooses between the newer timeline fragment, which also
                    // receives the overlay flag, and the older one.
                    if (timlineBizExpensingEnabled(this)){
                        addFragment(
                            FRAGMENT_CONTAINER_RES_ID,
                            TimelineHomeFragment.newInstance(vehicle.id!!, vehicle.createdOn!!, VehicleUtils.normalizeVehicleName(this, vehicle), emailAddress, showOverlay),
                            false,
                            false
                        )
                    }else{
                        addFragment(
                            FRAGMENT_CONTAINER_RES_ID,
                            TimelineHomeOldFragment.newInstance(vehicle.id!!, vehicle.createdOn!!, VehicleUtils.normalizeVehicleName(this, vehicle), emailAddress),
                            false,
                            false
                        )
                    }
                }
            }
            ScreenType.VEHICLE_GLOVEBOX -> {
                val vehicleId = homeVM.selectedAsset.value?.vehicle?.vehicle?.id
                addFragment(FRAGMENT_CONTAINER_RES_ID, GloveBoxEntry.primaryFlow(vehicleId!!), false, false)
            }
            ScreenType.VEHICLE_SERVICES -> {
                homeVM.selectedAsset.value?.vehicle?.vehicle?.let {
                    val vin = it.vin
                    val vehicleId = it.id!!
                    // The IMEI comes from the device mapped to the selected asset's id in the
                    // latest map. It stays null if there is no map or no such device.
                    val imei = homeVM.assetDeviceMap.value?.getDeviceWithAssetId(homeVM.selectedAsset.value?.id)?.imei
                    val displayName = VehicleUtils.normalizeVehicleName(this, it)
                    addFragment(FRAGMENT_CONTAINER_RES_ID, ServicesFragment.newInstance(vin, vehicleId, displayName, imei), false, false)
                }
            }
        }

        // Recorded even when a branch above added no fragment.
        currentView = screenType
    }

    /**
     * Starts the tutorial once. isFirstLogin is cleared only when the navigator returns an intent,
     * so setMode keeps ignoring calls until that happens.
     */
    private fun showTutorial() {
        if(resources.getBoolean(R.bool.menu_show_tutorial) && isFirstLogin) {
            val handler = OnboardingTutorialActivityFeatureNavigator(this)
            val intent = handler.newIntent()
            if(intent != null) {
                startActivity(intent)

                isFirstLogin = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed authentication leaves the preference set, so the next glovebox tap
        // asks again.
        if (requestCode == REQUEST_CODE_GLOVEBOX_AUTHENTICATION && resultCode == Activity.RESULT_OK) {
            Preference.SHOW_GLOVEBOX_AUTHENTICATION.setValue(this, false)
            showView(ScreenType.VEHICLE_GLOVEBOX)
            val item = bottomNavigationView.menu.findItem(R.id.action_glovebox)
            item.isChecked = true
        } else if (requestCode == REQUEST_CODE_TUTORIAL) {
            // Re-applying the stored mode changes no screen, because setMode skips equal modes; it
            // still refreshes the drawer.
            setMode(mode)
        }
    }

    /**
     * Drawer variant: 2 if any device is connected, 0 if the map or its device list is missing or
     * empty, 1 otherwise. For example, two devices with none connected gives 1. The drawer
     * fragment is replaced only when the variant changes.
     */
    private fun updateNavDrawer() {
        val navMode = connectionStates?.any { it.connectionState == DeviceConnection.ConnectionState.CONNECTED } ?: false

        val newMenu = if (navMode) {
            2
        } else {
            if (homeVM.assetDeviceMap.value == null || homeVM.assetDeviceMap.value?.devices == null || homeVM.assetDeviceMap.value?.devices?.isEmpty() ?: true) {
                0
            } else {
                1
            }
        }

        if (menu != newMenu) {
            menu = newMenu
            addFragment(FRAGMENT_NAVIGATION_RES_ID, NavigationFragment.newInstance(menu), false, false)
        }
    }

    companion object {
        private val TAG = HomeActivity::class.java.simpleName

        /**
         * Request codes for onActivityResult. Only the glovebox code is used to start an activity
         * here.
         */
        private const val REQUEST_CODE_GLOVEBOX_AUTHENTICATION = 1
        private const val REQUEST_CODE_TUTORIAL = 2

        private const val EXTRA_MODE = "EXTRA_MODE"
        private const val EXTRA_RETURN_OVERVIEW = "EXTRA_RETURN_OVERVIEW"
        private const val EXTRA_FIRST_LOGIN = "EXTRA_FIRST_LOGIN"
        private const val EXTRA_CANCEL_REQUEST = "EXTRA_CANCEL_REQUEST"
        private const val EXTRA_CANCEL_REQUEST_PHONE = "EXTRA_CANCEL_REQUEST_PHONE"
        private const val EXTRA_CANCEL_REQUEST_PROVIDER_NAME = "EXTRA_CANCEL_REQUEST_PROVIDER_NAME"
        private const val EXTRA_CANCEL_REQUEST_ENABLED = "EXTRA_CANCEL_REQUEST_ENABLED"
        private const val EXTRA_DRA_CONFIRMED_REQUEST = "EXTRA_DRA_CONFIRMED_REQUEST"
        private const val EXTRA_REMOVE_NOTIFICATIONS = "EXTRA_REMOVE_NOTIFICATIONS"

        /**
         * MODE_TBD is only the starting value. onAssetDeviceMapLoaded replaces it on the first
         * map, and nothing sets it back.
         */
        private const val MODE_TBD = 0
        private const val MODE_NORMAL = 1
        private const val MODE_ADD_ASSET = 2
        private const val MODE_SELECTOR = 3
        private const val MODE_PLUG_IN_DEVICE = 4

        private val FRAGMENT_CONTAINER_RES_ID = R.id.container_content
        private val FRAGMENT_NAVIGATION_RES_ID = R.id.container_nav

        /**
         * Writes the selected asset preference when the intent is built, not when it is delivered.
         * CLEAR_TOP brings an existing HomeActivity in the task forward, with the activities above
         * it removed.
         */
        fun newNormalStateIntent(context: Context, assetId: String?, openOverview: Boolean = false): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(EXTRA_MODE, MODE_NORMAL)
            intent.putExtra(EXTRA_RETURN_OVERVIEW, openOverview)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            assetId?.let { Preference.SELECTED_ASSET.setValue(context, it) }
            return intent
        }

        /**
         * The clear-backstack flags are added as well, so the task's back stack is cleared. The
         * asset to clean up is read from the stored selection, not from assetId.
         */
        fun newNormalStateIntentForSummaryNotification(context: Context, assetId: String?): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(EXTRA_MODE, MODE_NORMAL)
            intent.putExtra(EXTRA_REMOVE_NOTIFICATIONS, true)
            intent.putExtra("EXTRA_IS_NOTIFICATION", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            IntentUtils.addClearBackstackFlags(intent)
            return intent
        }

        /**
         * Starts in add-asset mode; firstLogin controls the tutorial and is passed on to the
         * empty-state fragment.
         */
        fun newEmptyStateIntent(context: Context, firstLogin: Boolean): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(EXTRA_FIRST_LOGIN, firstLogin)
            intent.putExtra(EXTRA_MODE, MODE_ADD_ASSET)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        /**
         * On a fresh start, onCreate applies this mode, which shows the selector and launches
         * device onboarding.
         */
        fun newOnboardingPlugInStateIntent(context: Context): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(EXTRA_MODE, MODE_PLUG_IN_DEVICE)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        /**
         * Handled by onNewIntent only when the running activity is already in normal mode. Then
         * the cancel details go to the attached HomeFragment.
         */
        fun newNormalDRACanceledIntent(context: Context, cancelEnabled: Boolean, phoneNumber: String?, providerName: String?): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(EXTRA_MODE, MODE_NORMAL)
            intent.putExtra(EXTRA_CANCEL_REQUEST, true)
            intent.putExtra(EXTRA_CANCEL_REQUEST_PHONE, phoneNumber)
            intent.putExtra(EXTRA_CANCEL_REQUEST_PROVIDER_NAME, providerName)
            intent.putExtra(EXTRA_CANCEL_REQUEST_ENABLED, cancelEnabled)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        /**
         * In normal mode, onNewIntent switches to the overview tab; the asset preference is
         * written when the intent is built.
         */
        fun newNormalDRARequestedIntent(context: Context, assetId: String?): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(EXTRA_MODE, MODE_NORMAL)
            intent.putExtra(EXTRA_DRA_CONFIRMED_REQUEST, true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            assetId?.let { Preference.SELECTED_ASSET.setValue(context, it) }
            return intent
        }

    }

}
