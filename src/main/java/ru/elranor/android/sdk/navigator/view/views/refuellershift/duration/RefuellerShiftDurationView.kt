/*
 * Lets a refueller pick a shift end on a timeline and start a session at the given station. Each
 * timeline snap writes the end time into the view model and updates the duration label. The start
 * button sends the station and the interval from now to that end through ClientApi inside
 * viewModelScope. Results go to sessionState, which the view observes, or to the session screen on
 * success. bindState creates the view model, so it must run before onAttachedToWindow reads
 * viewModel.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.duration

import android.content.Context
import android.os.Build
import androidx.lifecycle.viewModelScope
import api.ApiHolder
import clicks.onClick as setOnClick
import kotlinx.android.synthetic.main.tanker_view_refueller_shift_duration.view.*
import kotlinx.coroutines.launch
import livedata.subscribe
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.android.sdk.navigator.view.views.refuellershift.duration.timeline.TimelineView
import ru.elranor.utils.extensions.enableIf
import ru.elranor.utils.extensions.getString
import ru.elranor.utils.extensions.showIf
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.RefuellerSessionScreen
import android.widget.Toast
import screens.ViewState
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class RefuellerShiftDurationView(
    context: Context
) : BaseView(context) {


    companion object {
        private const val KEY_STATION = "KEY_STATION"
    }


    lateinit var viewModel: RefuellerShiftDurationViewModel

    /**
     * Reads the station from arguments under KEY_STATION, using the typed overload on API 33 and
     * later. It throws if arguments are null or the value is missing or is not a Station.
     */
    private val station by lazy {
        if (Build.VERSION.SDK_INT >= 33) {
            arguments!!.getSerializable(KEY_STATION, RefuellerShift.Station::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments!!.getSerializable(KEY_STATION) as? RefuellerShift.Station
        }!!
    }

    init {
        inflate(context, R.layout.tanker_view_refueller_shift_duration, this)
        (tankerBackIv.setOnClick { router?.exit() })

        (tankerTimelineView as TimelineView).onItemSnapped = { minLong, maxLong ->
            viewModel.endTime = maxLong

            val duration = maxLong - minLong
            val durationHours = TimeUnit.MILLISECONDS.toHours(duration)
            val durationMins = TimeUnit.MILLISECONDS.toMinutes(duration) - durationHours * 60
            tankerDurationTv.text = when {
                // Worked example: a 45-minute span gives 0 hours and 45 minutes, so the minutes
                // format gets "45".
                durationHours == 0L -> getString(R.string.tanker_min_format, durationMins.toString())
                // For 5,400,000 ms (1 h 30 min), hours is 1 and minutes is 30, so the half-hour
                // format gets "1". Any nonzero minutes above an hour take this branch, and exactly
                // 2 h falls to the hours format.
                durationMins > 0 -> getString(R.string.tanker_half_hour_format, durationHours.toString())
                else -> getString(R.string.tanker_hours_format, durationHours.toString())
            }
        }

    }

    override fun getViewModel(): BaseViewModel = viewModel


    override fun bindState(state: ViewState) {
        // Creates the view model only once, so repeated binds keep the same endTime and
        // sessionState. This needs router to be non-null.
        if (!::viewModel.isInitialized) {
            viewModel = RefuellerShiftDurationViewModel(
                router = router!!,
                station = station,
                apiHolder = ApiHolder()
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        viewModel.sessionState.subscribe(this) { state ->
            // Reset the state so it is handled only once
            viewModel.sessionState.value = null
            // The reset's null is not handed back here, so the spinner stays until the error or the session screen.
            progressIv.showIf(state is SessionState2.Loading)
            // Disabling the button while loading stops a second start request during the first
            // one.
            tankerSessionStartBtn.enableIf(state !is SessionState2.Loading)
            if (state is SessionState2.Error) {
                Toast.makeText(context, R.string.tanker_alert_unknown_message_error, Toast.LENGTH_SHORT).show()
            }
        }

        tankerSessionStartBtn.setOnClick {
            // Captures the current instance so the coroutine and its callbacks all use the same
            // view model.
            val viewModel = viewModel
            val currentDate = System.currentTimeMillis()
            // Holds only while endTime is after the current time, so nothing is sent until a
            // timeline item ending in the future has been snapped.
            if (currentDate < viewModel.endTime) {
                // runCatching turns an API failure into onFailure instead of a crash. Loading is
                // posted before the call so the spinner shows first.
                viewModel.viewModelScope.launch {
                    runCatching {
                        viewModel.sessionState.value = SessionState2.Loading

                        (viewModel.apiHolder.api as ClientApi).refuellerStartSession(
                            viewModel.station.id,
                            viewModel.station.lat,
                            viewModel.station.lon,
                            DateFormatter.format(Date(currentDate)),
                            DateFormatter.format(Date(viewModel.endTime)),
                        )
                    }.onSuccess { session ->
                        viewModel.router.backTo(null)
                        // Runs only on success, with the session returned by
                        // refuellerStartSession. It follows backTo(null).
                        viewModel.router.navigateTo(RefuellerSessionScreen(session))
                    }.onFailure { e ->
                        if (e !is CancellationException) {
                            // Cancellation is not reported as an error. Any other failure posts
                            // Error, which re-enables the button and shows a toast.
                            viewModel.sessionState.value = SessionState2.Error(e)
                        }
                    }
                }
            }
        }
    }

}
