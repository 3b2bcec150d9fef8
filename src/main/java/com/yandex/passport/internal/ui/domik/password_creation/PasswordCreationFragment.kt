/*
 * Hosts password creation for a registration track. Each change of login or password is paired
 * with the current track and passed to the view model's password interaction, and no error code is
 * handled as a field error here.
 */
package com.yandex.passport.internal.ui.domik.password_creation

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.BasePasswordCreationFragment

/** A full account's login, checked with the backend as it is typed, and password: submitting registers it. */
internal class PasswordCreationFragment : BasePasswordCreationFragment<PasswordCreationViewModel, RegTrack>() {

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newPasswordCreationViewModel()

    /**
     * Builds nothing itself: the entered login and password go with the current track straight to
     * the password interaction's register call.
     */
    override fun onCredentialsChanged(login: String, password: String) = viewModel.passwordInteraction.register(currentTrack, login, password)

    /**
     * Returns false for every error code.
     */
    override fun isFieldErrorSupported(errorCode: String) = false

    override fun getScreenId() = DomikStatefulReporter.Screen.PASSWORD_CREATION

    companion object {
        val TAG: String = PasswordCreationFragment::class.java.canonicalName!!
    }
}
