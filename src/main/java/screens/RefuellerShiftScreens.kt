package screens

import android.content.Context
import android.os.Bundle
import android.view.View
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.view.views.refuellershift.duration.RefuellerShiftDurationView
import ru.elranor.android.sdk.navigator.view.views.refuellershift.session.RefuellerSessionView
import ru.elranor.android.sdk.navigator.view.views.refuellershift.station.RefuellerShiftStationView

/** The attendant's shift start: an open shift is restored, else the station where the attendant stands is looked up. */
class RefuellerShiftStationScreen : ViewScreen {
    override fun createView(context: Context): View = RefuellerShiftStationView(context)
}

/** The choice of how long the shift at [station] lasts. */
class RefuellerShiftDurationScreen(private val station: RefuellerShift.Station) : ViewScreen {
    override fun createView(context: Context): View = RefuellerShiftDurationView(context).apply {
        arguments = Bundle().apply { putSerializable("KEY_STATION", station) }
    }
}

/** The running shift [session]: its station, time left, tips and the pause and end choices. */
class RefuellerSessionScreen(private val session: RefuellerShift.Session) : ViewScreen {
    override fun createView(context: Context): View = RefuellerSessionView(context).apply {
        arguments = Bundle().apply { putSerializable("KEY_SESSION", session) }
    }
}
