package io.moj.mobile.android.motion.ui.splash

import android.os.Bundle
import io.moj.java.sdk.model.Mojio
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.motion.base.core.BaseActivity
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.preferences.Preference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The launcher: hosts SplashFragment, which signs the user in and syncs the account, and opens
 * home once the sync has finished.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (savedInstanceState == null) {
            addFragment(R.id.container_content, SplashFragment.newInstance(), false, false)
        }
    }

    /**
     * Opens home once (the exit lock is shared by every sync path of the fragment): the add-vehicle
     * state when the account has no vehicle, otherwise the normal state on the stored selected
     * vehicle when it is still one of the account's, else on the first. The vehicles storage is
     * already parsed into VehiclesStorage by then.
     */
    fun finalizeInit(
        mojios: List<Mojio>,
        vehicles: List<Vehicle>,
        vehiclesStorage: VehiclesStorage?,
        firstLogin: Boolean,
        exitLock: AtomicBoolean
    ) {
        if (!exitLock.compareAndSet(false, true)) {
            return
        }
        val intent = if (vehicles.isEmpty()) {
            HomeActivity.newEmptyStateIntent(this, firstLogin)
        } else {
            val selected = Preference.SELECTED_ASSET.getValue(this)
            val assetId = vehicles.firstOrNull { it.id == selected }?.id ?: vehicles.first().id
            HomeActivity.newNormalStateIntent(this, assetId)
        }
        startActivity(intent)
        finish()
    }
}
