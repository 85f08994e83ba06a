package io.moj.mobile.android.motion.ui.home.contextualcard.card

/**
 * The card's sort key: lower values come first.
 */
fun ContextualCard.getPriority(): Int = priority
