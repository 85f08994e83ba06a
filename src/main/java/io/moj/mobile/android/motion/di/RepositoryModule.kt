/*
 * Registers Koin bindings that map each repository interface to its default implementation, so
 * callers request the interface and get a new instance on every resolution. Constructor arguments
 * come from the Android context or application that Koin holds, and from get() lookups, which Koin
 * resolves by parameter type against definitions registered in other modules. The module must be
 * loaded into the Koin container before any of these interfaces is requested.
 */
package io.moj.mobile.android.motion.di

import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.repository.AssetDeviceRepository
import io.moj.mobile.android.motion.data.repository.AssetDeviceDefaultRepository
import io.moj.mobile.android.motion.data.repository.repairShops.RepairShopsDefaultRepository
import io.moj.mobile.android.motion.data.repository.repairShops.RepairShopsRepository
import io.moj.mobile.android.motion.data.repository.user.CcpaDefaultRepository
import io.moj.mobile.android.motion.data.repository.user.CcpaRepository
import io.moj.mobile.android.motion.data.repository.user.UserDefaultRepository
import io.moj.mobile.android.motion.data.repository.user.UserRepository
import io.moj.mobile.android.motion.data.repository.vehicles.ServiceScheduleDefaultRepository
import io.moj.mobile.android.motion.data.repository.vehicles.ServiceScheduleRepository
import io.moj.mobile.android.motion.data.repository.vehicles.TireDefaultRepository
import io.moj.mobile.android.motion.data.repository.vehicles.TireRepository
import io.moj.mobile.android.motion.data.repository.vehicles.VehicleDefaultRepository
import io.moj.mobile.android.motion.data.repository.vehicles.VehicleInfoDefaultRepository
import io.moj.mobile.android.motion.data.repository.vehicles.VehicleRepository
import io.moj.mobile.android.motion.ui.ecall.countdown.repository.EmergencyDefaultRepository
import io.moj.mobile.android.motion.ui.ecall.countdown.repository.EmergencyRepository
import io.moj.motion.data.repository.vehicle.VehicleInfoRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Every binding uses factory rather than single, so two injection sites never share one
 * repository's in-memory state.
 */
internal val repositoryModule = module {

    factory<AssetDeviceRepository> {
        // Takes the plain context instead of casting the application, so this binding does not
        // depend on the Application subclass.
        AssetDeviceDefaultRepository(
            context = androidContext(),
            cp = get(),
            gson = get()
        )
    }

    factory<VehicleRepository> {
        // The cast to App throws ClassCastException if the running Application is another class,
        // and it is checked each time this factory runs, not when the module loads.
        VehicleDefaultRepository(
            app = androidApplication() as App,
            gson = get(),
            cp = get(),
            v2Api = get(),
            v1Api = get(),
        )
    }

    factory<UserRepository> {
        UserDefaultRepository(
            app = androidApplication() as App,
        )
    }
    factory<TireRepository> {
        TireDefaultRepository(
            app = androidApplication() as App,
            imageApi = get(),
            sfApi = get()
        )
    }

    factory<CcpaRepository> {
        CcpaDefaultRepository(
            app = androidApplication() as App,
            v2Api = get(),
        )
    }

    factory<RepairShopsRepository> {
        RepairShopsDefaultRepository(
            app = androidApplication() as App,
            serviceLinkApi = get()
        )
    }

    // Like the VehicleInfoRepository binding below, this one needs no context or application, only
    // a dependency resolved by get().
    factory<EmergencyRepository> {
        EmergencyDefaultRepository(
            api = get(),
        )
    }
    factory<ServiceScheduleRepository> {
        ServiceScheduleDefaultRepository(
            app = androidApplication() as App,
            sfApi = get()
        )
    }

    // This interface lives in a separate data package and is bound here to this app's
    // implementation.
    factory<VehicleInfoRepository> {
        VehicleInfoDefaultRepository(
            cp = get()
        )
    }
}
