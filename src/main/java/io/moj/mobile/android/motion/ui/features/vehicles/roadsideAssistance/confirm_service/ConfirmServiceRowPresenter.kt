/*
 * Keeps a row's two text views and its accessibility description in step: each property reads
 * straight from its text view, and each setter writes the text and then rebuilds the description
 * from both current values.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.roadsideAssistance.confirm_service

import android.view.View
import android.widget.TextView
import io.moj.mobile.android.motion.R

/**
 * One "key: value" row of a confirm-service screen. The row is read aloud as key then value.
 */
class ConfirmServiceRowPresenter(private val row: View) {

    private val keyTextView: TextView = row.findViewById(R.id.txt_row_key)
    private val valueTextView: TextView = row.findViewById(R.id.txt_row_value)

    var key: String?
        get() = keyTextView.text?.toString()
        set(value) {
            keyTextView.text = value
            updateContentDescription()
        }

    var value: String?
        get() = valueTextView.text?.toString()
        set(value) {
            valueTextView.text = value
            updateContentDescription()
        }

    private fun updateContentDescription() {
        // Joins the two texts with one space, so key "Colour" and value "Red" give "Colour Red".
        row.contentDescription = listOfNotNull(key, value).joinToString(" ")
    }
}
