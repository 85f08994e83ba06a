/*
 * Base class for settings screens that keeps a title and a subtitle and passes each change to the
 * accessibility title helpers. The title comes from an explicit value or, failing that, from the
 * resource id each subclass supplies. The subtitle is written to the saved-state bundle and read
 * back when the activity is recreated. onResume applies both values together. A nested Runnable
 * closes the progress dialog without holding the fragment strongly.
 */
package io.moj.mobile.android.motion.ui.settings

import android.os.Bundle
import androidx.annotation.StringRes
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.util.setSubtitleForAccessibility
import io.moj.motion.base.util.setTitleAndSubtitleForAccessibility
import io.moj.motion.base.util.setTitleSupportForAccessibility
import java.lang.ref.WeakReference

abstract class SettingsFragment : BaseFragment() {

    companion object {
        private const val EXTRA_SUBTITLE = "EXTRA_SUBTITLE"
    }

    /**
     * Every assignment calls setSubtitleForAccessibility at once. This includes the restore in
     * onActivityCreated.
     */
    protected var subtitle: String? = null
        set(value) {
            field = value
            setSubtitleForAccessibility(this, value, true)
        }

    /**
     * The cast throws if the fragment is detached or hosted by a different activity, so use it
     * only while attached.
     */
    protected val settingsActivity: SettingsActivity
        get() = activity as SettingsActivity

    /**
     * Only setTitle writes this. It is not saved in the bundle, so after recreation the title
     * falls back to the resource.
     */
    private var title: String? = null

    // Falls back to the title resource when no explicit title has been set
    protected fun getTitle(): String? = title ?: run {
        // A subclass returning 0 gets null here, so onResume applies neither title nor subtitle.
        val titleResId = getTitleResId()
        if (titleResId != 0) getString(titleResId) else null
    }

    fun setTitle(value: String?) {
        title = value
        setTitleSupportForAccessibility(this, value, true)
    }

    override fun onResume() {
        super.onResume()
        getTitle()?.let { title ->
            setTitleAndSubtitleForAccessibility(this, title, subtitle, true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the subtitle is stored. A null subtitle is stored as null and restored as null.
        outState.putString(EXTRA_SUBTITLE, subtitle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Restoring through the property setter calls the accessibility helper again with the
        // saved value.
        savedInstanceState?.let { savedInstanceState ->
            subtitle = savedInstanceState.getString(EXTRA_SUBTITLE)
        }
    }

    @StringRes
    abstract fun getTitleResId(): Int

    //region..........Inner Classes / Interfaces.................................................................

    class DismissProgressRunnable(parent: SettingsFragment) : Runnable {

        //region..................Properties, Getters & Setters....................................................................................

        private val parentRef = WeakReference(parent)

        //endregion

        override fun run() {
            // Does nothing if the fragment has already been collected or dialogHelper is null.
            parentRef.get()?.dialogHelper?.dismissProgress()
        }
    }

    //endregion
}
