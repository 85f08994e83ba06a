package io.moj.mobile.module.utility.android.view

import android.widget.CompoundButton

object SwitchUtils {

    /**
     * Sets the checked state from code without reporting it: the listener is taken off while the
     * state changes and put back afterwards.
     */
    fun setState(
        switch: CompoundButton,
        checked: Boolean,
        listener: CompoundButton.OnCheckedChangeListener?
    ) {
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = checked
        switch.setOnCheckedChangeListener(listener)
    }
}
