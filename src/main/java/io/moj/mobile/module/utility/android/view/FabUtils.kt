package io.moj.mobile.module.utility.android.view

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

object FabUtils {

    /**
     * Marks the button as activated (e.g. a mode that is on) and tints it from a colour state list
     * whose activated state gives the "on" colour.
     */
    fun setActivated(fab: FloatingActionButton, activated: Boolean, @ColorRes colorSelectorId: Int) {
        fab.isActivated = activated
        val colors = ContextCompat.getColorStateList(fab.context, colorSelectorId)
        fab.imageTintList = colors
        fab.refreshDrawableState()
    }
}
