package com.yandex.passport.internal.ui.domik.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.internal.network.exception.BackendErrorException
import com.yandex.passport.internal.ui.EventError

/** What every sign-in screen's model has: its progress and the errors its screen shows. */
abstract class BaseDomikViewModel : ViewModel() {

    /** True while the screen waits for the backend. */
    val progressState = MutableLiveData(false)

    val errors = MutableLiveData<EventError>()

    /** The error a failure shows: the backend's own code, or the SDK's for a lost connection. */
    protected fun toEventError(throwable: Throwable) = when (throwable) {
        is BackendErrorException -> EventError(throwable.backendError.value, throwable)
        is PassportIOException -> EventError(EventError.NETWORK, throwable)
        else -> EventError(EventError.UNKNOWN, throwable)
    }
}
