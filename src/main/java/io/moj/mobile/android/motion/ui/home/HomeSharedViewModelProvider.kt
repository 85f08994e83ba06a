/*
 * Function object that, when invoked, gets the HomeVM shared through the fragment's activity from
 * Koin, with the optional qualifier and parameters.
 */
package io.moj.mobile.android.motion.ui.home

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class HomeSharedViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> HomeVM {
    override operator fun invoke(): HomeVM {
        return fragment.getSharedViewModel(clazz = HomeVM::class, qualifier, parameters)
    }
}
