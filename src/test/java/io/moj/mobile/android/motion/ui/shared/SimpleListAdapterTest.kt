/*
 * Tests a list adapter of selectable rows and the fuel-type key lookup. The adapter test builds
 * rows straight from getView, with no list view, and reads which radio drawable each row's icon
 * was made from.
 */
package io.moj.mobile.android.motion.ui.shared

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.settings.notifications.vehicle.v2.NotificationFuelType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimpleListAdapterTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Compares the checked and unchecked states by the resource id the icon's drawable was created
     * from.
     */
    private fun iconOf(row: android.view.View) =
        shadowOf(row.findViewById<ImageView>(R.id.ic_radio_button).drawable).createdFromResId

    @Test
    fun tappingARowSelectsItAndChecksOnlyItsRadio() {
        val adapter = SimpleListAdapter(context, Color.RED)
        // The second argument sets the item that starts out selected.
        adapter.setList(listOf("Miles", "Kilometers"), "Miles")
        val parent = FrameLayout(context)

        // Passing null as the convert view inflates a fresh row.
        val second = adapter.getView(1, null, parent)
        assertEquals("Kilometers", second.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals(R.drawable.ic_radio_button_unchecked_black_24dp, iconOf(second))

        second.performClick()
        assertEquals("Kilometers", adapter.selectedItem)
        assertEquals(R.drawable.ic_radio_button_checked_black_24dp, iconOf(adapter.getView(1, null, parent)))
        // Row 0 is drawn by reusing the second row's view, and it comes out unchecked, so a reused
        // view is reset.
        assertEquals(R.drawable.ic_radio_button_unchecked_black_24dp, iconOf(adapter.getView(0, second, parent)))

        // A new list given without a selection clears the selection.
        adapter.setList(listOf("Miles"))
        assertEquals(null, adapter.selectedItem)
    }

    @Test
    fun fuelTypeNamesComeFromResourcesAndUnknownKeysFallBack() {
        // The key "Low" resolves to a type named "Low fuel", and a null key resolves to
        // SMART_FUEL. An unknown key with an explicit fallback returns that fallback.
        assertEquals("Low fuel", context.getString(NotificationFuelType.fromKey("Low").nameResId))
        assertEquals(NotificationFuelType.SMART_FUEL, NotificationFuelType.fromKey(null))
        assertEquals(NotificationFuelType.LOW_FUEL, NotificationFuelType.fromKey("x", NotificationFuelType.LOW_FUEL))
    }
}
