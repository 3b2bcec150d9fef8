package ru.yandex.mobile.gasstations.view.order

import ru.elranor.android.sdk.navigator.services.station.StationService
import ru.elranor.viewmodel.ViewScreenViewModel

class OrderViewModel(
    stationId: String,
    isRestored: Boolean,
    openedState: OrderView.OpenedState,
    stationService: StationService,
) : ViewScreenViewModel() {

    init {
        if (!isRestored) {
            // Only on first creation: the load is skipped just when the shown station is stationId and the
            // screen opened as HAND.
            if (stationService.stationId != stationId || openedState != OrderView.OpenedState.HAND) {
                stationService.load(stationId, null)
            }
        }
    }
}
