package timer

import android.os.CountDownTimer
import ru.elranor.android.sdk.navigator.view.views.refuellershift.session.RefuellerSessionViewModel

/** Ticks each second until the shift's end ([currentTime], epoch millis), handing the time left to the session screen. */
internal class SessionCountDownTimer(
    private val viewModel: RefuellerSessionViewModel,
    currentTime: Long,
) : CountDownTimer(maxOf(currentTime - System.currentTimeMillis(), 0), 1000) {

    override fun onTick(millisUntilFinished: Long) {
        viewModel.timeLiveData.value = millisUntilFinished
    }

    override fun onFinish() {
        viewModel.timeLiveData.value = 0
    }
}
