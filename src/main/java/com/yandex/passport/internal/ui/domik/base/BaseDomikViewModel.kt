package com.yandex.passport.internal.ui.domik.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.interaction.Interaction
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.DomikRouteState

/** What every sign-in screen's model has: its progress and the errors its screen shows. */
abstract class BaseDomikViewModel : ViewModel() {

    /** True while the screen waits for the backend. */
    val isLoading = MutableLiveData(false)

    val progressState: MutableLiveData<Boolean> get() = isLoading

    val errors = MutableLiveData<EventError>()

    val progressEvent: MutableLiveData<Boolean> get() = isLoading

    val errorEvent: MutableLiveData<EventError> get() = errors

    val errorMapper = ErrorMapper()

    /** Where the screen stands, for a model whose work starts from the track its screen shows. */
    open val routeState: DomikRouteState? get() = null

    /** The screen shows [error]; callable from any thread. */
    fun showError(error: EventError) = errors.postValue(error)

    /** The screen waits for the backend while [progress] holds; callable from any thread. */
    fun setProgress(progress: Boolean) = isLoading.postValue(progress)

    /** [interaction]'s work runs as long as this model. */
    fun <T : Interaction> addInteraction(interaction: T): T = interaction.also { it.scope = viewModelScope }
}
