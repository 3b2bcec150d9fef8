/*
 * Loads the user's payment account and shows its whole and fractional balance, corporation,
 * company balance, optional commission and cashback, and a list of accounts. Each attach to a
 * window sets up the header and list, cancels any earlier load and starts a new one in viewScope.
 * The load moves the private state from LOADING to NORMAL or ERROR, and the state setter shows
 * exactly one of the preload, error and content containers. Mode decides whether the navigation
 * controls are visible and whether back and next clicks are wired up. The load is cancelled on
 * detach.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.limit

import accounts.AccountsAdapter
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.DividerItemDecoration
import ru.elranor.android.sdk.navigator.di.SdkComponent
import kotlinx.android.synthetic.main.tanker_view_taxi_limit.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.ViewState
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.show
import ru.elranor.utils.extensions.stringOf
import ru.yandex.mobile.gasstations.R
import formatting.formatPrice
import utils.viewScope

class TaximeterView(
    context: Context
) : BaseView(context) {

    private var loadJob: Job? = null

    private var nextClickListener: ((View) -> Unit)? = null

    var onTaximeterLoaded: () -> Unit = {}

    /**
     * Default shows the next button, the header subtitle, back and close controls, and nested
     * scrolling; Payment hides them. The initial value does not run this setter, so the layout
     * keeps its own visibility until the first assignment.
     */
    var mode: Mode = Mode.Default
        set(value) {
            field = value

            val isDefault = value == Mode.Default

            findViewById<Button>(R.id.button_next).setVisible(isDefault)

            findViewById<View>(R.id.tanker_header).apply {
                findViewById<TextView>(R.id.tanker_subtitle).setVisible(isDefault)
                findViewById<Button>(R.id.button_back).setVisible(isDefault)
                findViewById<ImageView>(R.id.button_close_image).setVisible(isDefault)
                findViewById<AppCompatImageView>(R.id.image_back).setVisible(isDefault)
            }

            findViewById<NestedScrollView>(R.id.container_content).isNestedScrollingEnabled =
                isDefault
        }

    /**
     * The mode setter and the synthetic view references depend on this inflated layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.tanker_view_taxi_limit, this)
    }

    /**
     * Only stored here; the next button calls it only if mode was Default when the view was
     * attached.
     */
    fun setOnNextClickListener(listener: (View) -> Unit) {
        nextClickListener = listener
    }

    /**
     * Runs on every attach, so the list setup and the network load repeat on each reattach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        title = stringOf(R.string.select_wallet)
        enableClose = false
        showSubtitle = false

        // Mode is checked only at attach time, so changing it later neither adds nor removes these
        // click handlers.
        if (mode == Mode.Default) {
            onBackClick = {
                showInNavigation()
            }

            findViewById<Button>(R.id.button_next)
                .setOnClickListener { nextClickListener?.invoke(this) }
        }

        // An empty adapter stands in until the response arrives.
        listview.adapter = AccountsAdapter(emptyList())
        listview.itemAnimator = null
        listview.setHasFixedSize(true)

        // The list itself never scrolls in either direction.
        listview.layoutManager = object : LinearLayoutManager(context) {

            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        ViewCompat.setNestedScrollingEnabled(listview, false)
        val separator = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        separator.setDrawable(ResourcesCompat
                .getDrawable(getResources(), R.drawable.tanker_divider, null)!!)
        // Item decorations survive detach, so this check stops a second divider being added on
        // reattach.
        if (listview.itemDecorationCount == 0) {
            listview.addItemDecoration(separator)
        }

        // Cancelling first keeps an older request from finishing after a newer one.
        loadJob?.cancel()
        loadJob = viewScope.launch {
            runCatching {
                state = ViewState.LOADING

                val response = (TankerSdk.sdkComponent as SdkComponent).publicClientApi
                    .getPaymentAccountInfo()
                // A non-blank error string turns an otherwise successful response into a failure
                // that carries the corporation.
                response.error?.takeIf { it.isNotBlank() }?.let {
                    throw PaymentTaximeterException(it, response.corporation)
                }
                response
            }.onSuccess { response ->
                availableBalance.text = TextUtils.concat(
                    response.availableBalance.toInt().toString(), ","
                )
                availableBalanceSub.text =
                    stringOf(R.string.tanker_balance_sub, (response.availableBalance.minus(response.availableBalance.toInt()) * 100).roundToInt())

                company.text = response.corporation
                response.account?.balance?.let {
                    company_balance.text = formatPrice(it.current, true, it.currencySymbol)
                }

                // Commission and cashback appear only when their current value is above zero, and
                // layout1 is shown if either one appears.
                response.account?.comission?.let {
                    if (it.current > 0) {
                        comission.text = stringOf(R.string.tanker_comission, formatPrice(it.current, true, it.currencySymbol))
                        comission.show()
                        layout1.show()
                    }
                }

                response.account?.cashback?.let {
                    if (it.current > 0) {
                        cashback.text = stringOf(R.string.tanker_cashback, formatPrice(it.current, true, it.currencySymbol))
                        cashback.show()
                        layout1.show()
                    }
                }

                listview.adapter = AccountsAdapter(response.getAccounts())
                // The callback runs before the state switches to NORMAL.
                onTaximeterLoaded()
                state = ViewState.NORMAL
            }.onFailure {
                // A cancelled load, caused by a detach or a restart, ends silently and shows no
                // error.
                if (it is CancellationException) return@onFailure
                (it as? PaymentTaximeterException)?.let {
                    error_company.text = it.corporation
                }
                error.text = it.message
                state = ViewState.ERROR
            }
        }
    }

    override fun onDetachedFromWindow() {
        loadJob?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * All three containers are hidden first, so any other ViewState value leaves nothing visible.
     */
    private fun updateState(state: ViewState) {
        container_error.isVisible = false
        container_preload.isVisible = false
        container_content.isVisible = false
        when (state) {
            ViewState.LOADING -> container_preload.isVisible = true
            ViewState.ERROR -> container_error.isVisible = true
            ViewState.NORMAL -> container_content.isVisible = true
            else -> {}
        }
    }

    /**
     * Each assignment refreshes container visibility through updateState.
     */
    private var state: ViewState = ViewState.LOADING
        set(value) {
            field = value
            updateState(value)
        }

    /**
     * Carries the corporation name alongside the error message so the error screen can show both.
     */
    class PaymentTaximeterException(
        message: String?,
        val corporation: String?,
    ) : Throwable(message)

    enum class Mode {
        Payment,
        Default,
    }
}
