/*
 * Signs in with two seeded receipts, selects home's Glovebox tab, which starts the PIN screen, and
 * enters the PIN that `server` holds for `PHONE`. The main test then lists the receipts, adds one
 * from a gallery photo, edits another and deletes a third, checking each change in `server`'s
 * documents. The second test types a wrong PIN and expects the error to show while the screen
 * stays open. The helpers walk the whole view tree to find a text's clickable row or a form field
 * by its hint. `home` is a field because the PIN result has to be delivered back to it.
 */
package io.moj.mobile.android.motion.ui.glovebox

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.GloveBoxActivity
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.authentication.GloveBoxAuthenticationActivity
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import io.moj.motion.base.core.model.enums.DocumentCategory
import io.moj.motion.base.core.model.enums.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.host.StartApp
import java.io.File

/** The glovebox, reached from home's Glovebox tab after the SMS PIN check. */
@RunWith(RobolectricTestRunner::class)
class GloveboxTest : AppTest() {

    /**
     * Set by `pinScreen`; the PIN result and the receipt category tap both go through it.
     */
    private lateinit var home: Activity

    @Before
    fun start() {
        signIn { demo ->
            listOf("Oil change", "Airport parking").forEach {
                // Both documents are receipts costing 45.5, seeded with "Oil change" first and
                // "Airport parking" second.
                server.seedDocument(demo.vehicleId, mapOf("name" to it, "documentType" to "RECEIPT", "receipt" to mapOf("cost" to 45.5)))
            }
        }
    }

    /** Taps home's Glovebox tab; returns the PIN screen it opens once the PIN was sent, and its intent. */
    private fun pinScreen(): Pair<Activity, Intent> {
        home = StartApp.run(app, Intent(app, SplashActivity::class.java))
        // Setting the selected item acts like a tap on the tab; the tab must start the PIN screen
        // rather than the glovebox.
        home.findViewById<BottomNavigationView>(R.id.layout_tabs).selectedItemId = R.id.action_glovebox
        val intent = StartApp.awaitStarted(app)!!
        assertEquals(GloveBoxAuthenticationActivity::class.java.name, intent.component?.className)
        val pin = Robolectric.buildActivity(GloveBoxAuthenticationActivity::class.java, intent).setup().get()
        // The PIN screen is returned only once `server` holds a PIN for the user at `PHONE`, so
        // the correct PIN can be read from it.
        waitFor { server.pinFor(demo.userId, PHONE) != null }
        return pin to intent
    }

    @Test
    fun afterThePinTheReceiptsAreListedAddedEditedAndDeleted() {
        val (pin, pinIntent) = pinScreen()
        pin.findViewById<EditText>(R.id.pin).setText(server.pinFor(demo.userId, PHONE))
        shadowOf(pin).clickMenuItem(R.id.verify)
        waitFor { pin.isFinishing }
        // The PIN screen's result code is passed back to home through the kept intent, with no
        // data.
        shadowOf(home).receiveResult(pinIntent, shadowOf(pin).resultCode, null)

        // Tapping the receipts category row starts the glovebox list.
        tapText(home, DocumentCategory.RECEIPT.title(app))
        val box = Robolectric.buildActivity(GloveBoxActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        waitFor { shows(box, "Oil change") && shows(box, "Airport parking") }

        box.findViewById<View>(R.id.fab_add_document).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.gallery_option_layout) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.gallery_option_layout).performClick()
        // 64 bytes valued 0 to 63, written to the cache directory so that a file Uri can stand as
        // the gallery's answer.
        val photo = File(app.cacheDir, "receipt.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The gallery pick is the next activity started for a result; it is answered with
        // RESULT_OK and the file's Uri.
        shadowOf(box).receiveResult(shadowOf(box).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // the receipt's kind, then its form, whose date (today's) is saved with it
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The receipt-kind dialog's "Parking" text is tapped through its nearest clickable
        // ancestor.
        row(views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == "Parking" }).performClick()
        waitFor { field(box, R.string.glovebox_document_name) != null }
        field(box, R.string.glovebox_document_name)!!.setText("Car wash")
        shadowOf(box).clickMenuItem(R.id.save)
        // The form has closed once its name field is gone, and the list shows the new receipt.
        waitFor { shows(box, "Car wash") && field(box, R.string.glovebox_document_name) == null }
        waitFor { server.documentsOf(demo.vehicleId).any { it.get("name").asString == "Car wash" } }
        val saved = server.documentsOf(demo.vehicleId).single { it.get("name").asString == "Car wash" }
        assertTrue(saved.toString(), saved.has("imageUri") && saved.getAsJsonObject("receipt").get("receiptType").asString == "PARKING")
        // `issueDate` must be present and non-null: a missing field gives null, `?: true` turns
        // that into true, and the assertion fails.
        assertEquals(saved.toString(), false, saved.getAsJsonObject("receipt").get("issueDate")?.isJsonNull ?: true)

        tapText(box, "Airport parking")
        // Opening a receipt shows it without the form, so the edit menu item is needed to bring
        // the name field back.
        waitFor { shows(box, "Airport parking") && field(box, R.string.glovebox_document_name) == null }
        shadowOf(box).clickMenuItem(R.id.edit)
        waitFor { field(box, R.string.glovebox_document_name) != null }
        field(box, R.string.glovebox_document_name)!!.setText("Parking downtown")
        shadowOf(box).clickMenuItem(R.id.save)
        waitFor { shows(box, "Parking downtown") && field(box, R.string.glovebox_document_name) == null }
        assertTrue(server.documentsOf(demo.vehicleId).any { it.get("name").asString == "Parking downtown" })

        box.onBackPressed()
        // A long click on the row brings up the delete button in the decor view.
        rowOf(box, "Oil change").performLongClick()
        waitFor { box.window.decorView.findViewById<View>(R.id.btn_delete) != null }
        box.window.decorView.findViewById<View>(R.id.btn_delete).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<Button>(android.R.id.button1) != null }
        // `button1` is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        waitFor { !shows(box, "Oil change") && shows(box, "Car wash") }
        // `server` keeps the remaining two in order: the renamed seeded receipt, then the added
        // one.
        assertEquals(listOf("Parking downtown", "Car wash"), server.documentsOf(demo.vehicleId).map { it.get("name").asString })
    }

    @Test
    fun aWrongPinShowsTheErrorAndKeepsThePinScreen() {
        val (pin, _) = pinScreen()
        // The typed PIN is 0000.
        pin.findViewById<EditText>(R.id.pin).setText("0000")
        shadowOf(pin).clickMenuItem(R.id.verify)
        waitFor { pin.findViewById<View>(R.id.error).visibility == View.VISIBLE }
        assertTrue(StartApp.describe(pin).contains(app.getString(R.string.glovebox_two_factor_error)))
        assertFalse(pin.isFinishing)
    }

    /**
     * A lazy depth-first, parent-first walk over `root` and all its descendants.
     */
    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /**
     * True only when some trimmed line of the rendered screen equals `text` exactly.
     */
    private fun shows(activity: Activity, text: String) = StartApp.describe(activity).lines().any { it.trim() == text }

    /**
     * Climbs the parents until a view with click listeners; without one, the climb reaches a
     * parent that is not a View, and the cast throws.
     */
    private fun row(view: View): View = if (view.hasOnClickListeners()) view else row(view.parent as View)

    /** The row of the TextView showing [text], once it is shown. */
    private fun rowOf(activity: Activity, text: String): View {
        // A lambda, so each call searches again and matches only a TextView that is shown.
        val shown = { views(activity.window.decorView).firstOrNull { it is TextView && it.text == text && it.isShown } }
        waitFor { shown() != null }
        return row(shown()!!)
    }

    private fun tapText(activity: Activity, text: String) = rowOf(activity, text).performClick()

    /**
     * The first shown text input whose hint is the given string; null when no form is open, which
     * the tests use as the sign that the form has closed.
     */
    private fun field(activity: Activity, hint: Int): EditText? = views(activity.window.decorView)
        .filterIsInstance<TextInputLayout>().firstOrNull { it.isShown && it.hint == app.getString(hint) }?.editText

    private companion object {
        /**
         * The number `server.pinFor` is asked about, both to wait for the PIN and to read it.
         */
        const val PHONE = "+15550100"
    }
}
