package io.moj.mobile.module.utility.android.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import io.moj.java.sdk.logging.Log
import io.moj.mobile.module.utility.android.R
import io.moj.mobile.module.utility.android.extension.getTAG

object ToolbarUtils {
    fun setupBackNavigation(toolbar: Toolbar, @AttrRes tintResId: Int): Toolbar {
        return setupNavigation(toolbar, R.drawable.ic_arrow_back_black_24dp, tintResId)
    }

    fun setupCloseNavigation(toolbar: Toolbar, @AttrRes tintResId: Int): Toolbar {
        return setupNavigation(toolbar, R.drawable.ic_close_black_24dp, tintResId)
    }

    fun setupMenuNavigation(toolbar: Toolbar, @AttrRes tintResId: Int): Toolbar {
        return setupNavigation(toolbar, R.drawable.ic_menu_black_24dp, tintResId)
    }

    private fun setupNavigation(toolbar: Toolbar, @DrawableRes iconResId: Int, @AttrRes tintResId: Int): Toolbar {
        val drawable = tintDrawable(toolbar.context, iconResId, tintResId)
        toolbar.navigationIcon = drawable
        return toolbar
    }

    private fun tintDrawable(context: Context, @DrawableRes iconResId: Int, @AttrRes tintResId: Int): Drawable {
        // Mutate so the tint does not change other users of the same icon. The !! throws if no
        // drawable comes back.
        val drawable = ContextCompat.getDrawable(context, iconResId)!!.mutate()

        DrawableCompat.setTint(drawable, calculateTint(context, tintResId))
        return drawable
    }

    private fun calculateTint(context: Context, @AttrRes resId: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(resId, value, true)
        // This returns the raw resolved data, so the attribute should resolve to a colour value.
        // ProgressBar.applyAttributeColor instead reads a resource id.
        return value.data
    }

    /**
     * Sets the given {@link Toolbar} as the action bar for the given {@link AppCompatActivity}.
     * @param backEnabled set to true or false based on whether or not back navigation is available.
     * When this param is true, make sure you call {@link AppCompatActivity#onBackPressed} or
     * similar if you override {@link AppCompatActivity#onOptionsItemSelected}
     */
    fun setupActionBar(activity: AppCompatActivity, toolbar: Toolbar, backEnabled: Boolean, @StringRes titleResId: Int): ActionBar? {
        // A titleResId of 0 means no title, so null is passed on.
        return setupActionBar(activity, toolbar, backEnabled, if (titleResId == 0) null else activity.getString(titleResId))
    }

    /**
     * Sets the given {@link Toolbar} as the action bar for the given {@link AppCompatActivity}.
     * @param backEnabled set to true or false based on whether or not back navigation is available.
     * When this param is true, make sure you call {@link AppCompatActivity#onBackPressed} or
     * similar if you override {@link AppCompatActivity#onOptionsItemSelected}
     */
    fun setupActionBar(activity: AppCompatActivity, toolbar: Toolbar, backEnabled: Boolean, title: CharSequence?, subtitle: CharSequence? = null): ActionBar? {
        // This must run before supportActionBar is read. That getter can still return null, hence
        // the safe calls below.
        activity.setSupportActionBar(toolbar)

        val actionBar = activity.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(backEnabled)
        actionBar?.title = title
        actionBar?.subtitle = subtitle

        // Now that the title has been set, get a local var for the TextView so we can do a scrolling marquee
        getToolbarTitleTextView(toolbar)?.let {
            // Skipped when the title TextView can't be reached, so the title still shows, just
            // without a marquee.
            turnOnToolbarTextViewAutoScrolling(it)
        }

        return actionBar
    }

    /**
     * Toolbar does not natively support scrolling marquee effect.
     * This is stored in toolbar as it gets instantiated.
     * It is accessed as "mTitleTextView"
     *
     * @param toolbar toolbar instance
     * @return local TextView pointing to title field in toolbar
     */
    private fun getToolbarTitleTextView(toolbar: Toolbar): TextView? {
        // returning null will be interpreted properly by whoever calls this method
        var tv: TextView? = null

        try {
            // getDeclaredField searches only the exact runtime class. For a Toolbar subclass this
            // throws, and the method returns null.
            val field = toolbar.javaClass.getDeclaredField("mTitleTextView")
            field.isAccessible = true
            // use the access to this field (now accessible) to access internal fields
            tv = field.get(toolbar) as TextView
        } catch (e: Exception) {
            // Not able to access the field, so log the error
            Log.d(getTAG(this), "Unable to get TextView for toolbar: $e")
        }

        // Null on any failure, and callers have to handle that.
        return tv
    }

    /**
     * Enables auto scrolling on a TextView. Requires TextView to have focus (see select
     * in method body)
     *
     * @param tv TextView
     */
    private fun turnOnToolbarTextViewAutoScrolling(tv: TextView) {
        // Belt and suspenders - ensure the TextView has the following attributes
        tv.isSingleLine = true
        // Marquee only takes effect on a single-line TextView, hence the setting above.
        tv.ellipsize = TextUtils.TruncateAt.MARQUEE
        tv.marqueeRepeatLimit = -1  // Repeat infinitely

        // The TextView has to be selected for the marquee to scroll.
        tv.setHorizontallyScrolling(true)
        tv.isSelected = true
    }
}
