/*
 * Shows a single refueller shift session: the station, rating, tips total, shift period and
 * colleague avatars, plus a countdown with a progress bar on the stop button. The session is read
 * lazily from the view's arguments under KEY_SESSION. bindState must run before
 * onAttachedToWindow, because it creates the view model whose state and timer streams the attach
 * observers read. State emissions toggle the loading, content and error views and re-render
 * content. Timer emissions recompute elapsed fraction and remaining time. The stop button opens an
 * alert offering pause or resume, depending on the current status, or ending the shift.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.session

import android.view.ViewGroup
import ru.elranor.utils.extensions.getActivity
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import clicks.throttleFirstClick
import metrics.Dimens
import helpers.toErrorMessage
import pricing.formatPrice as asString
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.tanker_view_refueller_session.view.*
import livedata.observeWith
import providers.ContextProvider
import api.ApiHolder
import ru.elranor.android.sdk.navigator.data.repository.RefuellerShiftRepository
import ru.elranor.android.sdk.navigator.models.data.Currency
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.android.sdk.navigator.view.views.alert.AlertDialogWrapper
import ru.elranor.android.sdk.navigator.view.views.alert.AlertAction
import ru.elranor.utils.extensions.showIf
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.ViewState
import ru.elranor.android.sdk.navigator.view.views.refuellershift.RefuellerShiftRoundButton

@SuppressLint("ViewConstructor")
internal class RefuellerSessionView(context: Context) : BaseView(context) {

    private lateinit var viewModel: RefuellerSessionViewModel

    /**
     * Evaluated on first access. Both `!!` throw if the arguments are absent, or if KEY_SESSION
     * holds nothing of the Session type.
     */
    private val sessionLazy = lazy {
        val args = arguments!!
        // The typed getSerializable overload exists only from API 33 on
        val serializable = if (Build.VERSION.SDK_INT >= 33) {
            args.getSerializable(KEY_SESSION, RefuellerShift.Session::class.java)
        } else {
            args.getSerializable(KEY_SESSION) as? RefuellerShift.Session
        }
        serializable!!
    }
    private val session: RefuellerShift.Session by sessionLazy

    /**
     * The wrapper is built only when the dialog is first shown.
     */
    private val alertDialogLazy = lazy { AlertDialogWrapper(context = context) }
    private val alertDialog: AlertDialogWrapper by alertDialogLazy

    /**
     * Application-context provider used only to turn error throwables into message text.
     */
    private val formatter = ContextProvider(context.applicationContext)

    init {
        inflate(context, R.layout.tanker_view_refueller_session, this)
    }

    override fun getViewModel(): BaseViewModel? = viewModel

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Content stays visible during loading and is hidden only on error, while the stop button
        // is hidden only during loading.
        viewModel.stateLiveData.observeWith(this) { state ->
            tankerProgressIv.showIf(state is SessionState.Loading)
            tankerStopBtn.showIf(!(state is SessionState.Loading))
            tankerContentView.showIf(state !is SessionState.Error)
            tankerErrorView.showIf(state is SessionState.Error)
            ((state as? SessionState.ContentState)?.content as? RefuellerShift.Session)?.let {
                setContent(it)
            }
            (state as? SessionState.Error)?.let {
                tankerErrorView.message = it.throwable?.toErrorMessage(formatter)
            }
        }
        // The emitted value is ignored. Each tick redraws from the session read from the
        // arguments, not from the latest content state.
        viewModel.timerData.observeWith(this) {
            updateTimer()
        }
    }

    override fun bindState(state: ViewState) {
        // The view model is created once and reused on later binds. The click handlers below are
        // reassigned on every bind.
        if (!::viewModel.isInitialized) {
            viewModel = RefuellerSessionViewModel(
                session = session,
                router = router!!,
                repository = RefuellerShiftRepository(),
                locationProvider = LocationProvider(),
                apiHolder = ApiHolder(),
            )
        }
        tankerStopBtn.throttleFirstClick {
            showDialog()
        }
        // The state is set to Loading before updating, so the spinner appears at once.
        tankerErrorView.onRetryClick = {
            viewModel.stateLiveData.value = SessionState.Loading
            viewModel.updateSession()
        }
    }

    /**
     * Does nothing unless the current state carries a Session and the activity's content container
     * is found.
     */
    private fun showDialog() {
        ((viewModel.stateLiveData.value as? SessionState.ContentState)?.content as? RefuellerShift.Session)?.let { currentSession ->
            getActivity()?.findViewById<ViewGroup>(android.R.id.content)?.let { activeContainer ->
                alertDialog.attach(activeContainer)
                // Releasing on dismiss pairs with the attach above, so each showing attaches
                // afresh.
                alertDialog.dialogView().setOnDismiss {
                    alertDialog.release()
                }
                // The first action's label and callback both use the status captured when the
                // dialog opened. Active pauses; any other status resumes.
                alertDialog.show(
                    listOf(
                        AlertAction(
                            text = if (currentSession.sessionInfo.status == RefuellerShift.Status.Active)
                                R.string.tanker_temporarily_occupied
                            else
                                R.string.tanker_return_to_shift,
                            callback = {
                                if (currentSession.sessionInfo.status == RefuellerShift.Status.Active) {
                                    viewModel.resumeOrPauseSession(pause = true)
                                } else {
                                    viewModel.resumeOrPauseSession(pause = false)
                                }
                            },
                        ),
                        AlertAction(
                            text = R.string.tanker_end_shift,
                            callback = {
                                viewModel.stopSession()
                            },
                        ),
                    ),
                )
            }
        }
    }

    private fun setContent(session: RefuellerShift.Session) {
        tankerStationNameTv.text = session.station.name
        // The rating is formatted with no currency symbol. A null rating leaves the text null.
        tankerRatingTv.text = session.rating?.asString(true, null)
        // A null balance is shown as a formatted zero with the ruble symbol.
        tankerTipsSumTv.text = session.balance?.asString(true, Currency.RusRuble.symbol)
            ?: 0.0.asString(true, Currency.RusRuble.symbol)
        tankerStartTimeTv.text = DateFormatter.format(Date(session.sessionInfo.datePeriodStart.time))
        tankerEndTimeTv.text = DateFormatter.format(Date(session.sessionInfo.datePeriodEnd.time))
        // Null URLs are dropped, and an empty result becomes null so the avatars view is left
        // unchanged. At most the last three are passed, e.g. five URLs give the 3rd, 4th and 5th.
        session.refullers?.mapNotNull { it.avatarUrl }?.ifEmpty { null }?.takeLast(3)?.let {
            tankerAvatarsView.set(it)
        }
        when (session.sessionInfo.status) {
            RefuellerShift.Status.Active -> {
                tankerStopBtn.setIconPaddingStart(0)
                tankerStopBtn.setImageRes(R.drawable.tanker_ic_pause)
            }

            RefuellerShift.Status.Pause -> {
                // The play icon is shifted 4 dp, converted to pixels. For example, density 2.75
                // gives 11 px.
                tankerStopBtn.setIconPaddingStart((4 * Dimens.density).toInt())
                tankerStopBtn.setImageRes(R.drawable.tanker_ic_play)
            }

            else -> {}
        }
    }

    /**
     * Example: an 8-hour shift (28,800,000 ms) with 12,310,000 ms elapsed gives progress ≈ 0.427
     * and 16,490,000 ms left, shown as "04:34:50". After the period end, progress exceeds 1 and
     * the remaining time is negative.
     */
    private fun updateTimer() {
        val start = session.sessionInfo.datePeriodStart.time
        val end = session.sessionInfo.datePeriodEnd.time
        val diff = end - start
        val curr = System.currentTimeMillis() - start
        tankerProgressView.progress =
            curr.toFloat() / diff.toFloat()

        // Remaining time shown as hh:mm:ss
        val timeLeftMillis = diff - curr
        val hours = TimeUnit.MILLISECONDS.toHours(timeLeftMillis)
        // Each field subtracts the larger units already counted, so minutes and seconds stay
        // within 0–59 while time remains.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(timeLeftMillis) - (hours * 60)
        val seconds =
            TimeUnit.MILLISECONDS.toSeconds(timeLeftMillis) - (hours * 60 * 60) - (minutes * 60)
        tankerStopBtn.setText(java.lang.String.format("%02d:%02d:%02d", hours, minutes, seconds))
    }

    companion object {
        /**
         * Bundle key under which the session is expected in the view's arguments.
         */
        private const val KEY_SESSION = "KEY_SESSION"
    }
}
