package com.yandex.passport.internal.di.component

import androidx.lifecycle.ViewModel
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.flags.experiments.FrozenExperiments
import com.yandex.passport.internal.ui.domik.DomikDesignProvider
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.password.PasswordViewModel
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase

/**
 * What the screens of one sign-in share; it lives as long as the sign-in, across the host
 * activity's recreation (it is that activity's view model).
 */
class DomikComponent : ViewModel() {
    private val global = PassportInitialization.getComponent()

    val domikRouter = DomikRouter()
    val domikDesignProvider = DomikDesignProvider()
    val statefulReporter = global.statefulReporter

    /** No experiment runs on this device: every switch is off. */
    val frozenExperiments = FrozenExperiments(emptyMap(), false, false)

    val startAuthorizationUseCase = StartAuthorizationUseCase(global.loginController, CoroutineDispatchers())

    fun newPasswordViewModel() = PasswordViewModel(global.domikLoginHelper, domikRouter, global.authByCookieUseCase)
}
