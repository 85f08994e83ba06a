package io.moj.motion.timeline.di

import org.koin.core.qualifier.named

/**
 * Scope of the timeline screens: the timeline, its filter results and the adapters of their rows
 * share one TimelineHomeViewModel in the "filter" scope created with this qualifier.
 */
val TIMELINE_QUALIFIER = named("TIMELINE_QUALIFIER")

/**
 * Scope of the trip detail screens, which share one TimelineDetailsViewModel.
 */
val TIMELINE_DETAIL_QUALIFIER = named("TIMELINE_DETAIL_QUALIFIER")
