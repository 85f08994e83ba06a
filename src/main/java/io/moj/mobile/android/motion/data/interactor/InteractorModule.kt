package io.moj.mobile.android.motion.data.interactor

import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.data.interactor.user.UserInteractor
import io.moj.mobile.android.motion.data.interactor.vehicles.GloveBoxInteractor
import io.moj.mobile.android.motion.data.interactor.vehicles.ServiceScheduleInteractor
import io.moj.mobile.android.motion.data.interactor.vehicles.TireScanDefaultInteractor
import io.moj.mobile.android.motion.data.interactor.vehicles.TireScanInteractor
import io.moj.mobile.android.motion.data.repository.vehicles.DocumentDefaultRepository
import io.moj.mobile.android.motion.data.repository.vehicles.DocumentRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * The interactors the screens get from Koin, built over the repositories of repositoryModule (and
 * the documents repository, bound here). Factories, like the repositories, so nothing is shared
 * between screens.
 */
val interactorModule = module {
    factory { AssetDeviceInteractor(get()) }
    factory { UserInteractor(get()) }
    factory<DocumentRepository> {
        DocumentDefaultRepository(
            app = androidApplication() as App,
            sfApi = get()
        )
    }
    factory { GloveBoxInteractor(get(), get()) }
    factory { ServiceScheduleInteractor(get(), get()) }
    factory<TireScanInteractor> { TireScanDefaultInteractor(get()) }
}
