package io.moj.motion.base.core.shared

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import io.moj.motion.base.R
import io.moj.motion.base.preferences.Preference

/**
 * Asks the user to rate the app once they have seen enough completed trips: after
 * R.integer.app_rater_new_trip_count trips opened from their trip-ended notification, or
 * R.integer.app_rater_detail_trip_count trip details viewed. "Rate now" opens the app's store
 * page, "No thanks" stops the prompt for good, "Later" asks again after the next such count.
 */
class AppRaterDialogHelper {

    fun newCompletedTrip(context: Context, fragmentManager: FragmentManager) {
        countAndPrompt(
            context, fragmentManager, Preference.APP_REVIEW_NEW_TRIP_COUNT,
            context.resources.getInteger(R.integer.app_rater_new_trip_count)
        )
    }

    fun tripDetailView(context: Context, fragmentManager: FragmentManager) {
        countAndPrompt(
            context, fragmentManager, Preference.APP_REVIEW_DETAIL_TRIP_COUNT,
            context.resources.getInteger(R.integer.app_rater_detail_trip_count)
        )
    }

    private fun countAndPrompt(
        context: Context,
        fragmentManager: FragmentManager,
        counter: Preference,
        threshold: Int
    ) {
        if (Preference.APP_REVIEW_DONT_SHOW_AGAIN.getBooleanValue(context, false)) return
        val count = counter.getIntValue(context, 0) + 1
        if (count < threshold || fragmentManager.isStateSaved) {
            counter.setValue(context, count)
            return
        }
        // Counting starts over, so "Later" asks again after as many trips.
        counter.setValue(context, 0)
        showDialog(context)
    }

    private fun showDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(R.string.app_rater_title)
            .setMessage(R.string.app_rater_message)
            .setPositiveButton(R.string.app_rater_rate_now) { _, _ ->
                Preference.APP_REVIEW_DONT_SHOW_AGAIN.setValue(context, true)
                openStorePage(context)
            }
            .setNeutralButton(R.string.app_rater_later, null)
            .setNegativeButton(R.string.app_rater_no_thanks) { _, _ ->
                Preference.APP_REVIEW_DONT_SHOW_AGAIN.setValue(context, true)
            }
            .show()
    }

    private fun openStorePage(context: Context) {
        val packageName = context.packageName
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            )
        } catch (e: ActivityNotFoundException) {
            // No store app: the store's web page instead
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }
}
