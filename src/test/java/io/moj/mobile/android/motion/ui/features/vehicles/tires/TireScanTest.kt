package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import com.wonderkiln.camerakit.CameraView
import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer
import standin.host.StartApp
import java.time.Duration

/** J19: tire scans and tire sizing, opened from home's Services tab. */
@RunWith(RobolectricTestRunner::class)
class TireScanTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val server = StandInServer().start()
    private lateinit var demo: StartApp.Companion.Demo

    @Before
    fun signIn() {
        // as the system does when the process starts: the manifest's providers are created (Picasso's hands Picasso.get() its context)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        StartApp.pointAt(app, server)
        demo = StartApp.seedDemoAccount(server)
        StartApp.signIn(app)
    }

    @After
    fun stop() = server.shutdown()

    private fun await(condition: () -> Boolean) {
        for (i in 0 until 160) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /** Home's Services tab, its Tire scan row tapped: the tire scan screen, past its first-time note. */
    private fun openTireScan(): TireScanActivity {
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java))
        home.findViewById<View>(R.id.action_services).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = home.findViewById<android.view.ViewGroup>(R.id.services_list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text == app.getString(R.string.services_tire_scan) }.performClick()
        val screen = Robolectric.buildActivity(TireScanActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        return screen
    }

    /** Taps the left front tire on the car picture, and takes the camera's picture of [scene] (none: what the view shows). */
    private fun photographLeftFront(screen: TireScanActivity, scene: ByteArray?) {
        val car = screen.findViewById<View>(R.id.image_vehicle_with_tires)
        val now = SystemClock.uptimeMillis()
        car.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, car.width * 0.3f, car.height * 0.2f, 0))
        val request = StartApp.awaitStarted(app)!!
        val camera = Robolectric.buildActivity(TirePhotoActivity::class.java, request).setup().get()
        camera.findViewById<CameraView>(R.id.tire_camera).setScene(scene)
        camera.findViewById<View>(R.id.tire_shutter_button).performClick()
        await { camera.isFinishing }
        shadowOf(screen).receiveResult(request, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    @Test
    fun aPhotoWithoutATireAsksForAnotherOne() {
        val screen = openTireScan()
        photographLeftFront(screen, null)
        await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.tire_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(emptyList<Any>(), server.tireScansOf(demo.vehicleId))
    }
}
