/*
 * Declares one callback through which a caller shows or hides bottom navigation.
 */
package io.moj.motion.util.providers

interface HomeActivityContract {
    fun showBottomNavigation(isVisible: Boolean)
}
