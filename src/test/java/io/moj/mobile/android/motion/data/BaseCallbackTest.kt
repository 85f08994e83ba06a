/*
 * Checks that a failed request made for the user puts one error dialog among the fragment's child
 * fragments, and that the dialog's positive button runs the fragment's sync again with that
 * request's code. Two callbacks fail against the same fragment: one built with true and code 7,
 * one with false and code 8. The test expects exactly one DialogFragment and, after the click,
 * only 7 in the recorded syncs. The main looper is idled after each stage because the dialog and
 * the click's effects are posted rather than run at once.
 */
package io.moj.mobile.android.motion.data

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.callback.BaseCallback
import io.moj.motion.base.core.BaseFragment
import okhttp3.Request
import okio.Timeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/** A request that fails while the user waits offers Retry, which starts it again. */
@RunWith(RobolectricTestRunner::class)
class BaseCallbackTest {

    class ScreenFragment : BaseFragment() {
        /**
         * Records every request code passed to syncData, in order, so the test can see which
         * retries ran.
         */
        val synced = mutableListOf<Int>()
        override fun syncData(requestCode: Int) {
            synced += requestCode
        }
    }

    /**
     * onFailure needs some Call to receive, so this one throws from execute, does nothing
     * elsewhere and builds a fixed local URL for request().
     */
    private object NoCall : Call<String> {
        override fun execute(): Response<String> = throw IOException()
        override fun enqueue(callback: Callback<String>) {}
        override fun isExecuted() = true
        override fun cancel() {}
        override fun isCanceled() = false
        override fun clone() = this
        override fun request(): Request = Request.Builder().url("http://127.0.0.1/").build()
        override fun timeout(): Timeout = Timeout.NONE
    }

    @Test
    fun failedUserRequestIsRetriedFromTheErrorDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The branded theme is set before any dialog is shown, since the dialog takes its styling
        // from the activity's theme.
        activity.setTheme(R.style.BrandTheme_Branded)
        val fragment = ScreenFragment()
        // commitNow attaches the fragment at once, so the callbacks below can reach its
        // childFragmentManager.
        activity.supportFragmentManager.beginTransaction().add(fragment, "screen").commitNow()

        object : BaseCallback<String>(fragment, 7, true) {}.onFailure(NoCall, IOException("offline"))
        object : BaseCallback<String>(fragment, 8, false) {}.onFailure(NoCall, IOException("offline"))
        shadowOf(Looper.getMainLooper()).idle()

        // single() fails if the callback built with false had also shown a dialog, which is how
        // the test proves that code 8 shows none.
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7), fragment.synced)
    }
}
