/*
 * Shows a row for the Plus payment option with either a switch or a lowercase connected label, and
 * passes the user's choice to PlusEnableViewModel. Input reaches the view model through a row tap
 * or the switch listener. The view model answers through four LiveData values, observed once the
 * view is attached, which lock or unlock the controls, fill the texts, set the switch and report a
 * finished change through onPlusStateChanged.
 */
package ru.elranor.android.sdk.navigator.view.views.plus.enable

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.core.view.isVisible
import border.BorderDrawable
import border.BorderHelper
import clicks.onClick
import metrics.Dimens
import kotlinx.android.synthetic.main.tanker_view_plus_enable.view.*
import livedata.observe
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R

@SuppressLint("ViewConstructor")
class PlusEnableView(
    context: Context,
    walletService: WalletService,
) : BaseEditView(context) {

    override fun getViewModel() = viewModel

    internal val viewModel: PlusEnableViewModel = PlusEnableViewModel(walletService)

    /**
     * Called after each successful enable or disable request; it does nothing unless replaced.
     */
    var onPlusStateChanged: () -> Unit = {}

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        inflate(context, R.layout.tanker_view_plus_enable, this)
        tankerPlusTv.background = BorderDrawable(2 * Dimens.density, BorderHelper.ViewTarget(tankerPlusTv))
        tankerConnectTv.text = context.getString(R.string.tanker_plus_connected).lowercase()
        // A tap anywhere on the row toggles the switch while it is shown
        this.onClick {
            if (tankerSwitchView.isVisible) {
                tankerSwitchView.toggle()
                viewModel.onItemClick(tankerSwitchView.isChecked)
            }
        }

        // Only presses on the switch itself reach the view model here, so setChecked from
        // switchState and the toggle() in the row tap, which already calls onItemClick, do not
        // send a second request.
        tankerSwitchView.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) return@setOnCheckedChangeListener
            viewModel.onItemClick(isChecked)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This value is false while a request runs, which locks both the switch and the row tap.
        viewModel.loadingState.observe(this) {
            tankerSwitchView.isEnabled = it
            isClickable = it
        }

        viewModel.responseLiveData.observe(this) { response ->
            response.payment?.let { plus ->
                tankerTitleTv.text = plus.name
                tankerSubtitleTv.text = plus.subscription
            }
            // A null status counts as disabled, so the switch is hidden, the label is shown and
            // row taps do nothing.
            if (response.status?.enable == true) {
                tankerSwitchView.show()
                tankerConnectTv.hide()
            } else {
                tankerSwitchView.hide()
                tankerConnectTv.show()
            }
        }

        viewModel.switchState.observe(this) {
            // Calls setChecked only when the value differs, so a value that already matches
            // changes nothing on the switch.
            if (tankerSwitchView.isChecked != it) {
                tankerSwitchView.setChecked(it)
            }
        }

        viewModel.successEvent.observe(this) {
            viewModel.successEvent.value = null
            onPlusStateChanged.invoke()
        }
    }

}
