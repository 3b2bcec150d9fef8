/*
 * Builds a screen's model from the process-wide component, chosen by the screen number given at
 * construction rather than by the class asked for. Only OPEN_WITH, which is 2, has a model; any
 * other number throws IllegalStateException.
 */
package com.yandex.passport.internal.ui.domik

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.openwith.OpenWithViewModel

/** Makes the model of a screen outside the sign-in's own component, by the screen's number. */
internal class DomikViewModelFactory(private val component: PassportProcessGlobalComponent, private val screen: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (screen) {
        OPEN_WITH -> OpenWithViewModel(component.applicationContext) as T
        else -> error("no model for screen $screen")
    }

    companion object {
        const val OPEN_WITH = 2
    }
}
