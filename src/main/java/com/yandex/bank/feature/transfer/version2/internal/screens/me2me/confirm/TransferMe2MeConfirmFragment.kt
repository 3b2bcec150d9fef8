/*
 * Shows the me2me debit's confirmation screen. The view model loads the pull for the link's
 * permission request, and each Resource it emits is drawn here: progress, error or content, chosen
 * by which state it is. The toolbar closes through the view model's router, the error view's
 * button reloads, and the confirm button hands the debit on. The fragment only forwards taps and
 * draws; it keeps no state of its own.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.getScreenParams
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import databinding.BankSdkTransferMe2meConfirmBinding
import images.ImageModel
import resource.Resource
import ru.yandex.mobile.gasstations.R

/** The me2me debit's confirmation: what the other bank pulls, from which bank, to whom and into which account. */
internal class TransferMe2MeConfirmFragment(
    private val factory: TransferMe2MeConfirmViewModel.Factory,
) : BaseMvvmFragment<BankSdkTransferMe2meConfirmBinding, Resource<TransferMe2MeConfirmViewModel.State>, TransferMe2MeConfirmViewModel>(
    false,
    viewModelClass = TransferMe2MeConfirmViewModel::class.java
) {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        BankSdkTransferMe2meConfirmBinding.inflate(inflater, container).apply {
            me2meConfirmToolbar.setOnCloseButtonClickListener { viewModel.router.exit() }
            // Retrying sets Loading again before fetching, so the error view hides and the
            // progress shows while the request runs.
            me2meConfirmErrorView.setPrimaryButtonOnClickListener { viewModel.load() }
            me2meConfirmButton.setOnClickListener { viewModel.onConfirmClick() }
        }

    /**
     * checkNotNull throws IllegalStateException when the screen was opened without its params,
     * since the view model cannot load without the permission request id.
     */
    override fun createViewModel() = factory.create(checkNotNull(getScreenParams()))

    override fun render(state: Resource<TransferMe2MeConfirmViewModel.State>) = with(binding) {
        me2meConfirmProgress.isVisible = state is Resource.Loading
        me2meConfirmErrorView.isVisible = state is Resource.Error
        // Every state other than Error passes null to the error view's render.
        me2meConfirmErrorView.render((state as? Resource.Error)?.let { ErrorView.State(it.throwable) })
        val data = (state as? Resource.Success)?.data
        me2meConfirmContent.isVisible = data != null
        // Confirmed only into an account the server offers.
        me2meConfirmButton.isVisible = data?.agreement != null
        // Loading and Error stop here, so the content's earlier texts stay in place, hidden.
        if (data == null) return@with
        val debit = data.info.debitInfo
        // The toolbar's second line is set only when the header has a description.
        me2meConfirmToolbar.render(ToolbarView.State(Text.constant(data.info.header.title), data.info.header.description?.let { Text.constant(it) }))
        (debit.bank.themedImage?.toImageModel { ImageModel.Url(it) } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder))
            .loadInto(me2meConfirmBankImage)
        me2meConfirmBank.text = debit.bank.title
        me2meConfirmTitle.text = debit.title.toCharSequence(requireContext())
        me2meConfirmDescription.text = debit.description.toCharSequence(requireContext())
        me2meConfirmReceiver.text = getString(R.string.bank_sdk_me2me_debit_receiver, debit.receiver.receiverName, debit.receiver.phone)
        // The account's title and description go on two lines. With no agreement, a fixed text
        // says there is none, and the confirm button above stays hidden.
        me2meConfirmAccount.text = data.agreement?.let { "${it.title}\n${it.description}" }
            ?: getString(R.string.bank_sdk_me2me_debit_no_account)
        me2meConfirmButton.render { BankButtonView.State.Default(Text.Resource(R.string.bank_sdk_me2me_debit_confirm)) }
    }
}
