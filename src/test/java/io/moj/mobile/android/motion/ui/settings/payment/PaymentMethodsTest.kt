/*
 * Tests the payment-method screens. Before each test, two cards are seeded for the signed-in user.
 * Each test reaches the list from the splash screen through the drawer's account settings, and
 * builds every next activity from the intent the last tap started. The checks compare the screen's
 * texts with the methods stored on the server. The helpers must run in order: open the list, then
 * the add screen (after the add button is tapped), then fill and save the form.
 */
package io.moj.mobile.android.motion.ui.settings.payment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.dialog
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.settingsFromDrawer
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.settings.payment.addupdate.HelpActivity
import io.moj.mobile.android.motion.ui.settings.payment.addupdate.PaymentAddUpdateActivity
import io.moj.mobile.android.motion.ui.settings.payment.list.PaymentActivity
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.host.StartApp

/** Payment methods, reached from Account settings after a signed-in start. */
@RunWith(RobolectricTestRunner::class)
class PaymentMethodsTest : AppTest() {

    /**
     * Runs before each test, so the counts of 2 and 3 below start from exactly the two seeded
     * cards.
     */
    @Before
    fun start() {
        signIn { demo ->
            server.seedPaymentMethod(demo.userId, "4242424242424242")
            server.seedPaymentMethod(demo.userId, "5555555555554444")
        }
    }

    @Test
    fun listsAddsAndRemovesCards() {
        // The controller is kept, not just the activity, so the list can be driven through its
        // lifecycle later.
        val methods = openPaymentMethods()
        val list = methods.get()
        // Each row shows the card type and the last four digits of the seeded number.
        waitFor { texts(list).containsAll(listOf("Visa •••• 4242", "Mastercard •••• 4444")) }

        list.findViewById<View>(R.id.fab_add_payment_method).performClick()
        val add = addCardScreen()
        enterCard(add, "4000 0566 5566 5556", "12/30")
        // Saving adds a third method. The check below reads the new card as the last one, so it
        // relies on the server appending.
        waitFor { server.paymentMethodsOf(demo.userId).size == 3 }
        assertEquals("5556", server.paymentMethodsOf(demo.userId).last().get("Last4").asString)
        // The list goes through the lifecycle of coming back from another screen before its result
        // is delivered.
        methods.pause().stop().restart().start().resume()
        // Passes the add screen's result code and data back to the list as the result of the
        // intent that started it. The new card shows in the list only after this.
        shadowOf(list).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        waitFor { texts(list).contains("Visa •••• 5556") }

        // Removal mode, row selection, delete and the confirmation dialog found by its tag must
        // come in this order.
        shadowOf(list).clickMenuItem(R.id.action_remove)
        tap(list, "Mastercard •••• 4444")
        (list as FragmentActivity).findViewById<View>(R.id.btn_delete).performClick()
        dialog(list, "TAG_REMOVAL_CONFIRMATION_DIALOG").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { server.paymentMethodsOf(demo.userId).size == 2 }
        // The server keeps no method ending in the removed card's last four digits.
        assertTrue(server.paymentMethodsOf(demo.userId).none { it.get("Last4").asString == "4444" })
        waitFor { !texts(list).contains("Mastercard •••• 4444") }
    }

    @Test
    fun aWrongFieldShowsItsMessageUntilCorrectedAndTheCvcHelpExplainsTheCode() {
        openPaymentMethods().get().findViewById<View>(R.id.fab_add_payment_method).performClick()
        val add = addCardScreen()
        // A short number sets the number field's error on save.
        enterCard(add, "4000 12", "12/30")
        assertEquals(app.getString(R.string.payment_error_card_number), add.findViewById<EditText>(R.id.edit_card_number).error?.toString())
        // A valid number clears that error, while month 13 trips the expiry error.
        enterCard(add, "4000 1234 5678 9010", "13/30")
        assertEquals(null, add.findViewById<EditText>(R.id.edit_card_number).error)
        assertEquals(app.getString(R.string.payment_error_expiry), add.findViewById<EditText>(R.id.edit_card_expiry).error?.toString())
        // Still only the two seeded cards: neither failed save reached the server.
        assertEquals(2, server.paymentMethodsOf(demo.userId).size)

        tap(add, app.getString(R.string.payment_cvc_help_link))
        // The help link starts the help activity, built here from the intent the link's tap
        // started.
        val help = Robolectric.buildActivity(HelpActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        assertTrue(texts(help).contains(app.getString(R.string.payment_cvc_help_message)))
    }

    private fun openPaymentMethods(): ActivityController<PaymentActivity> {
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        // Opens account settings from the drawer of the screen the start lands on.
        val account = settingsFromDrawer(home, R.string.nav_account)
        tap(account, app.getString(R.string.settings_account_payment))
        // Built from the intent that tapping the payment row started.
        return Robolectric.buildActivity(PaymentActivity::class.java, StartApp.awaitStarted(app)).setup()
    }

    /** The add screen opened from the list, with its "Debit or credit card" row tapped. */
    private fun addCardScreen(): Activity {
        // Uses the intent the add button started, so it must be called after that tap.
        val add = Robolectric.buildActivity(PaymentAddUpdateActivity::class.java, StartApp.awaitStarted(app)).setup().get()
        tap(add, app.getString(R.string.payment_debit_or_credit_card))
        return add
    }

    /**
     * Fills all four fields, with a fixed holder name and CVC, then saves. Any field errors come
     * from this save.
     */
    private fun enterCard(add: Activity, number: String, expiry: String) {
        add.findViewById<EditText>(R.id.edit_cardholder_name).setText("Dana Driver")
        add.findViewById<EditText>(R.id.edit_card_number).setText(number)
        add.findViewById<EditText>(R.id.edit_card_expiry).setText(expiry)
        add.findViewById<EditText>(R.id.edit_card_cvc).setText("123")
        add.findViewById<View>(R.id.btn_save).performClick()
    }
}
