/*
 * Registers Koin definitions for the timeline view models, which callers resolve with runtime
 * parameters. The details view model is declared twice: once as a plain view model and once scoped
 * to the detail qualifier.
 */
package io.moj.motion.timeline.di

import android.app.Application
import io.moj.motion.data.datasource.TimelineDataSource
import io.moj.motion.data.repository.vehicle.VehicleInfoRepository
import io.moj.motion.timeline.viewmodel.TimelineDetailsViewModel
import io.moj.motion.timeline.viewmodel.TimelineHomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val timelineVMModule = module {
    // Parameters are destructured by position, so callers must pass the initial date, filter date
    // and VIN in that order.
    viewModel { (initialDate: String, utcEpochFilterDate: String, vin: String) ->
        TimelineDetailsViewModel(
            get(),
            initialDate,
            utcEpochFilterDate,
            vin,
            get(),
            get()
        )
    }
    scope(TIMELINE_DETAIL_QUALIFIER) {
        // Inside this scope, one instance is reused until the scope closes.
        scoped { (initialDate: String, utcEpochFilterDate: String, vin: String) ->
            TimelineDetailsViewModel(
                get(),
                initialDate,
                utcEpochFilterDate,
                vin,
                get(),
                get()
            )
        }
    }

    scope(TIMELINE_QUALIFIER) {
        // Only eventTimestamp is a Long, and a wrong type or order fails when the definition is
        // resolved.
        scoped { (timeslotTimestamp: String, eventTimestamp: Long, eventTimestampEnd: String, vin: String) ->
            TimelineHomeViewModel(
                get(),
                timeslotTimestamp,
                eventTimestamp,
                eventTimestampEnd,
                vin,
                get(),
                get()
            )
        }
    }
}
