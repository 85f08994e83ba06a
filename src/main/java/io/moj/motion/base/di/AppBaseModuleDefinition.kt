/*
 * Registers four singletons on a given Koin module: a JSON parser, two helpers built from the
 * Android context, and the default keys provider.
 */
package io.moj.motion.base.di

import com.google.gson.JsonParser
import io.moj.motion.base.helper.GoogleApiClientHelper
import io.moj.motion.base.util.UnitConversionManager
import io.moj.motion.util.providers.DefaultKeysProvider
import io.moj.motion.util.providers.KeysProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object AppBaseModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single { JsonParser() }
            single { GoogleApiClientHelper(androidContext()) }
            single { UnitConversionManager(androidContext()) }
            // Typed as KeysProvider, so this binding resolves requests for the interface type.
            single<KeysProvider> { DefaultKeysProvider() }
        }
    }
}
