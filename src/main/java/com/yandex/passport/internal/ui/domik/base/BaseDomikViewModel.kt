package com.yandex.passport.internal.ui.domik.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError

/** What every sign-in screen's model has: its progress and the errors its screen shows. */
abstract class BaseDomikViewModel : ViewModel() {

    /** True while the screen waits for the backend. */
    val progressState = MutableLiveData(false)

    val errors = MutableLiveData<EventError>()

    val errorMapper = ErrorMapper()
}
