/*
 * Holds the state the duration view shares with its start request: router, station and API holder,
 * plus sessionState, which the view observes and clears. It also holds endTime, which starts at 0
 * so no request is sent until a snap sets a future end.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.duration

import androidx.lifecycle.MutableLiveData
import api.ApiHolder
import ru.elranor.navigation.Router
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.viewmodel.ViewScreenViewModel

class RefuellerShiftDurationViewModel(
    val router: Router,
    val station: RefuellerShift.Station,
    val apiHolder: ApiHolder
) : ViewScreenViewModel() {

    val sessionState = MutableLiveData<SessionState2?>()

    // Selected shift end time in epoch milliseconds
    var endTime: Long = 0
}
