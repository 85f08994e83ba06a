/*
 * Covers roadside assistance under Robolectric, each test signed in by the @Before step. Most
 * tests reach the roadside screen through openRoadside, which starts from the splash, switches
 * home to its Services tab and taps the roadside entry. The tests cover the terms gate, sending a
 * request, a request covered by remaining benefits, the flat-tire tutorial, home's card for an
 * open request with its call and cancel actions, and a tow destination found by search. Outcomes
 * are read from the test server's stored requests and benefits. The private sheet and tap helpers
 * reach into a bottom sheet's dialog window, which is separate from the activity's window.
 */
package io.moj.mobile.android.motion.ui.roadside

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ListPopupWindow
import android.widget.TextView
import io.moj.java.sdk.Resource
import io.moj.mobile.android.motion.ui.shared.TermsActivity
import io.moj.mobile.android.motion.ui.home.HomeActivity
import io.moj.mobile.android.motion.ui.home.contextualcard.RoadsideRequestOptionBottomSheetFragment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import io.moj.mobile.android.motion.AppTest
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.RoadsideAssistanceActivity
import io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.info.AllstateSendHelpToFragment
import io.moj.mobile.android.motion.data.feature.places.WrappedAutocompletePrediction
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.addressPicker.LocationPickerDialogFragment
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.dialog
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.tap
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.texts
import io.moj.mobile.android.motion.ui.settings.AccountSettingsTest.Companion.waitFor
import io.moj.mobile.android.motion.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import standin.host.ShadowGeocoderService
import standin.host.StartApp

/** Roadside assistance, reached from home's Services tab after a signed-in start. */
@RunWith(RobolectricTestRunner::class)
class RoadsideTest : AppTest() {

    @Before
    fun start() {
        // Every test starts signed in as the demo user.
        signIn()
    }

    /**
     * Builds the roadside activity from the intent that the tap started. It is returned as
     * Activity, so tests that need the fragment manager cast it to FragmentActivity.
     */
    private fun openRoadside(): Activity {
        val home = StartApp.run(app, Intent(app, SplashActivity::class.java), hops = 1)
        // The Services action is clicked first so that the roadside entry is on screen for tap to
        // find by its text.
        home.findViewById<View>(R.id.action_services).performClick()
        tap(home, app.getString(R.string.services_roadside_assistance))
        return Robolectric.buildActivity(RoadsideAssistanceActivity::class.java, StartApp.awaitStarted(app)).setup().get()
    }

    @Test
    fun termsAcceptedOnTheFirstVisitAreStoredAndLeadToTheServiceMenu() {
        // The terms key is stored as declined, so the screen shows its terms checkbox rather than
        // the service menu.
        val key = app.getString(R.string.roadside_assistance_terms_acceptance_key)
        server.seedStorage(Resource.USER.path, demo.userId, key, "declined")
        val roadside = openRoadside()

        // Ticking the checkbox starts the terms screen. Accepting there and passing its result
        // back is what stores the answer.
        roadside.findViewById<CheckBox>(R.id.check_tos).performClick()
        val termsIntent = StartApp.awaitStarted(app)!!
        val terms = Robolectric.buildActivity(TermsActivity::class.java, termsIntent).setup().get()
        terms.findViewById<View>(R.id.btn_accept).performClick()
        shadowOf(roadside).receiveResult(termsIntent, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)

        // The server must hold accepted under the key, and the service menu must then show tow.
        waitFor { server.storageOf(Resource.USER.path, demo.userId)[key] == "accepted" }
        waitFor { texts(roadside).contains(app.getString(R.string.allstate_service_tow)) }
    }

    @Test
    fun requestsAServiceForTheCarFromTheServiceMenu() {
        val roadside = openRoadside()
        // The menu fills in after load. With no benefits seeded, the screen shows the help
        // description for none.
        waitFor { texts(roadside).contains(app.getString(R.string.allstate_service_jump_start)) }
        assertTrue(texts(roadside).contains(app.getString(R.string.roadside_assistance_help_description_none)))
        tap(roadside, app.getString(R.string.allstate_service_jump_start))
        // Picking a service opens the send-help-to dialog fragment; choosing the car's location
        // fills the request form.
        val sendTo = (roadside as FragmentActivity).supportFragmentManager.findFragmentByTag(AllstateSendHelpToFragment.TAG) as DialogFragment
        sendTo.dialog!!.findViewById<View>(R.id.send_to_my_car_location_layout).performClick()
        // Waits until the user's full name shows and send is enabled before sending.
        waitFor { texts(roadside).contains("Dana Driver") && roadside.findViewById<View>(R.id.send_request).isEnabled }
        tap(roadside, app.getString(R.string.service_request_send_request))
        // Sending asks for confirmation under this tag, and its positive button posts the request.
        dialog(roadside, "TAG_SEND_CONFIRMATION_DIALOG").getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { server.roadsideRequestsOf(demo.userId).isNotEmpty() }
        // single fails unless exactly one request was stored, and the VIN checked is the demo
        // vehicle's.
        val sent = server.roadsideRequestsOf(demo.userId).single()
        assertEquals("JUMP_START", sent.get("serviceType").asString)
        assertEquals("1HGCM82633A004352", sent.get("vin").asString)
        assertEquals("NEW_JOB", sent.get("status").asString)
    }

    @Test
    fun aUserWithBenefitsLeftHasAJumpStartCoveredAndThenOneLeft() {
        // Two benefits are seeded, so the no-benefits text is gone and the jump start is offered
        // as covered.
        server.seedRoadsideBenefits(demo.userId, 2)
        val roadside = openRoadside() as FragmentActivity
        waitFor { texts(roadside).contains(app.getString(R.string.allstate_service_jump_start)) }
        assertFalse(texts(roadside).contains(app.getString(R.string.roadside_assistance_help_description_none)))
        tap(roadside, app.getString(R.string.allstate_service_jump_start))
        (roadside.supportFragmentManager.findFragmentByTag(AllstateSendHelpToFragment.TAG) as DialogFragment)
            .dialog!!.findViewById<View>(R.id.send_to_my_car_location_layout).performClick()

        // The message is formatted with 1 and "benefit": 2 were seeded, so 1 is left after this
        // request.
        waitFor { texts(roadside).contains(app.getString(R.string.allstate_confirm_service_covered_message_text, 1, "benefit")) }
        tap(roadside, app.getString(R.string.allstate_confirm_service_covered_button_text))
        // Here the covered button itself sends the request. The test only waits for the result
        // alert before reading the stored request, with no confirmation step.
        dialog(roadside, AlertDialogFragment::class.java.simpleName)
        val sent = server.roadsideRequestsOf(demo.userId).single()
        assertEquals("JUMP_START", sent.get("serviceType").asString)
        assertTrue(sent.get("covered").asBoolean)
        // The server's count drops from 2 to 1.
        assertEquals(1, server.roadsideBenefitsOf(demo.userId))
    }

    @Test
    fun theFlatTireServiceShowsItsTutorialAndTheRequestGoesOnFromIt() {
        val roadside = openRoadside() as FragmentActivity
        waitFor { texts(roadside).contains(app.getString(R.string.allstate_service_flat_tire)) }
        // Flat tire opens a tutorial pager before the request form.
        tap(roadside, app.getString(R.string.allstate_service_flat_tire))
        waitFor { texts(roadside).contains(app.getString(R.string.ra_flat_tier_tutorial_instruction_1)) }
        // Jumps the pager to its third page (index 2), where the last instruction text shows.
        roadside.findViewById<ViewPager>(R.id.pager).currentItem = 2
        waitFor { texts(roadside).contains(app.getString(R.string.ra_flat_tier_tutorial_instruction_desc_3)) }

        // The tutorial's request button leads into the same send-to dialog as the other services.
        tap(roadside, app.getString(R.string.roadside_request_title_flat_tire))
        (roadside.supportFragmentManager.findFragmentByTag(AllstateSendHelpToFragment.TAG) as DialogFragment)
            .dialog!!.findViewById<View>(R.id.send_to_my_car_location_layout).performClick()
        // Checks only the flat-tire description and that the send button exists; nothing is sent.
        waitFor { texts(roadside).contains(app.getString(R.string.service_request_description_flat_tire)) && roadside.findViewById<View>(R.id.send_request) != null }
    }

    @Test
    fun homeFollowsTheOpenRequestCallsItsProviderAndCancelsIt() {
        // An open tow request for the demo VIN is seeded before the start, so home shows its card.
        val requestId = server.seedRoadsideRequest(demo.userId, mapOf("vin" to "1HGCM82633A004352", "serviceType" to "TOW"))
        // The device is given telephony before the start, since the test later dials.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The controller is kept so that later intents can be delivered to this same home with
        // newIntent.
        val controller = Robolectric.buildActivity(HomeActivity::class.java, StartApp.awaitStarted(app)).setup()
        val home = controller.get()
        waitFor { texts(home).contains("Tow request sent") }

        // The server moves the request on with a provider name and phone. Ten seconds of
        // main-looper time lets home's scheduled work run and show the booked state.
        server.advanceRoadsideRequest(requestId, mapOf("providerName" to "Harbour Towing", "providerPhone" to "+15550199"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor { texts(home).contains("Tow booked") }

        // The card's action starts an intent that the test feeds back to home, which then shows
        // the options sheet.
        tap(home, app.getString(R.string.card_roadside_request_action))
        controller.newIntent(StartApp.awaitStarted(app))
        tap(sheet(home), "Call Harbour Towing")
        // the call waits for the permission, then dials the provider that was tapped
        val asked = shadowOf(home).lastRequestedPermission
        // Only CALL_PHONE is asked for.
        assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // The grant is delivered by hand with the request code home used, since Robolectric shows
        // no permission dialog.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The dial intent carries the provider's phone as a tel: URI.
        assertEquals("tel:+15550199", shadowOf(app).nextStartedActivity.data.toString())

        // The sheet is opened again the same way for the cancel option.
        tap(home, app.getString(R.string.card_roadside_request_action))
        controller.newIntent(StartApp.awaitStarted(app))
        tap(sheet(home), app.getString(R.string.home_allstate_cancel_request))
        // The server marks the only request CANCELLED, and home then shows the cancellation
        // message in the call dialog.
        waitFor { server.roadsideRequestsOf(demo.userId).single().get("status").asString == "CANCELLED" }
        val cancelled = dialog(home, "TAG_CALL_ALLSTATE_DIALOG")
        assertEquals(app.getString(R.string.home_allstate_request_cancellation_msg), cancelled.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun towsTheCarToAPlaceFoundInTheLocationPicker() {
        // Three places are registered with the geocoder shadow, and two of them have "Garage" in
        // their name.
        ShadowGeocoderService.place("3 Water St, Vancouver", 49.284, -123.109, name = "Gastown Garage")
        ShadowGeocoderService.place("12 Main St, Vancouver", 49.27, -123.10, name = "Main St Garage")
        ShadowGeocoderService.place("1 Harbour Rd, Vancouver", 49.29, -123.12, name = "Harbour Fuel")
        val roadside = openRoadside() as FragmentActivity
        waitFor { texts(roadside).contains(app.getString(R.string.allstate_service_tow)) }
        tap(roadside, app.getString(R.string.allstate_service_tow))
        (roadside.supportFragmentManager.findFragmentByTag(AllstateSendHelpToFragment.TAG) as DialogFragment)
            .dialog!!.findViewById<View>(R.id.send_to_my_car_location_layout).performClick()
        // The tow form needs the car's location before the destination row is used.
        waitFor { roadside.findViewById<View>(R.id.send_request)?.isEnabled == true }
        roadside.findViewById<View>(R.id.towDestinationLayout).performClick()

        // The destination row opens the location picker dialog, whose search box is an
        // AutoCompleteTextView.
        val picker = (roadside.supportFragmentManager.findFragmentByTag(LocationPickerDialogFragment.TAG) as DialogFragment).dialog!!
        val search = picker.findViewById<AutoCompleteTextView>(R.id.edit_search_box)!!
        search.setText("garage")
        // Typing garage matches two of the three places.
        waitFor { search.adapter.count == 2 }
        val found = (0 until 2).map { (search.adapter.getItem(it) as WrappedAutocompletePrediction).getFullText(null).toString() }
        assertEquals(listOf("3 Water St, Vancouver", "12 Main St, Vancouver"), found) // the nearest first
        search.showDropDown() // as the box does itself in a focused window (Robolectric gives the dialog's window no focus)
        // The dropdown is AutoCompleteTextView's private mPopup field. It is read by reflection so
        // that its rows can be clicked.
        val dropDown = ReflectionHelpers.getField<ListPopupWindow>(search, "mPopup")
        waitFor { dropDown.listView?.childCount == 2 }
        // Position 1 is the second result, the Main St place.
        dropDown.performItemClick(1)
        waitFor { texts(roadside).contains("12 Main St, Vancouver") }

        tap(roadside, app.getString(R.string.service_request_send_request))
        dialog(roadside, "TAG_SEND_CONFIRMATION_DIALOG").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The result alert follows the confirmation here and carries the sent-request message.
        val sent = dialog(roadside, AlertDialogFragment::class.java.simpleName)
        assertEquals(app.getString(R.string.allstate_confirm_service_covered_sent_request_dialog_msg), sent.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val request = server.roadsideRequestsOf(demo.userId).single()
        assertEquals("TOW", request.get("serviceType").asString)
        // The destination holds the picked place's coordinates, and -123.10 is serialized as
        // -123.1 in the JSON.
        assertEquals("{\"lat\":49.27,\"lng\":-123.1}", request.get("destinationLocation").toString())
    }

    /** The options sheet that the card's action opened, as its dialog shows it. */
    private fun sheet(home: Activity): View {
        // The sheet is added after home handles the intent, so the test waits for the fragment
        // before reading its dialog's window.
        waitFor { (home as FragmentActivity).supportFragmentManager.findFragmentByTag(RoadsideRequestOptionBottomSheetFragment.TAG) != null }
        return ((home as FragmentActivity).supportFragmentManager.findFragmentByTag(RoadsideRequestOptionBottomSheetFragment.TAG) as DialogFragment)
            .dialog!!.window!!.decorView
    }

    /**
     * Clicks the first TextView, depth first, whose text equals text, then idles the main looper.
     * Unlike the companion tap, it does not skip hidden views or climb to a clickable parent, and
     * the !! fails when nothing matches.
     */
    private fun tap(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
