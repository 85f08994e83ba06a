/*
 * Opens the tire scan screen from home's Services tab, taps the left front tire on the car
 * picture, gives the camera screen a generated tread JPEG, and hands the camera's result back to
 * the scan screen. The first test checks the scan `server` stores, the history cards with their
 * detail and deletion, and the sizing screen. The second recreates the activity twice and checks
 * that the tire's history and its scans still open. The third sends no picture and expects the
 * tire-not-found dialog. `openTireScan` sets `controller`, so a test can recreate the same
 * activity.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import com.wonderkiln.camerakit.CameraView
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.idle
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.ui.features.vehicles.tires.TireLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.host.StartApp
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.Instant
import javax.imageio.ImageIO

/** Tire scans and tire sizing, opened from home's Services tab. */
@RunWith(RobolectricTestRunner::class)
class TireScanTest : AppTest() {

    @Before
    fun start() {
        // as the system does when the process starts: the manifest's providers are created (Picasso's hands Picasso.get() its context)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Sign-in comes after the provider is set up, so Picasso has its context before any screen
        // loads an image.
        signIn()
    }

    /** A photo of a tread: four strips across it, each light rubber between dark grooves of the [groove] contrast given. */
    private fun tread(vararg groove: Int): ByteArray {
        // The image is 128 × 64 pixels.
        val image = BufferedImage(128, 64, BufferedImage.TYPE_INT_RGB)
        // Grey 40 everywhere, plus `groove[x / 32]` on rows where `y / 8` is even, giving
        // alternating 8-pixel bands in four 32-pixel-wide strips; `* 0x010101` copies the value
        // into R, G and B. For example, 120 gives bands of 160 and 40. Fewer than four arguments
        // throw, and a value above 215 spills past 255 into the next channel.
        for (x in 0 until 128) for (y in 0 until 64) image.setRGB(x, y, (40 + if (y / 8 % 2 == 0) groove[x / 32] else 0) * 0x010101)
        // The image is encoded as JPEG, so the bytes are a lossy version of the pixels above.
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /**
     * Set only by `openTireScan`; reading it earlier throws.
     */
    private lateinit var controller: ActivityController<TireScanActivity>

    /** Home's Services tab, its Tire scan row tapped: the tire scan screen, past its first-time note. */
    private fun openTireScan(): TireScanActivity {
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java))
        home.findViewById<View>(R.id.action_services).performClick()
        // Lets the tab's list lay out before its rows are searched.
        idle()
        val list = home.findViewById<android.view.ViewGroup>(R.id.services_list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text == app.getString(R.string.services_tire_scan) }.performClick()
        controller = Robolectric.buildActivity(TireScanActivity::class.java, StartApp.awaitStarted(app)).setup()
        // The first-time note must be showing; with no dialog, `getLatestAlertDialog()` returns
        // null and `dismiss` throws.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        return controller.get()
    }

    /** Taps the left front tire on the car picture, and takes the camera's picture of [scene] (none: what the view shows). */
    private fun photographLeftFront(screen: TireScanActivity, scene: ByteArray?) {
        val car = screen.findViewById<View>(R.id.image_vehicle_with_tires)
        val now = SystemClock.uptimeMillis()
        // A single ACTION_UP at 30 % of the picture's width and 20 % of its height, with no
        // ACTION_DOWN before it.
        car.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, car.width * 0.3f, car.height * 0.2f, 0))
        // The request intent is kept so that the camera's result is delivered back as the answer
        // to it.
        val request = StartApp.awaitStarted(app)!!
        val camera = Robolectric.buildActivity(TirePhotoActivity::class.java, request).setup().get()
        camera.findViewById<CameraView>(R.id.tire_camera).setScene(scene)
        camera.findViewById<View>(R.id.tire_shutter_button).performClick()
        waitFor { camera.isFinishing }
        // Delivers the camera's result code and data to the scan screen as the result of
        // `request`.
        shadowOf(screen).receiveResult(request, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    private fun history(screen: TireScanActivity) = screen.findViewById<RecyclerView>(R.id.tire_scan_history_recycler_view)

    /** The shown history's cards' titles (each shown once its photo is loaded). */
    private fun titles(screen: TireScanActivity) = history(screen)?.let { h ->
        (0 until h.childCount).map { h.getChildAt(it).findViewById<TextView>(R.id.tire_scan_card_title).text.toString() }
    }.orEmpty()

    @Test
    fun aTirePhotoIsScannedIntoTheTiresHistoryWhereScansAreSeenAndDeleted() {
        // The older scan is a month old, with four even strips (160 vs 40); the new photo lowers
        // the middle strips to 100 vs 40 and 60 vs 40.
        server.seedTireScan(demo.vehicleId, "LEFT_FRONT", tread(120, 120, 120, 120), Instant.now().minus(Duration.ofDays(30)))
        val screen = openTireScan()
        photographLeftFront(screen, tread(120, 60, 20, 120))
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.low_tire_health) }
        // `last()` is the scan just taken; `server` keeps its scans in order.
        val scan = server.tireScansOf(demo.vehicleId).last().getAsJsonObject("tireScanStatus")
        assertEquals(listOf("WEAR_FOUND", "High"), listOf(scan.get("status").asString, scan.get("severity").asString))
        assertEquals(listOf("Medium", "High"), scan.getAsJsonArray("issues").map { it.asJsonObject.get("severity").asString })

        // the tire's history is read again after the scan; its icon opens what was read by then
        waitFor { screen.getViewModel<TireScanVM>().getTireScanHistory(TireLocation.LEFT_FRONT)?.size == 2 }
        screen.findViewById<View>(R.id.lfTireStatus).findViewById<View>(R.id.tire_status_image_view).performClick()
        val multiple = app.getString(R.string.tire_scan_multiple_issues)
        // Newest first: the new scan with several issues, then the month-old scan with none.
        waitFor { titles(screen) == listOf(multiple, app.getString(R.string.tire_scan_no_issues_title)) }
        history(screen).getChildAt(0).performClick()
        waitFor { screen.findViewById<View>(R.id.tap_to_see_issue_textview)?.isShown == true }
        // Back from the scan's detail to the history, which must again show two cards.
        screen.onBackPressed()
        waitFor { titles(screen).size == 2 }
        // Deletes card 1, the older scan, once the dialog's positive button confirms.
        history(screen).getChildAt(1).findViewById<View>(R.id.tire_scan_card_delete_icon).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { titles(screen) == listOf(multiple) }
        // `server` holds only the new scan after the deletion.
        assertEquals(1, server.tireScansOf(demo.vehicleId).size)

        shadowOf(screen).clickMenuItem(R.id.action_tire_sizing)
        val sizing = Robolectric.buildActivity(TireSizingActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        assertTrue(StartApp.describe(sizing).contains(app.getString(R.string.tire_sizing_description)))
    }

    @Test
    fun screensTheSystemRecreatesStillOpenATiresHistoryAndItsScans() {
        // A single worn scan from three days ago.
        server.seedTireScan(demo.vehicleId, "LEFT_FRONT", tread(120, 60, 20, 120), Instant.now().minus(Duration.ofDays(3)))
        openTireScan()
        // `recreate` destroys the activity and returns a new instance from the same controller;
        // the tire's history must load again in it.
        val turned = controller.recreate().get()
        waitFor { turned.getViewModel<TireScanVM>().getTireScanHistory(TireLocation.LEFT_FRONT)?.size == 1 }
        turned.findViewById<View>(R.id.lfTireStatus).findViewById<View>(R.id.tire_status_image_view).performClick()
        waitFor { titles(turned).size == 1 }
        // Recreated a second time while the history is open: the card must still be shown and must
        // still open its scan.
        val again = controller.recreate().get()
        waitFor { titles(again).size == 1 }
        history(again).getChildAt(0).performClick()
        waitFor { again.findViewById<View>(R.id.tap_to_see_issue_textview)?.isShown == true }
    }

    @Test
    fun aPhotoWithoutATireAsksForAnotherOne() {
        val screen = openTireScan()
        // `null` scene: the picture holds no tire.
        photographLeftFront(screen, null)
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.tire_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // No scan is stored for a picture without a tire.
        assertEquals(emptyList<Any>(), server.tireScansOf(demo.vehicleId))
    }
}
