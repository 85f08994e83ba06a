package io.moj.mobile.android.motion.ui.home.contextualcard.card

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** The card's title as plain text. */
interface HasTitle {
    val title: String
}

/** The card's title as a string resource. */
interface HasTitleRes {
    @get:StringRes
    val titleRes: Int
}

/** The card's title as a format resource filled with [titleResArgs]. */
interface HasFormattedTitleRes : HasTitleRes {
    val titleResArgs: Array<out Any>
}

/** A title resource with a colour (a theme attribute) that replaces the one the severity gives. */
interface HasColorfulTitleRes : HasTitleRes {
    @get:AttrRes
    val titleColorRes: Int
}

/** The card's message as plain text. */
interface HasStringContent {
    val content: String
}

/** The card's message as a string resource. */
interface HasStringResContent {
    @get:StringRes
    val contentRes: Int
}

/** The card's message as a format resource filled with [contentResArgs]. */
interface HasFormattedStringResContent : HasStringResContent {
    val contentResArgs: Array<out Any>
}

/** An image shown in the card. */
interface HasDrawableResContent {
    @get:DrawableRes
    val drawableRes: Int
}

/** A text button that runs the card's action. */
interface HasButtonAction {
    @get:StringRes
    val actionTitleRes: Int
}

/** A text button tinted with the card's title colour. */
interface HasStyledButtonAction : HasButtonAction

/** An image button that runs the card's action, shown only when [showButton] is set. */
interface HasImageButtonAction {
    val showButton: Boolean

    @get:DrawableRes
    val imageResId: Int

    @get:ColorRes
    val backgroundColorResId: Int
}

/** A tap anywhere on the card runs its action. */
interface HasLayoutAction

/** Whether the action the card leads to is offered. */
interface HasButtonVisibilityCondition {
    val isActionButtonVisible: Boolean
}
