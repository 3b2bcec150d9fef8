/*
 * A payment-method verification view: when its state is restored, it either reapplies a
 * ValidatorResponse kept in SavedState or fetches one through ClientApi and saves it. A "Card3ds"
 * response loads its 3DS URL into the embedded web view. The view registers itself with
 * StationPollingManager as an order polling listener, and starts polling only when it has to
 * fetch. Its cancel button, polling callbacks and web view URL interceptor all drive the visible
 * status through the state and algorithm setters. One job slot holds whichever request is running,
 * and detaching cancels that job and unregisters from polling.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.clicks
import ru.elranor.android.sdk.navigator.data.network.station.PollingListener as OrderPollingListener
import ru.elranor.android.sdk.navigator.data.network.station.PollingSource
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.data.ViewState
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.models.response.ValidatorResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewWrapper
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import savedstate.SavedState
import utils.viewScope

/**
 * Верификация способа оплаты
 *
 * @property validatorId идентификатор для верификации
 */
@SuppressLint("ViewConstructor")
internal class ValidatorView :
    BaseEditView,
    OrderPollingListener {

    private val validatorId: String
    private val stationPollingManager: StationPollingManager
    private val clientApi: ClientApi

    // Cache of views already looked up by id
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * The setter returns early on an unchanged value. Otherwise it hides the 3DS container and
     * shows it again only for THREEDS, so PAYMENT or null leave it hidden.
     */
    private var algorithm: Algorithm? = null
        set(value) {
            if (field == value) return
            (findCachedViewById(R.id.algorithm_3ds) as ConstraintLayout?)?.hide()
            when (value) {
                Algorithm.THREEDS -> {
                    (findCachedViewById(R.id.algorithm_3ds) as ConstraintLayout?)?.show()
                }
                Algorithm.PAYMENT -> {
                }
                else -> {
                }
            }
            field = value
        }

    /**
     * The setter does no equality check, so each LOADING assignment restarts the placeholder
     * animation. ERROR changes no view and only stores the value.
     */
    private var state: ViewState = ViewState.LOADING
        set(value) {
            when (value) {
                ViewState.LOADING -> {
                    (findCachedViewById(R.id.status) as TextView?)?.visibility = View.GONE
                    (findCachedViewById(R.id.loading) as ConstraintLayout?)?.visibility = View.VISIBLE
                    (findCachedViewById(R.id.content) as FrameLayout?)?.visibility = View.GONE

                    AnimationUtils.loadAnimation(context, R.anim.alpha)?.let { anim ->
                        (findCachedViewById(R.id.loading_placeholder) as LinearLayout?)?.startAnimation(anim)
                    }
                }
                ViewState.NORMAL -> {
                    (findCachedViewById(R.id.loading) as ConstraintLayout?)?.visibility = View.GONE
                    (findCachedViewById(R.id.content) as FrameLayout?)?.visibility = View.VISIBLE
                    (findCachedViewById(R.id.loading_placeholder) as LinearLayout?)?.clearAnimation()
                }
                ViewState.ERROR -> {
                }
            }
            field = value
        }

    /**
     * This slot is shared by the fetch and the cancel request. Each launch cancels the previous
     * job first, so at most one of them runs at a time.
     */
    private var job: Job? = null

    /**
     * Invoked only after a cancel request succeeds.
     */
    var onCloseClickListener: (() -> Unit)? = null

    constructor(
        context: Context,
        validatorId: String,
        subscribeApi: ClientApi,
        stationPollingManager: StationPollingManager,
    ) : super(context) {
        this.validatorId = validatorId
        this.stationPollingManager = stationPollingManager
        this.clientApi = subscribeApi

        // Android saves and restores view state only for views that have an id, so this id and
        // isSaveEnabled below are both needed.
        id = R.id.tanker_validator
        LayoutInflater.from(context).inflate(R.layout.tanker_view_validator, this)

        isHapticFeedbackEnabled = true
        isSaveEnabled = true
    }

    override fun onRestoreState(state: SavedState) {
        // The listener is registered before either branch and removed only in
        // onDetachedFromWindow.
        stationPollingManager.add(this)

        (state.get(KEY_VALIDATOR_RESPONSE) as? ValidatorResponse)?.let {
            applyResponse(it)
        } ?: run {
            // Polling starts only when no saved response exists. Restoring from a saved response
            // applies it without starting polling.
            stationPollingManager.startPolling(validatorId)

            job?.cancel()
            job = viewScope.launch {
                val response = try {
                    this@ValidatorView.state = ViewState.LOADING

                    // A null body throws here and, like any network error, ends in the ERROR
                    // state.
                    clientApi.getValidator(validatorId).body()!!
                } catch (err: Throwable) {
                    // A cancelled job returns without touching the state or the saved response.
                    if (err is CancellationException) return@launch
                    // Clearing the key makes the next restore fetch again instead of reusing a
                    // stale response.
                    savedState.put(KEY_VALIDATOR_RESPONSE, null)

                    this@ValidatorView.state = ViewState.ERROR
                    return@launch
                }

                // The response is stored before it is applied, so a later restore skips the
                // network call.
                savedState.put(KEY_VALIDATOR_RESPONSE, response)

                applyResponse(response)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (findCachedViewById(R.id.button_cancel_3ds) as ImageButton?)?.clicks {
            // showStatus switches to LOADING. Disabling the button blocks a second cancel request
            // while this one runs.
            showStatus(R.string.tanker_status_canceling)
            setEnabledButton(false)

            job?.cancel()
            job = viewScope.launch {
                try {
                    val response = clientApi.cancel(validatorId)
                    // Any result other than exactly true, including null, throws
                    // IllegalStateException and is handled as a failure.
                    check(response.result == true) { "Error while cancelling" }
                } catch (err: Throwable) {
                    if (err is CancellationException) return@launch

                    // On failure the button is re-enabled, and NORMAL brings the content back.
                    setEnabledButton(true)
                    state = ViewState.NORMAL
                    return@launch
                }

                // Polling is stopped before the close callback, so no further status updates
                // arrive.
                stationPollingManager.stopPolling()
                onCloseClickListener?.invoke()
            }
        }

        (findCachedViewById(R.id.webview) as WebViewWrapper?)?.loadUrlInterceptor = { url ->
            val isSuccess = url.contains(
                "/3ds/complete",
                true
            ) || url.contains(
                "/web/success_3ds",
                true
            ) || url.contains(
                "/web/fail_3ds",
                true
            )

            if (isSuccess) {
                // Matching ignores case and covers all three paths. For example, a URL containing
                // /WEB/FAIL_3DS also shows the payment status. The boolean is handed back to
                // WebViewWrapper.
                showStatus(R.string.tanker_status_payment)
            }

            isSuccess
        }

    }

    override fun onDetachedFromWindow() {
        // Steps run in this order: cancel the request, stop polling, unregister, then call super.
        job?.cancel()
        this.stationPollingManager.stopPolling()
        this.stationPollingManager.remove(this)
        super.onDetachedFromWindow()
    }

    /**
     * Polling errors change nothing in this view.
     */
    override fun onPollingError() {
    }

    /**
     * Обработка обновления статуса заказа
     *
     * @param response ответ состояния заказа
     */
    override fun onPollingResponse(response: OrderPollingResponse, source: PollingSource) {
        // Any status other than UserCheck shows the payment status. post queues the UI change on
        // the view's message queue.
        if (response.status != StatusOrder.UserCheck) {
            post {
                showStatus(R.string.tanker_status_payment)
            }
        }
    }

    @Suppress("WeakerAccess")
    fun showStatus(@StringRes statusId: Int) {
        // LOADING first hides the status text; the lines below then set its text and show it
        // again.
        state = ViewState.LOADING
        (findCachedViewById(R.id.status) as TextView?)?.setText(statusId)
        (findCachedViewById(R.id.status) as TextView?)?.visibility = View.VISIBLE
    }

    private fun applyResponse(response: ValidatorResponse) {
        state = ViewState.NORMAL

        // The comparison ignores case, and any other value, including null, maps to PAYMENT.
        val algoritm = when {
            "Card3ds".equals(response.algoritm, true) -> Algorithm.THREEDS
            else -> Algorithm.PAYMENT
        }

        when (algoritm) {
            Algorithm.THREEDS -> {
                // A null or blank URL loads nothing, yet the 3DS container is still shown when
                // algorithm is set below.
                response.url3ds?.takeIf { it.isNotBlank() }?.let {
                    (findCachedViewById(R.id.webview) as WebViewWrapper?)?.loadUrl(it)
                }
            }
            Algorithm.PAYMENT -> {
            }
        }

        algorithm = algoritm
    }

    private fun setEnabledButton(isEnabled: Boolean) {
        (findCachedViewById(R.id.button_cancel_3ds) as ImageButton?)?.isEnabled = isEnabled
    }

    /**
     * Only non-null results are cached, so an id that is not found is searched again on every
     * call. Cached views are kept for the lifetime of this instance.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    @Suppress("unused")
    enum class Algorithm {
        PAYMENT,
        THREEDS
    }

    companion object {
        /**
         * Key under which the fetched ValidatorResponse is stored in SavedState.
         */
        private const val KEY_VALIDATOR_RESPONSE = "KEY_VALIDATOR_RESPONSE"
    }
}
