package com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation

import kotlin.jvm.internal.Lambda

internal class OpenUrlAction(private val fragment: PhoneConfirmationFragment) :
    Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(url: String) {
        // The view model is read on each call, not captured when the action is built.
        val model = this.fragment.viewModel
        // The second parameter of openUrl keeps its default value
        model.urlOpener.openUrl(url, params = model.urlParamsProvider.paramsFor(url))
    }
}
