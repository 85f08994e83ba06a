/*
 * Declares the Koin module of view models and the list of every module the app starts Koin with.
 * Each viewModel entry builds its view model from constructor arguments that get() resolves out of
 * the other listed modules. A binding missing from those modules therefore fails when that view
 * model is first requested.
 */
package io.moj.mobile.android.motion.di

import io.moj.mobile.android.motion.data.interactor.interactorModule
import io.moj.mobile.android.motion.ui.features.vehicles.glovebox.category.DocumentCategoriesVM
import io.moj.mobile.android.motion.ui.features.vehicles.overview.battery.general.BatteryStatusInfoVM
import io.moj.mobile.android.motion.ui.features.vehicles.serviceschedule.SmartServiceScheduleViewModel
import io.moj.mobile.android.motion.ui.features.vehicles.tires.TireScanVM
import io.moj.mobile.android.motion.ui.home.HomeVM
import io.moj.mobile.android.motion.ui.settings.SettingsVM
import io.moj.mobile.android.motion.ui.settings.about.ccpa.CcpaVM
import io.moj.motion.base.di.AppBaseModuleDefinition
import io.moj.motion.data.di.networkModule
import io.moj.motion.data.di.roomModule
import io.moj.motion.timeline.di.timelineVMModule
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** Qualifies the dispatcher that background work runs on. */
val DISPATCHER_IO_QUALIFIER = named("DISPATCHER_IO")

/** The view models that the screens take from Koin (`by viewModel()` / `by sharedViewModel()`). */
internal val viewModelModule = module {
    viewModel { HomeVM(get(), get(), get(), androidApplication()) }
    viewModel { SettingsVM(get()) }
    viewModel { TireScanVM(get()) }
    // vehicleId is not a Koin binding: the screen passes it as a parameter when it requests this
    // view model.
    viewModel { (vehicleId: String) -> DocumentCategoriesVM(androidContext(), vehicleId, get(), get()) }
    viewModel { CcpaVM(get()) }
    viewModel { SmartServiceScheduleViewModel(get(), get(), get()) }
    // The third argument is the dispatcher registered under DISPATCHER_IO_QUALIFIER, so one of the
    // listed modules must declare a dispatcher under that qualifier.
    viewModel { BatteryStatusInfoVM(androidContext(), get(), get(DISPATCHER_IO_QUALIFIER)) }
}

/** Every module of the app, as App starts Koin with them for the chosen environment. */
val modules: List<Module> = listOf(
    appModule,
    repositoryModule,
    interactorModule,
    networkModule,
    roomModule,
    timelineVMModule,
    viewModelModule,
    module(moduleDeclaration = AppBaseModuleDefinition)
)
