package io.moj.mobile.android.motion.ui.shared

/**
 * The app screens use the map anchors of the base module.
 */
typealias AnchorPos = io.moj.motion.base.core.shared.AnchorPos
