package ru.yandex.mobile.gasstations.view.station

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.di.SdkComponent
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.services.station.StationService
import ru.elranor.utils.extensions.prepareFlow
import ru.elranor.viewmodel.ViewScreenViewModel

class StationViewModel : ViewScreenViewModel() {

    val orderBuilder = MutableLiveData<OrderBuilder>()

    /**
     * Each emission of stationService.state reaches orderBuilder for as long as viewModelScope
     * stays active.
     */
    init {
        (TankerSdk.component as SdkComponent).stationService.state
            .onEach {
                // Every state other than Success yields null, which is posted the same way as
                // a real builder.
                val state = it.let {
                    if (it is StationService.State.Success) it.orderBuilder else null
                }
                orderBuilder.postValue(state)
            }
            .prepareFlow()
            .launchIn(viewModelScope)
    }
}
