package ru.yandex.mobile.gasstations.view.station

import androidx.lifecycle.x
import di.SdkComponent
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import lifecycle.coroutineScope
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.services.station.StationService
import ru.elranor.utils.extensions.prepareFlow
import ru.elranor.viewmodel.ViewScreenViewModel

class StationViewModel : ViewScreenViewModel() {

    val orderBuilder = x<OrderBuilder>()

    /**
     * Each emission of stationService.state reaches orderBuilder for as long as coroutineScope
     * stays active.
     */
    init {
        (TankerSdk.component as SdkComponent).stationService.state
            .onEach {
                // Every state other than Success yields null, which is passed to l the same way as
                // a real builder.
                val state = it.let {
                    if (it is StationService.State.Success) it.orderBuilder else null
                }
                orderBuilder.l(state)
            }
            .prepareFlow()
            .launchIn(coroutineScope)
    }
}
