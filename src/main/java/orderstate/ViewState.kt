package orderstate

import ru.elranor.android.sdk.navigator.models.data.Offer

/** What the screen of a pump paid after fuelling shows. */
sealed class ViewState {
    object Loading : ViewState()

    /** The pump is free: the order is taken in [unit]; [stationBalance] is what the station's limit leaves. */
    class Free(val unit: String?, val stationBalance: Double?) : ViewState()

    class Fueling(val percentage: Float, val fueledAmount: Double, val fueledVolume: Double, val description: String) : ViewState()

    class MasterMassFueling(val message: String) : ViewState()

    /** The fuelling is done and is to be paid for [offer]. */
    class Success(val percentage: Float, val fueledAmount: Double, val fueledVolume: Double, val offer: Offer) : ViewState()

    class Error(val error: String) : ViewState()
}
