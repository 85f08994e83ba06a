/*
 * Holds one process-wide callback that base-module code uses to start activities and log out.
 * `setCallback` must run before any read, or the lateinit property throws
 * UninitializedPropertyAccessException.
 */
package io.moj.motion.base.helper

import android.content.Context

import io.moj.motion.base.core.ILogoutCallback

class BaseHelper {
    interface BaseModuleCallback {
        fun startActivityWith(context: Context, shouldTriggerHomeView: Boolean = false)
        fun logoutFromBase(callback: ILogoutCallback)
    }

    companion object {
        lateinit var baseModuleCallback: BaseModuleCallback

        fun setCallback(callback: BaseModuleCallback) {
            baseModuleCallback = callback
        }
    }
}
