/*
 * Carries the user's choice from the long-distance payment alert and decides whether that alert is
 * needed. A choice is written to actionState, and userActionFlow emits each non-null value after
 * resetting the state.
 */
package ru.elranor.android.sdk.navigator.domain.managers

import geo.distance.GeoDistance
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.response.StationInfo as StationResponse

class LongDistanceManager {

    enum class ActionType {
        RefuellingSelf,
        RefuellingOther,
        ChooseOtherStation,
        CloseScreen
    }

    val actionState = MutableStateFlow<ActionType?>(null)
    val actionChannel = Channel<ActionType>()

    /**
     * Resetting to null lets the same choice emit again later, because a StateFlow ignores a value
     * equal to its current one; filterNotNull hides the reset.
     */
    fun userActionFlow() = actionState.filterNotNull().onEach { actionState.value = null }

    /**
     * Решает, нужно ли показывать сообщение об оплате на расстоянии
     *
     * @return true, если сообщение нужно показать
     */
    fun shouldShowLongDistanceAlert(response: StationResponse): Boolean {
        return response.run {
            val longDistance = response.longDistance ?: return false
            val location = response.station?.location ?: return false
            // paymentRadius belongs to the response. If alertEnable is true and the current point
            // is outside that radius, the result is true; a null longDistance or station location
            // gives false.
            val result = longDistance.alertEnable == true &&
                    !GeoDistance.isInRadius(location, TankerSdk.currentPoint, paymentRadius)
            return result
        }
    }
}
