package io.moj.mobile.android.motion.helper

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import io.moj.java.sdk.logging.Log
import io.moj.mobile.module.utility.android.os.PermissionUtils

import java.util.HashSet

/**
 * Tracks explicit user permission by delegating requests to the host [Activity] or [Fragment].
 * You should ideally request permission only once per application install. Requesting over
 * and over will be frustrating to your users.
 */
class PermissionManager {
    /**
     * Holds the permissions asked for during this instance's life. It is not persisted, so a new
     * instance starts empty.
     */
    private val requestedPermissions = HashSet<String>()

    /**
     * Will request the [permissions] unless every one of them was already requested and is
     * still not granted.
     * @param activity        to receive result of permission check
     * @param requestCode     request related code
     * @param permissions     to request should they need it
     * @return true if the permission request was made and false otherwise
     */
    fun request(activity: AppCompatActivity, requestCode: Int, vararg permissions: String): Boolean {
        return if (shouldRequest(activity, *permissions)) {
            // Recorded before asking, so a later request for the same still-denied permissions is
            // refused.
            requestedPermissions.addAll(permissions)
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
            true
        } else {
            Log.i(TAG, "Denying request for permissions: ${permissions.contentToString()}")
            false
        }
    }

    /**
     * Will request the [permissions] unless every one of them was already requested and is
     * still not granted, or the fragment is not attached to a context.
     * @param fragment        to receive result of permission check
     * @param requestCode     request related code
     * @param permissions     to request should they need it
     * @return true if the permission request was made and false otherwise
     */
    fun request(fragment: Fragment, requestCode: Int, vararg permissions: String): Boolean {
        // Checking context first keeps requireContext from throwing for a detached fragment.
        if (fragment.context != null && shouldRequest(fragment.requireContext(), *permissions)) {
            requestedPermissions.addAll(permissions)
            fragment.requestPermissions(permissions, requestCode)
            return true
        } else {
            Log.i(TAG, "Denying request for permissions: ${permissions.contentToString()}")
            return false
        }
    }

    /**
     * Force a request of permissions such as in the case where you need to know 100% that the user
     * will or will not give the permission at the beginning of their session with your application
     * (an onboarding process perhaps).
     */
    fun forceRequest(activity: AppCompatActivity, requestCode: Int, vararg permissions: String) {
        // Bypasses shouldRequest but still records the permissions, so later plain requests treat
        // them as already asked.
        requestedPermissions.addAll(permissions)
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * Force a request of permissions such as in the case where you need to know 100% that the user
     * will or will not give the permission at the beginning of their session with your application
     * (an onboarding process perhaps).
     */
    fun forceRequest(fragment: Fragment, requestCode: Int, vararg permissions: String) {
        requestedPermissions.addAll(permissions)
        fragment.requestPermissions(permissions, requestCode)
    }

    /**
     * True if any permission is already granted or has not been requested yet. False only when
     * every one was requested and is still not granted. Empty input gives false.
     */
    fun shouldRequest(context: Context, vararg permissions: String): Boolean {
        var shouldRequest = false
        for (p in permissions) {
            // The loop continues after a true result; one match is enough to decide the outcome.
            shouldRequest = shouldRequest or (PermissionUtils.hasPermission(context, p) || !requestedPermissions.contains(p))
        }
        return shouldRequest
    }

    companion object {
        private val TAG = PermissionManager::class.java.simpleName
    }
}
